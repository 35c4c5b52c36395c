/*
 * Holds request options and the XML and delimited path mappings, filled from a PropertyBag by
 * loadFrom. Each field is loaded only while it is still empty or false. Values set beforehand or
 * by an earlier loadFrom therefore win, and repeated calls add no duplicates. The collection
 * getters return the live collections, so changes made through them affect those emptiness checks.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.Hashtable;

public class RequestSettings extends RequestSettingsBase {

  private String requestType = "";
  private String baseUrl = "";
  private String postData = "";
  private Boolean useTransformSink = false;
  private Hashtable<String, String> elementNames = new Hashtable<String, String>();
  private Hashtable<String, String> aggregates = new Hashtable<String, String>();
  private Hashtable<String, String> delimited = new Hashtable<String, String>();
  private ArrayList<String> subRepeatElements = new ArrayList<String>();
  private ArrayList<String> repeatElementXpaths = new ArrayList<String>();

  /**
   * Defaults to RAW until set.
   */
  protected ResultType resultType = ResultType.RAW;

  private String url = "";
  private Hashtable<String, String> parameters = new Hashtable<String, String>();

  public String getRequestType() {
    return this.requestType;
  }

  public void setRequestType(String requestType) {
    this.requestType = requestType;
  }

  public Hashtable<String, String> getElementNames() {
    return this.elementNames;
  }

  public Hashtable<String, String> getAggregates() {
    return this.aggregates;
  }

  public Hashtable<String, String> getDelimited() {
    return this.delimited;
  }

  public ArrayList<String> getSubRepeatElements() {
    return this.subRepeatElements;
  }

  public ArrayList<String> getRepeatElementXpaths() {
    return this.repeatElementXpaths;
  }

  public void addRepeatElementXpath(String xpath) {
    this.repeatElementXpaths.add(xpath);
  }

  public String getPostData() {
    return this.postData;
  }

  public boolean isUseTransformSink() {
    return this.useTransformSink;
  }

  public ResultType getResultType() {
    return this.resultType;
  }

  public void setResultType(ResultType resultType) {
    this.resultType = resultType;
  }

  public void loadFrom(PropertyBag properties) throws ConnectorException {

    String v;

    // Base Settings
    if (StringUtils.isNullOrEmpty(this.requestType) && !StringUtils.isNullOrEmpty((v = properties.getValue("requesttype")))) {
      this.requestType = v;
    }
    if (StringUtils.isNullOrEmpty(this.postData) && !StringUtils.isNullOrEmpty((v = properties.getValue("postdata")))) {
      this.postData = v;
    }
    if (StringUtils.isNullOrEmpty(this.baseUrl) && !StringUtils.isNullOrEmpty((v = properties.getValue("baseurl")))) {
      this.baseUrl = v;
    }
    // requestUrl is inherited; the url property fills it only when it is empty.
    if (StringUtils.isNullOrEmpty(this.requestUrl) && !StringUtils.isNullOrEmpty((v = properties.getValue("url")))) {
      this.requestUrl = v;
    }
    // Only read while false, so once true it stays true across calls.
    if (!this.useTransformSink && !StringUtils.isNullOrEmpty((v = properties.getValue("usetransformsink")))) {
      this.useTransformSink = StringUtils.toBoolean(v, false);
    }

    // XML Specific Settings
    int i;
    int ii;
    // Adds every indexed value in order, with getCount deciding how many.
    if (this.repeatElementXpaths.size() == 0) {
      for (i = 0, ii = properties.getCount("repeatelementxpath"); i < ii; i++) {
        this.repeatElementXpaths.add(properties.getValue("repeatelementxpath", i));
      }
    }
    if (this.subRepeatElements.size() == 0) {
      for (i = 0, ii = properties.getCount("subrepeatelement"); i < ii; i++) {
        this.subRepeatElements.add(properties.getValue("subrepeatelement", i));
      }
    }
    if (this.elementNames.size() == 0) {
      // Element names are keyed by the elementpath at the same index, while the count comes from
      // elementname. Example: two elementname values read elementpath 0 and 1.
      for (i = 0, ii = properties.getCount("elementname"); i < ii; i++) {
        this.elementNames.put(properties.getValue("elementpath", i), properties.getValue("elementname", i));
      }
    }
    if (this.aggregates.size() == 0) {
      // Aggregates map path to name and are counted by aggregatepath.
      for (i = 0, ii = properties.getCount("aggregatepath"); i < ii; i++) {
        this.aggregates.put(properties.getValue("aggregatepath", i), properties.getValue("aggregatename", i));
      }
    }

    // Delimited Settings
    if (this.delimited.size() == 0) {
      // Unlike the other maps, delimited is keyed by name, with the path as the value.
      for (i = 0, ii = properties.getCount("delimitedpath"); i < ii; i++) {
        this.delimited.put(properties.getValue("delimitedname", i), properties.getValue("delimitedpath", i));
      }
    }
  }
}

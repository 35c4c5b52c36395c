/*
 * Static helpers that drive the connector's REST requests. Each one fills the shared property bag
 * cp with a url, a request type and response settings, then runs it through the connection with a
 * handler. cp is changed in place, so these settings stay in it for later calls. Other helpers
 * look up a result object's key, test whether an object exists with a HEAD request, and take
 * bucket names and regions out of URLs.
 */
package PelvaRia;

/**
 * Calls the SQL job REST API and resolves bucket names and regions.
 * 
 *
 */

public class CloudSqlApi {
  
  private static final String DATA_ENGINE_BASE = "https://api.dataengine.cloud.ibm.com/v3/";
  
  
  public static PropertyBag[] listJobs(ConnectorContext cxn, PropertyBag cp) throws ConnectorException {
    // The instance CRN comes from cp, and each element under /json/jobs becomes one returned row.
    String url =  DATA_ENGINE_BASE+"sql_jobs/?type=batch&instance_crn=" + cp.getValue("SqlQueryCRN");
    cp.setValue("repeatelementxpath","/json/jobs");
    cp.setValue("url",url);
    cp.setValue("requesttype","get"); 
    cp.setValue("defaultcontenttype", "json");
    return cxn.executeRequest(new RestResponseHandler(), cp);  
  }

  public static PropertyBag getJob(ConnectorContext cxn, PropertyBag cp, String jobID) throws ConnectorException {
    String url =  DATA_ENGINE_BASE+"sql_jobs/"+jobID+"?instance_crn=" + cp.getValue("SqlQueryCRN");
    cp.setValue("repeatelementxpath","/json");
    cp.setValue("url",url);
    cp.setValue("requesttype","get"); 
    cp.setValue("defaultcontenttype", "json");
    // Only the first row is returned; an empty result makes the index throw.
    return cxn.executeRequest(new RestResponseHandler(), cp)[0];  
  }

  public static String findResultObjectKey(ConnectorContext cxn, PropertyBag cp, String jobId, String tableName,
      boolean blnToleratedErrors) throws ConnectorException {
    cp.setValue("jobid", jobId);
    cp.setValue("ListAll", "true");
    cp.setValue("SkipColumns", "true");
    PropertyBag[] objList = cxn.executeRequest(new ObjectListHandler(), cp);
    String objectKey = null;
    // With no objects listed, this throws unless tolerated errors are set, in which case null is
    // returned.
    if (objList.length == 0 && !blnToleratedErrors)
      throw new IbmCloudSqlException(TextHelper.format("Unable to retrieve columns for table [{0}].", tableName));
    if (objList.length > 0)
      objectKey = objList[0].getValue("key");
    return objectKey;
  }

  public static boolean objectExists(ConnectorContext cxn, PropertyBag cp, String objectKey) throws ConnectorException {
    cp.setValue("url", UrlBuilder.objectUrl(cp.getValue("Region"), cp.getValue("bucket"), objectKey, ""));
    cp.setValue("requesttype", "head");
    cp.setValue("defaultcontenttype", "json");
    try {
      cxn.executeRequest(new RestResponseHandler(), cp);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  
  /**
   * Returns the region constraint of a bucket or null if not available.
   * @param cxn the catalog connection
   * @param bucket the bucket name.
   */
  static String getBucketRegion(ConnectorContext cxn, String bucket) throws ConnectorException {
    ResponseProperties rsp = BucketRequests.getBucketLocation(cxn,bucket);
    // A response without a LocationConstraint is treated the same as no response.
    if (rsp == null || rsp.getValue("LocationConstraint") == null) {
      return null;
    }
    return rsp.getValue("LocationConstraint");
  }

  static String extractBucketName(String url) {
    url = url.substring(6);
    url = url.substring(url.indexOf("/") + 1);
    if (url.indexOf("/") > -1) {
      url = url.substring(0, url.indexOf("/"));
    }
    return url;
  }

  static String extractRegion(String url) {
    url = url.substring(6);
    if (url.indexOf("/") > -1) {
      url = url.substring(0, url.indexOf("/"));
    }
    int firstDot = url.indexOf('.');
    if (firstDot == -1) {
      return url;
    }
    return url.substring(firstDot + 1, url.indexOf('.', firstDot + 1));
  }

  

}

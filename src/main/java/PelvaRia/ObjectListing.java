package PelvaRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class ObjectListing extends BaseOperation implements Operation, RecordListener {

  enum ObjectKind {
    JOB, INFORMATION, PARTITION, OTHER;
  }

  private boolean listAll = false;

  private String continuationToken;
  private HashMap<String, List<String>> partitionsByJob = new HashMap<String, List<String>>();
  private String jobId;
  private String lastKey;
  private String schemaName;
  private String catalogName;

  private static boolean matchesPattern(String commitKey, String string) {
    // String.matches needs the whole key to match, so the patterns use .* where extra text is
    // allowed.
    return commitKey.matches(string);
  }

  private static ObjectKind classifyKey(String key) {

    // Keys containing jobid= plus a dash-grouped 8-4-4-4-12 id are job-related. INFORMATION is
    // tested before PARTITION, so a key matching both stays INFORMATION.
    if (matchesPattern(key,
        ".*jobid=[\\w\\d]{8}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{12}.*")) {
      if (matchesPattern(key,
          ".*jobid=[\\w\\d]{8}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{12}/_\\w{0,20}")) {
        return ObjectKind.INFORMATION;
      } else if (matchesPattern(key,
          ".*jobid=[\\w\\d]{8}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{12}.*"
              + "\\/part-[\\w\\d]{5}\\-[\\w\\d]{8}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{4}\\-[\\w\\d]{12}.*")) {
        return ObjectKind.PARTITION;
      } else {
        return ObjectKind.JOB;
      }
    }

    return ObjectKind.OTHER;
  }

  @Override
  public void execute(RequestManager aRequestManager) throws ConnectorException {

    if (!OperationGuard.canExecute(aRequestManager)) {
      return;
    }

    this.configure(aRequestManager);
    this.catalogName = this.resolveCatalogName(this.context, this.options, this.settings);
    this.schemaName = this.resolveSchemaName((QueryContext) this.context, this.options, this.settings);
    this.listAll = StringUtils.toBoolean(this.options.getValue("listAll"), false);

    boolean describeCall = StringUtils.toBoolean(this.options.getValue("isdescribecall"), false);
    boolean getResultLocation = StringUtils.toBoolean(this.options.getValue("getresultlocation"), false);

    // Region property; replaced by the bucket's own region when a schema is set and no bucket or
    // no region is given.
    String overrideRegion = this.options.getValue("Region");
    String resultLocationURI = this.options.getValue("ResultLocationURI");

    // When a result location is requested, its bucket replaces the resolved schema.
    if (getResultLocation && !StringUtils.isNullOrEmpty(resultLocationURI)) {
      this.schemaName = CloudSqlApi.extractBucketName(resultLocationURI);
    }

    if (!StringUtils.isNullOrEmpty(this.schemaName))
      if (StringUtils.isNullOrEmpty(this.options.getValue("bucket")) || StringUtils.isNullOrEmpty(overrideRegion)) {
        overrideRegion = CloudSqlApi.getBucketRegion(this.connection, this.schemaName);
      }
    if (StringUtils.isNullOrEmpty(overrideRegion)) {
      throw SqlQueryError.create("300", "A region could not be resolved for this bucket.", new Object[0]);
    }

    // Pages through the listing; onRecord sets continuationToken from each record's rows@next.
    do {
      if (this.options.getCount("jobid") > 0) {
        this.jobId = options.getValue("jobid");
        this.options.setValue("url",
            UrlBuilder.buildBucketUrl(overrideRegion, this.schemaName, "", "") + "?list-type=2&prefix="
                + (describeCall ? "examplecorp-describe-result/" + this.options.getValue("tablename") + "/" : "") + "jobid="
                + StringUtils.urlEncode(this.jobId) + "/part"
                + (this.continuationToken != null ? "&continuation-token=" + StringUtils.urlEncode(this.continuationToken) : ""));
      } else {
        this.options.setValue("url",
            UrlBuilder.buildBucketUrl(overrideRegion, this.schemaName, "", "") + "?list-type=2"
                + (this.continuationToken != null ? "&continuation-token=" + StringUtils.urlEncode(this.continuationToken) : ""));
      }
      aRequestManager.execute(new ListObjectsRequest(), this.options, this);
    } while (this.continuationToken != null);

    Enumeration<String> keys = StringUtils.keys(partitionsByJob);
    ServiceInstance store = StateHelper.getStoreFromConnection(this.connection);
    boolean hasDescribeView = false;
    String scope = "cos://" + overrideRegion + "/" + this.schemaName;
    String cdataDescribeResultStoreKey = scope + "_" + "examplecorp-describe-result";

    // The stored list counts only when no result location is given or it equals this scope.
    if (scope.equals(resultLocationURI) || resultLocationURI == null) {
      hasDescribeView = (StateHelper.getStoredValue(store, cdataDescribeResultStoreKey) != null);
    }
    while (keys.hasMoreElements()) {

      String v = keys.nextElement();
      List<String> list = partitionsByJob.get(v);

      // Jobs with no partitions are never registered.
      if (list.size() > 0) {
        // The first partition of each describe-result job is stored when none was stored before.
        // Such jobs show as views only with listAll.
        if (!hasDescribeView && v.startsWith("examplecorp-describe-result")) {
          appendFirst(store, v, list, cdataDescribeResultStoreKey);
        }
        if (!v.startsWith("examplecorp-describe-result") || listAll) {
          this.registerView(v);
        }
      }
    }
    // For a jobid listing, the last key seen is stored under that job.
    if (jobId != null && lastKey != null) {
      appendRecord(store, jobId, lastKey, cdataDescribeResultStoreKey);
    }
  }

  private void appendFirst(ServiceInstance store, String v, List<String> list, String cdataDescribeResultStoreKey)
      throws ConnectorException {
    appendRecord(store, v, list.get(0), cdataDescribeResultStoreKey);
  }

  private void appendRecord(ServiceInstance store, String v, String val,
      String cdataDescribeResultStoreKey) throws ConnectorException {
    // Read, append, write back: existing entries are kept and a new pair is added each call.
    List<StringPair> existingList = (List<StringPair>) StateHelper.getStoredValue(store, cdataDescribeResultStoreKey);
    if (existingList == null) {
      existingList = new ArrayList<StringPair>();
    }
    existingList.add(new StringPair(v, val));
    StateHelper.setStoredValue(store, cdataDescribeResultStoreKey, existingList);
  }

  @Override
  public void onRecord(PropertyBag aRecord) throws ConnectorException {

    String v = aRecord.getValue("key");
    String storageClass = aRecord.getValue("storageClass");
    this.continuationToken = aRecord.getValue("rows@next");

    // Skipped keys still update the continuation token above, so paging goes on.
    if (StringUtils.isNullOrEmpty(v) || "GLACIER".equals(storageClass)) {
      return;
    }
    if (this.jobId != null) {
      this.lastKey = v;
    }
    ObjectKind objectKind = classifyKey(v);
    if (objectKind != ObjectKind.INFORMATION) {
      // With listAll every non-information key becomes a view directly, bypassing job grouping.
      route(v, this.listAll ? ObjectKind.OTHER : objectKind);
    }
  }

  @Override
  public String getName() {

    return null;
  }

  private void route(String v, ObjectKind objectKind) throws ConnectorException {

    if (objectKind == ObjectKind.JOB) {

      // Cuts after "jobid=" (6 chars) plus the 36-char id. For "r/jobid=<id>/..." indexOf is 2, so
      // the prefix ends at 44.
      String partkey = v.substring(0, (v.indexOf("jobid=") + 42));
      final List<String> list = this.partitionsByJob.get(partkey);

      if (list == null) {
        this.partitionsByJob.put(partkey, new ArrayList<String>());
      }

    } else if (objectKind == ObjectKind.PARTITION) {

      String partkey = v.substring(0, (v.indexOf("jobid=") + 42));
      List<String> list = this.partitionsByJob.get(partkey);
      // A partition is kept only if its job key was routed earlier; otherwise it is dropped.
      if (list != null) {
        list.add(v);
      }

    } else {
      this.registerView(v);
    }
  }

  private void registerView(String v) throws ConnectorException {

    connection.setColumnValue("BaseCatalogName", this.catalogName);
    connection.setColumnValue("BaseSchemaName", this.schemaName);
    connection.setColumnValue("TableName", v);
    connection.setColumnValue("TableType", "VIEW");

    connection.addRow();
  }
}

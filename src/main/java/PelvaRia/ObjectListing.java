/*
 * Lists objects in a storage bucket and reports them as VIEW rows on the connection. execute
 * resolves the catalog, the schema (used as the bucket) and the region. It then issues list
 * requests, whose records come back through onRecord; each record's continuation value decides
 * whether another page is fetched. onRecord classifies keys: job keys create entries in
 * partitionsByJob, partition keys are collected under their job, and other keys become views at
 * once. After paging, execute registers each job that has partitions and appends chosen keys to a
 * list in shared connection state.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class ObjectListing extends BaseOperation implements Operation, RecordListener {

  enum ObjectKind {
    JOB, INFORMATION, PARTITION, OTHER;
  }

  /**
   * When set, keys are not grouped by job: every non-information key is registered as a view
   * directly.
   */
  private boolean listAll = false;

  private String continuationToken;
  /**
   * Maps a job prefix, ending just after its 36-character id, to the partition keys seen after it;
   * filled by route.
   */
  private HashMap<String, List<String>> partitionsByJob = new HashMap<String, List<String>>();
  private String jobId;
  /**
   * Last accepted key while a jobid option is set; stored in shared state at the end of execute.
   */
  private String lastKey;
  private String schemaName;
  private String catalogName;

  private static boolean matchesPattern(String key, String regex) {
    return key.matches(regex);
  }

  /**
   * Keys without jobid= followed by an 8-4-4-4-12 id are OTHER. With one, a trailing /_ plus up to
   * 20 word characters makes INFORMATION. A /part- followed by five characters and a second such
   * id makes PARTITION, and anything else is JOB.
   */
  private static ObjectKind classifyKey(String key) {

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
    this.catalogName = this.resolveCatalogName(this.context, this.options, this.table);
    this.schemaName = this.resolveSchemaName((QueryContext) this.context, this.options, this.table);
    this.listAll = StringUtils.toBoolean(this.options.getValue("listAll"), false);

    boolean describeCall = StringUtils.toBoolean(this.options.getValue("isdescribecall"), false);
    boolean useResultLocation = StringUtils.toBoolean(this.options.getValue("getresultlocation"), false);

    // Region property; replaced by the bucket's own region when a schema is set and no bucket or
    // no region is given.
    String overrideRegion = this.options.getValue("Region");
    String resultLocationURI = this.options.getValue("ResultLocationURI");

    // With getresultlocation set, the bucket name comes from the result location URI instead of
    // the resolved schema.
    if (useResultLocation && !StringUtils.isNullOrEmpty(resultLocationURI)) {
      this.schemaName = CloudSqlApi.extractBucketName(resultLocationURI);
    }

    if (!StringUtils.isNullOrEmpty(this.schemaName))
      if (StringUtils.isNullOrEmpty(this.options.getValue("bucket")) || StringUtils.isNullOrEmpty(overrideRegion)) {
        overrideRegion = CloudSqlApi.getBucketRegion(this.connection, this.schemaName);
      }
    // The region must be known before any list URL is built; error 300 otherwise.
    if (StringUtils.isNullOrEmpty(overrideRegion)) {
      throw SqlQueryError.create("300", "A region could not be resolved for this bucket.", new Object[0]);
    }

    // Pages through the listing; onRecord sets continuationToken from each record's rows@next.
    do {
      // A jobid limits the listing to that job's part objects. With isdescribecall, those objects
      // sit under the describe-result folder for the table.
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

    // The stored describe-result list is checked only when the result location is absent or equals
    // this bucket's scope; otherwise hasDescribeView stays false.
    if (scope.equals(resultLocationURI) || resultLocationURI == null) {
      hasDescribeView = (StateHelper.getStoredValue(store, cdataDescribeResultStoreKey) != null);
    }
    while (keys.hasMoreElements()) {

      String jobKey = keys.nextElement();
      List<String> list = partitionsByJob.get(jobKey);

      // A job with no partitions is not reported. A describe-result job has its first partition
      // stored when no stored list was found, and is registered as a view only when listAll is
      // set.
      if (list.size() > 0) {
        if (!hasDescribeView && jobKey.startsWith("examplecorp-describe-result")) {
          appendFirst(store, jobKey, list, cdataDescribeResultStoreKey);
        }
        if (!jobKey.startsWith("examplecorp-describe-result") || listAll) {
          this.registerView(jobKey);
        }
      }
    }
    // With a jobid option, the last accepted key is appended under that id.
    if (jobId != null && lastKey != null) {
      appendRecord(store, jobId, lastKey, cdataDescribeResultStoreKey);
    }
  }

  private void appendFirst(ServiceInstance store, String jobKey, List<String> list, String cdataDescribeResultStoreKey)
      throws ConnectorException {
    appendRecord(store, jobKey, list.get(0), cdataDescribeResultStoreKey);
  }

  /**
   * Reads the stored list of job and key pairs, creating one if none exists, then appends a pair
   * and stores the list back, so repeated calls accumulate.
   */
  private void appendRecord(ServiceInstance store, String jobKey, String objectKey,
      String cdataDescribeResultStoreKey) throws ConnectorException {
    List<StringPair> existingList = (List<StringPair>) StateHelper.getStoredValue(store, cdataDescribeResultStoreKey);
    if (existingList == null) {
      existingList = new ArrayList<StringPair>();
    }
    existingList.add(new StringPair(jobKey, objectKey));
    StateHelper.setStoredValue(store, cdataDescribeResultStoreKey, existingList);
  }

  @Override
  public void onRecord(PropertyBag aRecord) throws ConnectorException {

    String key = aRecord.getValue("key");
    String storageClass = aRecord.getValue("storageClass");
    // Read before the skip checks so a skipped record still updates the paging token; a null token
    // on the final record ends the loop in execute.
    this.continuationToken = aRecord.getValue("rows@next");

    if (StringUtils.isNullOrEmpty(key) || "GLACIER".equals(storageClass)) {
      return;
    }
    if (this.jobId != null) {
      this.lastKey = key;
    }
    ObjectKind objectKind = classifyKey(key);
    // Information keys are dropped; listAll forces every other key to OTHER so it is registered
    // directly.
    if (objectKind != ObjectKind.INFORMATION) {
      route(key, this.listAll ? ObjectKind.OTHER : objectKind);
    }
  }

  @Override
  public String getName() {

    return null;
  }

  private void route(String key, ObjectKind objectKind) throws ConnectorException {

    if (objectKind == ObjectKind.JOB) {

      // indexOf plus 42 spans jobid= (6 characters) and the 36-character id. Example:
      // a/jobid=<id>/x gives a/jobid=<id>.
      String jobKey = key.substring(0, (key.indexOf("jobid=") + 42));

      if (this.partitionsByJob.get(jobKey) == null) {
        this.partitionsByJob.put(jobKey, new ArrayList<String>());
      }

    } else if (objectKind == ObjectKind.PARTITION) {

      String jobKey = key.substring(0, (key.indexOf("jobid=") + 42));
      List<String> list = this.partitionsByJob.get(jobKey);
      // A partition is kept only if its job key appeared earlier in the listing.
      if (list != null) {
        list.add(key);
      }

    } else {
      this.registerView(key);
    }
  }

  /**
   * Each call emits one output row carrying the catalog, schema, name and type VIEW.
   */
  private void registerView(String tableName) throws ConnectorException {

    connection.setColumnValue("BaseCatalogName", this.catalogName);
    connection.setColumnValue("BaseSchemaName", this.schemaName);
    connection.setColumnValue("TableName", tableName);
    connection.setColumnValue("TableType", "VIEW");

    connection.addRow();
  }
}

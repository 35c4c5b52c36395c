package PelvaRia;

import java.util.HashMap;

/**
 * Runs SQL statements as IBM Cloud SQL Query jobs and prepares access to their results.
 */
public class CloudSqlJobRunner
{
    // Format used when writing the statement that is sent to the service.
    public static final ParameterFormat STATEMENT_FORMAT = 
            new ParameterFormat("%s", "@{0}", 
            		true, false, false, false, false);

    private Connection connection;

    private QueryHolder query;

    private PropertyBag properties;

    private String statement;

    private StatementFactory factory;

    /// <summary>
    /// Initializes a new instance of the CloudSqlJobRunner class.
    /// </summary>
    public CloudSqlJobRunner()
    {
    }

    /// <summary>
    /// Initializes a new instance of the CloudSqlJobRunner class.
    /// </summary>
    /// <param name="factory">Statement factory.</param>
    public CloudSqlJobRunner(StatementFactory factory)
    {
        this.factory = factory;
    }

    /// <summary>
    /// Resolves the bucket for a query.
    /// </summary>
    /// <param name="connection">Connection instance.</param>
    /// <param name="query">Query to use.</param>
    /// <param name="connectionProps">Connection properties to use.</param>
    /// <param name="useFirstLocationAsSchema">Should we use the first location as the schema.</param>
    /// <returns>The bucket name.</returns>
    private static String resolveBucket(Connection connection, 
            QueryHolder query, PropertyBag connectionProps,
            boolean useFirstLocationAsSchema) throws ConnectorException
    {
        TableReference table = query.getStatement().getFirstTable();
        
        // In first-location mode, the schema of the first item in the table's column list is used.
        // That item must be a ColumnReference. An empty result falls back to the "bucket"
        // property.
        String bucket = useFirstLocationAsSchema 
        		? StringUtils.ifEmpty(
        			((ColumnReference) table.getColumnList().getItems().get(0)).getTable().getSchema(), 
        				connectionProps.get("bucket"))
        		: StringUtils.ifEmpty(table.getSchema(), 
        				connectionProps.get("bucket"));
        
        // The catalog lookup runs only outside first-location mode.
        if (StringUtils.isNullOrEmpty(bucket) && !useFirstLocationAsSchema)
        {
            CatalogInfo catalogInfo = CatalogLookup.find(connection, table.getName(), true);

            bucket = catalogInfo.getBucket();
        }

        return bucket;
    }

    /// <summary>
    /// Resolves the region for a query.
    /// </summary>
    /// <param name="connection">Connection instance.</param>
    /// <param name="query">Query to use.</param>
    /// <param name="connectionProps">Connection properties to use.</param>
    /// <param name="useFirstLocationAsSchema">Should we use the first location as the schema.</param>
    /// <returns>The region.</returns>
    private static String resolveRegion(Connection connection, 
            QueryHolder query, PropertyBag connectionProps,
            boolean useFirstLocationAsSchema) throws ConnectorException
    {
        String region = connectionProps.get("region");

        // No region resolving necessary
        if ((region != null) && (connectionProps.get("bucket") != null))
        {
            return region;
        }

        String schema = useFirstLocationAsSchema 
        					? connectionProps.get("schemaname") 
        							: query.getStatement().getFirstTable().getSchema();

        // If we don't have one, pull it from the table name
        if (StringUtils.isNullOrEmpty(schema))
        {
            if (useFirstLocationAsSchema)
            { // Explicit region is the only thing supported here.
                // In first-location mode without a schema, only a configured region can be
                // returned. Otherwise the error below is thrown.
                if (region != null)
                {
                    return region;
                }
            }
            else
            {
                CatalogInfo catalogInfo = CatalogLookup.find(connection, 
                							query.getStatement().getTableName(), true);

                if (catalogInfo != null)
                {
                    schema = catalogInfo.getBucket();
                }
            }
        }

        if (!StringUtils.isNullOrEmpty(schema))
        {
            return CloudSqlApi.getBucketRegion(connection, schema);
        }

        throw SqlQueryError.create("300", 
        		"A region could not be resolved for this bucket.", new Object[0]);
    }

    /// <summary>
    /// Builds the statement with an "INTO {location} STORED AS {format}" clause.
    /// </summary>
    /// <param name="connection">Connection instance.</param>
    /// <param name="query">Query instance.</param>
    /// <param name="connectionProps">Connection properties instance.</param>
    /// <param name="tableName">The real table name.</param>
    /// <param name="fileType">The file type.</param>
    /// <param name="useFirstLocationAsSchema">Should we use the first location as the schema.</param>
    private static String buildIntoClause(Connection connection, QueryHolder query,
            PropertyBag connectionProps,
            String tableName, String fileType, boolean useFirstLocationAsSchema) throws Exception
    {
        // An explicit ResultLocationURI is used as given. Otherwise one is built from the region
        // and the bucket.
        String resultLocation = connectionProps.get("ResultLocationURI");

        boolean useBucketAndRegionSpecified = false;

        // This resolves first, so a missing region throws before anything is rewritten.
        String region = resolveRegion(connection, query, 
        							connectionProps, useFirstLocationAsSchema);
        
        HashMap<String, String> tableRegions = new HashMap<String, String>();

        if ((connectionProps.get("region") != null) && 
        		(connectionProps.get("bucket") != null))
        {
            useBucketAndRegionSpecified = true;
        }
        else if (!useFirstLocationAsSchema)
        {
            // Per-table regions are loaded only when region and bucket are not both configured,
            // and only outside first-location mode. The resolved region is stored under the key
            // "Region".
            tableRegions = loadTableRegions(connection, query);
            connectionProps.set("Region", region);
        }

        if (StringUtils.isNullOrEmpty(resultLocation))
        {
            resultLocation = IbmCloudSqlRewriter.buildResultLocation(region, 
            		resolveBucket(connection, query, 
            				connectionProps, useFirstLocationAsSchema));
        }

        String bucket = useFirstLocationAsSchema 
            						? null 
            								: resolveBucket(connection, query, 
                														connectionProps, false);

        IbmCloudSqlRewriter rewriter = new IbmCloudSqlRewriter(tableRegions,
        		region, bucket, tableName, fileType, useFirstLocationAsSchema,
        			useBucketAndRegionSpecified);

        // The rewriter changes the query in place before it is serialized below.
        rewriter.rewrite(query);                

        SqlBuilder builder = new SqlBuilder(SqlDialect.standard());
        builder.setFormat(STATEMENT_FORMAT);
        builder.append(query.getStatement());

        // The result has the form "<sql> INTO <location> STORED AS <format>". In first-location
        // mode, a fixed folder and the tablename property follow the location.
        return builder.getSql() + " INTO " + resultLocation + 
                (useFirstLocationAsSchema ? "/examplecorp-describe-result/" + 
                		connectionProps.get("tablename") : "") 
                + " STORED AS " + 
                	connectionProps.get("StoreResultsAs");
    }

    /// <summary>
    /// Looks up the region of the bucket of each table in a query.
    /// </summary>
    /// <param name="connection">Connection instance.</param>
    /// <param name="query">Query instance.</param>
    /// <returns>Map of table reference names to their regions.</returns>
    private static HashMap<String, String> loadTableRegions(Connection connection, 
    		QueryHolder query) throws Exception
    {
        HashMap<String, String> tableRegions = new HashMap<String, String>();

        for (TableReference table : TableCollector.collect(query.getStatement()))
        {
            // Each reference name is looked up once. The values stored are regions.
            if (!tableRegions.containsKey(table.getReferenceName()))
            {
                tableRegions.put(table.getReferenceName(),
                		CloudSqlApi.getBucketRegion(connection, table.getSchema()));
            }
        }

        return tableRegions;
    }

    /// <summary>
    /// Determines if this query is a simple select-only query that only selects columns
    /// and can therefore reuse an existing job.
    /// </summary>
    /// <param name="query">The query to inspect.</param>
    /// <returns>True if the query is a simple query; otherwise, false.</returns>
    static boolean isSimpleJobQuery(QueryHolder query)
    {
        // Reuse requires plain column references or * from a single table with an empty select list.
        // WHERE, aggregates, GROUP BY, HAVING, joins, WITH and a column list are not allowed.
        if (query.getStatement() instanceof QuerySpecification == false)
        {
            return false;
        }

        QuerySpecification querySpec = (QuerySpecification) query.getStatement();

        if (querySpec.getWhere() != null || querySpec.isAggregateQuery() || 
        		querySpec.getGroupBy().size() > 0 || 
        		querySpec.getHaving() != null || 
        		querySpec.getJoinCount() > 0 || querySpec.getSelectList().size() > 0 || 
        		querySpec.getTables().size() > 1 || querySpec.getWithClause() != null || 
        		querySpec.getTable().getColumnList() != null)
        {
            return false;
        }

        for (Column selectItem : querySpec.getColumns())
        {
            if (selectItem instanceof ColumnReference == false && selectItem instanceof WildcardColumn == false)
            {
                return false;
            }
        }

        return true;
    }

    /// <summary>
    /// Formats the column aliases into a semi-colon delimited list of name=alias pairs.
    /// </summary>
    /// <param name="columns">The columns to format.</param>
    /// <returns>The formatted alias mapping.</returns>
    private static String formatAliasMapping(ExpressionList<Column> columns)
    {
        StringBuilder sb = new StringBuilder();

        for (Column column : columns)
        {
            // Columns without an alias are skipped.
            // For example, columns a AS x and b give "a=x;".
            String alias = column.getAlias();

            if (alias != null)
            {
                sb.append(column.getName()).append("=").append(alias).append(";");
            }
        }

        return sb.toString();
    }

    /// <summary>
    /// Runs a SQL statement against the Cloud Sql API.
    /// </summary>
    /// <param name="connection">The connection instance to use.</param>
    /// <param name="connectionProps">The connection properties to use.</param>
    /// <param name="query">The query to run.</param>
    public void run(Connection connection, PropertyBag connectionProps, String query) throws ConnectorException
    {
        this.connection = connection;
        this.properties = connectionProps;

        this.query = QueryHolder.parse(query);

        // Metadata requests skip job handling and go straight to execution below.
        if (!StateHelper.isMetadataRequest(connection))
        {
            String objectName = this.properties.get("objectName");

            // When objectName is already set, no job is looked up or submitted.
            if (StringUtils.isNullOrEmpty(objectName))
            {
                String tableName = this.properties.get("realtablename");

                String fileType = this.properties.get("filetype");

                this.statement = query;

                try
                {
                    // A non-null factory selects first-location mode.
                    this.statement = buildIntoClause(connection, this.query, this.properties, tableName, fileType, factory != null);
                }
                catch (Exception e)
                {
                   throw new IbmCloudSqlException(e);
                }

                // The cache is keyed by the full built statement, including its INTO clause.
                JobResult jobResult = QueryCacheFactory.getQueryCache(connection,
                        this.properties).lookup(this.statement);

                if (jobResult == null)
                {
                    // A table name containing "jobid=" and a simple query reuse that job's results
                    // instead of submitting a new job. reuseJob stores the cache entry itself.
                    if (this.query != null && this.query.getStatement().getTableName().contains("jobid=") && isSimpleJobQuery(this.query))
                    {
                        jobResult = reuseJob();
                    }
                    else
                    {
                        // Submit and wait for ready state.
                        try
                        {
                            // pollJob throws unless the job completed, so only completed jobs are
                            // cached.
                            jobResult = pollJob(submitJob());

                            QueryCacheFactory.getQueryCache(connection, 
                            			this.properties).store(this.properties, 
                         							jobResult.getJobId(), 
                         				        	jobResult.getObjectName(), 
                         				        	jobResult.getStatement());
                        }
                        catch (Exception e)
                        {
                            throw new IbmCloudSqlException(e);
                        }
                    }
                }

                objectName = jobResult.getObjectName();
            }
            
       
            boolean getResultLocation = StringUtils.toBoolean(
            				this.properties.get("getresultlocation"), false);
            String resultLocationUri = this.properties.get("ResultLocationURI");
            // When getresultlocation is set, schemaname and region come from ResultLocationURI and
            // override any earlier values.
            if (getResultLocation && resultLocationUri != null)
            {                
                String schemaname = CloudSqlApi.extractBucketName(resultLocationUri);
                this.properties.set("schemaname", schemaname);
                String region = CloudSqlApi.extractRegion(resultLocationUri);
                this.properties.set("region", region);
            }
            else
            if (StringUtils.isNullOrEmpty(this.properties.get("schemaname")))
            {
                // set schema name if null. 
                QueryHolder queryHolder = (QueryHolder) connection.getAttribute("query");
                if (queryHolder != null)
                {
                    this.properties.set("schemaname", SqlQueryConnector.
                     		resolveSchemaName((QueryContext) connection.getAttribute("connection"), 
                     				this.properties, 
                     				queryHolder.getSelect().getTable()));
                }
                else
                {
                    this.properties.set("schemaname", SqlQueryConnector.
                    		resolveSchemaName((QueryContext) connection.getAttribute("connection"), 
                    							this.properties, 
                    							null));
                }

            }

            // The execution below reads the object name from this property.
            this.properties.set("objectName", objectName);
        }

        if (factory != null)
        {
            connection.execute(new ResultHandler(), 
            		this.properties, factory);
        }
        else
        {
            StateHelper.execute(connection, 
            		this.properties, new ResultHandler());
        }
    }

    /// <summary>
    /// Submits a job to the Cloud SQL API.
    /// </summary>
    /// <returns>The job ID of the newly-submitted job.</returns>
    /// <exception cref="Exception">
    /// Thrown if the job cannot be submitted.
    /// </exception>
    private String submitJob() throws Exception
    {
        String url = "https://api.dataengine.cloud.ibm.com/v3/sql_jobs?instance_crn=" + 
                                                        this.properties.get("SqlQueryCRN");

        // The statement is escaped to stay a valid JSON string.
        String postData = "{\"statement\":\"" + this.statement.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"}";

        // These properties make the next executeRequest a JSON POST to the jobs endpoint.
        this.properties.set("postdata", postData);
        this.properties.set("requesttype", "post");
        this.properties.set("repeatelementxpath", "/json");
        this.properties.set("url", url);
        this.properties.set("isJobs", "true");
        this.properties.set("defaultcontenttype", "json");

        PropertyBag[] responseProps = this.connection.executeRequest(new RestResponseHandler(), 
                this.properties);

        if (responseProps.length == 0)
        {
            throw new IbmCloudSqlException("Unable to start operation.");
        }

        // Only the job_id of the first response row is used.
        return responseProps[0].get("job_id");
    }

    /// <summary>
    /// Polls the Cloud SQL API until the job is no longer queued or running.
    /// </summary>
    /// <param name="jobId">The ID of the job to poll.</param>
    /// <returns>The Cloud SQL job result.</returns>
    /// <exception cref="ConnectorException">
    /// Thrown if polling fails or the job does not complete successfully.
    /// </exception>
    private JobResult pollJob(String jobId) throws ConnectorException
    {
        // Time between polling
        int pollingInterval = (int) Math.max(StringUtils.toDouble(
        				this.properties.get("PollingInterval"), 1D) * 1000, 100);

        // Disable the polling interval for testing
        if (!StringUtils.isNullOrEmpty(this.properties.get("__httptestfile")))
        {
            pollingInterval = 1;
        }

        String status = "queued";

        PropertyBag response = null;

        // The loop ends on any status other than queued or running, including a missing one. It
        // sleeps after every check, including the last, and has no limit on the number of checks.
        while (StringUtils.equalsIgnoreCase(status, "queued") || 
        		StringUtils.equalsIgnoreCase(status, "running"))
        {
            response = CloudSqlApi.getJob(this.connection, 
            		this.properties, jobId);

            status = response.get("status");

            StringUtils.sleep(new Object(), pollingInterval);
        }

        if (response == null)
        {
           throw new IbmCloudSqlException("Unable to get job results.");
        }

        // Any final status other than completed raises error 500 with the service's error_message.
        if (!StringUtils.equalsIgnoreCase(status, "completed"))
        {
            throw SqlQueryError.create("500", 
            		response.get("error_message"), new Object[0]);
        }

        String resultsetLocation = response.get("resultset_location");

        String registeredSchema = CloudSqlApi.extractBucketName(resultsetLocation);
        String region = CloudSqlApi.extractRegion(resultsetLocation);

        // Values parsed from the result location overwrite the configured schemaname and region.
        this.properties.set("schemaname", registeredSchema);
        this.properties.set("region", region);

        String objectName = CloudSqlApi.findResultObjectKey(
        		this.connection, this.properties, 
        			jobId, this.query.getStatement().getTableName(), false);

        return new JobResult(jobId, objectName, 
        		this.statement, null, 0L);
    }

    private JobResult reuseJob() throws ConnectorException
    {

        String tableName = this.query.getStatement().getTableName();

        int jobIdx = tableName.indexOf("jobid=");

        // Job ids are 36 characters long.
        String jobId = tableName.substring(jobIdx + 
                				6, jobIdx + 42);

        JobResult jobResult = new JobResult(jobId, CloudSqlApi.findResultObjectKey(
                connection, this.properties, 
                			jobId, tableName, false), 
                							this.statement, 
                							DateTimeValue.now(), 
                							-1L);

        // The reused job is cached under this statement, so a later lookup finds it.
        QueryCacheFactory.getQueryCache(this.connection, 
        					this.properties).store(this.properties, 
        								   	   jobId, 
        				        			   jobResult.getObjectName(), 
        				        			   this.statement);

        int top = this.query.getSelect().getRowLimit();

        this.properties.set("limit", top + "");

        this.properties.set("aliasmapping", 
        		formatAliasMapping(this.query.getSelect().getColumns()));

        return jobResult;
    }

}

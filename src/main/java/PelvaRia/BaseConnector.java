/*
 * execute runs a fixed order of steps. configure copies the connection into fields, then
 * initializeFields lets the subclass set its error paths, and initSession must finish before any
 * rows are fetched. Listed rows are copied into the session one column at a time and committed row
 * by row.
 */
package PelvaRia;

/**
 * A connector serves one request: configure() reads the request and its settings,
 * initSession() prepares the table, and execute() then runs the statement. A static view
 * answers from the service's REST API; any other table is data, computed by a SQL job.
 */
public abstract class BaseConnector {
    private static final String RESOURCE_INSTANCES_URL = "https://resource-controller.cloud.ibm.com/v2/resource_instances";

    /**
     * One connection object fills session, request, connectionState and context, each seen through
     * a different type.
     */
    protected Connection session;
    protected Connection request;
    protected ConnectorContext connectionState;
    protected CatalogCapabilities context;
    protected PropertyBag properties;
    protected String tableName;
    protected RestResponseHandler resultHandler;
    protected ObjectStorageHelper objectStorage;
    protected java.util.List<PropertyBag> cachedColumns;
    protected String[] errorMessagePaths;
    protected String[] errorCodePaths;
    protected String[] errorKeyPaths;
    protected String[] handledErrorCodes;

    public void initialize(Connection conn) throws ConnectorException {
        session = conn;
        request = conn;
        connectionState = conn;
        context = conn;
        properties = conn.getProperties();
        tableName = conn.getTableName();
        // initializeFields runs before setErrorPaths so that the subclass has filled
        // errorMessagePaths and handledErrorCodes; any array it leaves unset is passed as null.
        initializeFields();
        conn.setErrorPaths(errorMessagePaths, handledErrorCodes);
    }

    public void configure(Connection conn) throws ConnectorException {
        initialize(conn);
    }

    public abstract void initializeFields() throws ConnectorException;

    public abstract void initSession() throws ConnectorException;

    protected abstract void onClose();

    /** Serves the request: the rows go to the connection's output. */
    public void execute(Connection conn, String sql) throws ConnectorException {
        configure(conn);
        initSession();
        try {
            PropertyBag[] rows = null;
            // The "recentjobs" table is matched ignoring case and is checked before the
            // static-view flag.
            if (StringUtils.equalsIgnoreCase(tableName, "recentjobs")) {
                rows = CloudSqlApi.listJobs(session, properties);
            } else if (StringUtils.toBoolean(properties.get("IsStaticView"), false)) {
                // This overwrites url and requesttype in the shared property bag, so any later
                // user of properties sees the listing request.
                properties.setValue("url", RESOURCE_INSTANCES_URL);
                properties.setValue("requesttype", "GET");
                rows = session.executeRequest(resultHandler, properties);
            } else {
                // The job runner writes its own output; rows stays null, so the copying loop below
                // does nothing.
                new CloudSqlJobRunner().run(session, properties, sql);
            }
            for (int i = 0; rows != null && i < rows.length; i++) {
                for (String key : rows[i].getKeys()) {
                    session.setValue(key, rows[i].getValue(key));
                }
                session.commitRow();
            }
        } finally {
            // onClose only runs when configure and initSession have succeeded, because both are
            // called before the try.
            onClose();
        }
    }
}

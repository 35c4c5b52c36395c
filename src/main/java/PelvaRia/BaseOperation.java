/*
 * configure must run before any field is used. It casts the request manager to Connection and
 * reads its properties and object-storage settings. The two name helpers pass straight through to
 * SqlQueryConnector.
 */
package PelvaRia;

/**
 * An operation on a request: configure() takes the request's properties, table and output.
 */
public abstract class BaseOperation {
    protected Connection connection;
    protected CatalogCapabilities context;
    protected PropertyBag options;
    protected ObjectStorageConfig table;

    protected void configure(RequestManager requestManager) throws ConnectorException {
        // A request manager that is not a Connection fails here with ClassCastException.
        connection = (Connection) requestManager;
        context = connection;
        options = connection.getProperties();
        table = connection.getObjectStorageConfig();
    }

    protected String resolveCatalogName(CatalogCapabilities catalog, PropertyBag properties, ObjectStorageConfig config) throws ConnectorException {
        return SqlQueryConnector.resolveCatalogName(catalog, properties, config);
    }

    protected String resolveSchemaName(QueryContext queryContext, PropertyBag properties, ObjectStorageConfig config) throws ConnectorException {
        return SqlQueryConnector.resolveSchemaName(queryContext, properties, config);
    }
}

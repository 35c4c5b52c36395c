/*
 * Base for metadata queries. The constructor copies the columns, object name and connection out of
 * the context so that subclasses read them as fields. Each subclass runs its query in
 * executeQuery.
 */
package PelvaRia;

/**
 * A query over the metadata of the schemas its context lists.
 */
abstract class MetadataQuery {
    protected final SchemaQueryContext queryContext;
    protected final SelectItem[] selection;
    protected final ColumnInfo[] selectedColumns;
    /** The object the query asks about, or null for all. */
    protected final String objectName;
    protected final CoreConnection connection;
    /**
     * Every metadata query logs under the connection category.
     */
    protected final LogCategory logCategory = LogCategory.CONNECTION;

    protected MetadataQuery(SchemaQueryContext context, SelectItem[] selection) {
        this.queryContext = context;
        this.selection = selection;
        this.selectedColumns = context.columns;
        this.objectName = context.objectName;
        this.connection = context.connection;
    }

    protected SchemaQueryContext getQueryContext() {
        return queryContext;
    }

    public abstract QueryResult executeQuery() throws Exception;
}

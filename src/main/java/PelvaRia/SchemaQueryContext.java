/*
 * Bundles the inputs of one metadata query: the connection, the object name asked about, the
 * result columns and the schemas to search. All four are fixed once built, and the schema list is
 * kept as passed.
 */
package PelvaRia;

import java.util.List;

/**
 * What a metadata query runs over: the schemas, the object asked about, the result columns and
 * the connection that logs.
 */
class SchemaQueryContext {
    public final CoreConnection connection;
    public final String objectName;
    public final ColumnInfo[] columns;
    public final List<SchemaEntry> schemas;

    public SchemaQueryContext(CoreConnection connection, String objectName, ColumnInfo[] columns, List<SchemaEntry> schemas) {
        this.connection = connection;
        this.objectName = objectName;
        this.columns = columns;
        this.schemas = schemas;
    }
}

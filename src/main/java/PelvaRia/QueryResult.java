/*
 * Forward-only cursor: call next() before reading values by column key.
 */
package PelvaRia;

/**
 * Rows produced by a statement, read forward.
 */
public interface QueryResult {
    boolean next() throws Exception;

    ColumnInfo[] getColumns();

    Object getObject(String key) throws Exception;

    void close() throws Exception;
}

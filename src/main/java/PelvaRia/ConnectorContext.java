/*
 * Gives a connector's helpers what they need from the request they run in. They can share named
 * attributes and send REST requests or commands that return rows. They can also read the
 * connection's settings, options and cached column metadata, and build the output row through
 * setValue and commitRow.
 */
package PelvaRia;

/**
 * What a connector's helpers see of the request they run in: its attributes, REST requests,
 * and the output row.
 */
public interface ConnectorContext {
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    /** Sends the REST request that the properties describe and returns the rows of its response. */
    PropertyBag[] executeRequest(RestResponseHandler handler, PropertyBag props) throws ConnectorException;

    /** Runs the command and opens a cursor over its rows. */
    RowIterator openIterator(ScriptCommand command, PropertyBag props) throws ConnectorException;

    /** The connection's settings. */
    CoreConnection getSettings();

    /** A boolean setting. */
    boolean getOption(String name, boolean defaultValue);

    /** Cached column metadata of the tables of a scope, by lower-case table name. */
    java.util.Map<String, ColumnMetadata> getTableMetadata(TableBinding scope);

    void setValue(String name, String value) throws ConnectorException;

    void commitRow() throws ConnectorException;
}

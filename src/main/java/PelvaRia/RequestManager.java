/*
 * One operation that turns a handler's REST responses into records for a listener.
 */
package PelvaRia;

/**
 * Runs REST requests for an operation and hands each response row to a listener.
 */
public interface RequestManager {
    void execute(RestResponseHandler handler, PropertyBag props, RecordListener listener) throws ConnectorException;
}

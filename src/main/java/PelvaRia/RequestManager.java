package PelvaRia;

/**
 * Runs REST requests for an operation and hands each response row to a listener.
 */
public interface RequestManager {
    void execute(RestResponseHandler handler, ConnectionProperties2 props, RecordListener listener) throws ConnectorException;
}

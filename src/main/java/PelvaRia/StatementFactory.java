package PelvaRia;

/**
 * Receives the rows of a job's result one at a time.
 */
public interface StatementFactory {
    void onRow(ConnectionProperties2 row) throws ConnectorException;
}

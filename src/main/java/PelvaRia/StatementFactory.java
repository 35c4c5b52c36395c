/*
 * Row callback; onRow may throw ConnectorException when a row cannot be taken.
 */
package PelvaRia;

/**
 * Receives the rows of a job's result one at a time.
 */
public interface StatementFactory {
    void onRow(PropertyBag row) throws ConnectorException;
}

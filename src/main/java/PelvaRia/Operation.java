/*
 * Defines a named unit of work run against a RequestManager, which may fail with
 * ConnectorException.
 */
package PelvaRia;

/**
 * A unit of work that runs on a request, such as listing a bucket.
 */
public interface Operation {
    void execute(RequestManager requestManager) throws ConnectorException;

    String getName();
}

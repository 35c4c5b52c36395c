/*
 * Contract for a cache of job results: initialize receives a connection and properties, store
 * records a job's id and object name under its statement, and lookup finds the job again by that
 * statement.
 */
package PelvaRia;

/**
 * Results of completed jobs, found again by the statement that ran them.
 */
public interface QueryCache {
    void initialize(Connection connection, PropertyBag properties) throws ConnectorException;

    /** The completed job that ran this statement, or null. */
    JobResult lookup(String statement) throws ConnectorException;

    void store(PropertyBag properties, String jobId, String objectName, String statement) throws ConnectorException;
}

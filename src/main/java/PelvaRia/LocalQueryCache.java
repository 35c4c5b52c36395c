/*
 * Remembers completed jobs in a synchronized Hashtable keyed by the exact statement text, so only
 * an identical statement finds an earlier job. Storing the same statement again replaces its
 * entry, and initialize does nothing.
 */
package PelvaRia;

import java.util.Hashtable;

/**
 * QueryCachingLevel=Local: the jobs this connection completed, by statement.
 */
public class LocalQueryCache implements QueryCache {
    private final Hashtable<String, JobResult> jobs = new Hashtable<String, JobResult>();

    public void initialize(Connection connection, PropertyBag properties) {
    }

    public JobResult lookup(String statement) throws ConnectorException {
        return jobs.get(statement);
    }

    public void store(PropertyBag properties, String jobId, String objectName, String statement) {
        // The row count is recorded as -1 and the completion time as now.
        jobs.put(statement, new JobResult(jobId, objectName, statement, DateTimeValue.now(), -1L));
    }
}

/*
 * Never finds a job and stores nothing, so every lookup misses.
 */
package PelvaRia;

/**
 * QueryCachingLevel=None: every statement runs as a new job.
 */
public class NoCache implements QueryCache {
    public void initialize(Connection connection, PropertyBag properties) {
    }

    public JobResult lookup(String statement) {
        return null;
    }

    public void store(PropertyBag properties, String jobId, String objectName, String statement) {
    }
}

package PelvaRia;

/**
 * QueryCachingLevel=None: every statement runs as a new job.
 */
public class NoCache implements QueryCache {
    public void initialize(Connection connection, ConnectionProperties2 properties) {
    }

    public JobResult lookup(String statement) {
        return null;
    }

    public void store(ConnectionProperties2 properties, String jobId, String objectName, String statement) {
    }
}

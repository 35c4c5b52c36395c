/*
 * Extends the local result cache with a fallback to the service's job list. A local miss triggers
 * a search for a completed job with the same statement text, whose result is then stored locally
 * and read back. initialize must run before lookup.
 */
package PelvaRia;

/**
 * QueryCachingLevel=Cloud: a completed job of the SQL Query instance that ran the same
 * statement, found through the service's job list, so results are shared across connections.
 */
public class CompletedJobCache extends LocalQueryCache {
    private Connection connection;
    private PropertyBag properties;

    @Override
    public void initialize(Connection connection, PropertyBag properties) {
        this.connection = connection;
        // This is a copy, and every use below copies again, so per-job bucket and region changes
        // never reach this stored bag.
        this.properties = properties.copy();
    }

    @Override
    public JobResult lookup(String statement) throws ConnectorException {
        JobResult local = super.lookup(statement);
        if (local != null) {
            return local;
        }
        for (PropertyBag job : CloudSqlApi.listJobs(connection, properties.copy())) {
            // The statement text must match exactly, including case and spacing; the status
            // matches ignoring case.
            if ("completed".equalsIgnoreCase(job.getValue("status")) && statement.equals(job.getValue("statement"))) {
                String jobId = job.getValue("job_id");
                PropertyBag cp = properties.copy();
                String location = CloudSqlApi.getJob(connection, cp, jobId).getValue("resultset_location");
                cp.setValue("schemaname", CloudSqlApi.extractBucketName(location));
                cp.setValue("region", CloudSqlApi.extractRegion(location));
                String key = CloudSqlApi.findResultObjectKey(connection, cp, jobId, statement, true);
                // A job without a result object is skipped, and the search continues with the next
                // job.
                if (key != null) {
                    store(cp, jobId, key, statement);
                    // Reading back through the local cache returns the entry just stored, in the
                    // same form as a local hit.
                    return super.lookup(statement);
                }
            }
        }
        return null;
    }
}

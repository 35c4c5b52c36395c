/*
 * Immutable record of a finished job that also keeps its completion time and row count.
 * LocalQueryCache builds one per stored statement, with the current time and -1 as the row count.
 */
package PelvaRia;

/**
 * A completed job: its id, the object holding its result, and the statement it ran.
 */
public class JobResult {
    private final String jobId;
    private final String objectName;
    private final String statement;
    private final DateTimeValue completed;
    private final long rowCount;

    public JobResult(String jobId, String objectName, String statement, DateTimeValue completed, long rowCount) {
        this.jobId = jobId;
        this.objectName = objectName;
        this.statement = statement;
        this.completed = completed;
        this.rowCount = rowCount;
    }

    public String getJobId() {
        return jobId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getStatement() {
        return statement;
    }
}

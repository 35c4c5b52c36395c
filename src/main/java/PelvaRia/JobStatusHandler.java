/*
 * Callback for one status update of a running job, carrying counts, elapsed milliseconds and any
 * SQL error details.
 */
package PelvaRia;

/**
 * Receives the status of a running job.
 */
interface JobStatusHandler {
    void onJobStatus(String message, String code, int submitCount, long doneCount, long totalCount, long elapsedMs,
            String errorCode, String sqlCode, String sqlMsg, int sqlErrElts);
}

/*
 * Holds a cancellation flag that another thread can set, and formats a row count as progress; for
 * example, 42 gives "42 rows".
 */
package PelvaRia;

/**
 * Tells whether a job was cancelled and describes its progress.
 */
class JobMonitor {
    /**
     * Volatile so that a cancel made on another thread is seen by the thread running the job.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String formatProgress(long doneCount) {
        return doneCount + " rows";
    }
}

/*
 * reportProgress is the only abstract method, so a lambda can implement this interface. onProgress
 * carries job details such as the elapsed milliseconds and a detail text.
 */
package PelvaRia;

/**
 * Receives the progress of a task: in percent with a description, or as the status of a running
 * job. A listener that follows jobs overrides onProgress; by default it ignores them.
 */
interface ProgressListener {
    void reportProgress(int percent, String description);

    /**
     * @param firstSubmit whether the job was submitted once only so far
     * @param progress the done count as the job monitor formats it
     */
    default void onProgress(String message, boolean firstSubmit, long elapsedMs, String progress, String detail) {
    }
}

package PelvaRia;

/**
 * Pages passed from a result reader to the buffer that hands them out.
 */
interface PageQueue {
    /** Adds a page; false when the queue is full or closed. */
    boolean offer(ResultPage page);

    /**
     * The next page, waiting up to timeoutMillis for one (no limit when negative). Null when the
     * wait ends without a page, or when the queue is empty and closed.
     */
    ResultPage poll(int timeoutMillis) throws InterruptedException;

    /** No more pages will be added. */
    void close();
}

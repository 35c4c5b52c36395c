/*
 * A producer offers pages without blocking, and a consumer polls, waiting on this object's
 * monitor. close wakes every waiter.
 */
package PelvaRia;

import java.util.ArrayDeque;

/**
 * A page queue holding at most maxPages pages.
 */
class BoundedPageQueue implements PageQueue {
    private final ArrayDeque<ResultPage> pages = new ArrayDeque<ResultPage>();
    private final int maxPages;
    private boolean closed;

    public BoundedPageQueue(int maxPages, ConnectionConfig config) {
        this.maxPages = maxPages;
    }

    public synchronized boolean offer(ResultPage page) {
        // When the queue is full or closed this returns false at once; the caller decides whether
        // to retry.
        if (closed || pages.size() >= maxPages) {
            return false;
        }
        pages.add(page);
        notifyAll();
        return true;
    }

    public synchronized ResultPage poll(int timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // After close, remaining pages are still handed out; once they run out, poll gives null.
        while (pages.isEmpty() && !closed) {
            long remainingMillis = end - System.currentTimeMillis();
            // A negative timeout waits without limit; a zero timeout returns null at once if the
            // queue is empty.
            if (timeoutMillis >= 0 && remainingMillis <= 0) {
                return null;
            }
            // The loop checks again after every wake-up and waits only for the time still left.
            wait(timeoutMillis < 0 ? 0 : remainingMillis);
        }
        return pages.poll();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}

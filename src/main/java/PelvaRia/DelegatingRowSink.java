/*
 * Forwards each row to a wrapped sink as long as isRunning answers true. Here it always does, so a
 * subclass that overrides isRunning decides when rows stop being passed on.
 */
package PelvaRia;

/**
 * Passes rows on to another sink while it is running.
 */
class DelegatingRowSink implements RowSink {
    private final RowSink baseRowSink;
    /**
     * Protected so that subclasses can report progress through it; it stays null until
     * setProgressListener is called.
     */
    protected ProgressListener progressListener;

    public DelegatingRowSink(RowSink baseRowSink) {
        this.baseRowSink = baseRowSink;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    protected boolean isRunning() {
        return true;
    }

    /** Delivers the row to the base sink, unless this sink is no longer running. */
    public void onRow(PropertyBag row) throws ConnectorException {
        if (isRunning()) {
            baseRowSink.onRow(row);
        }
    }
}

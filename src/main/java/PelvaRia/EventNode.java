/*
 * Passes progress reports up to the parent node, and drops them when the parent is not a
 * ProgressListener.
 */
package PelvaRia;

/**
 * A node of an event handler tree; progress goes up to the parent when that listens for it.
 */
class EventNode implements ProgressListener {
    private final Object parentNode;

    public EventNode(Object eventNode, Object parentNode) {
        this.parentNode = parentNode;
    }

    @Override
    public void reportProgress(int percent, String description) {
        if (parentNode instanceof ProgressListener)
            ((ProgressListener) parentNode).reportProgress(percent, description);
    }
}

package PelvaRia;

/**
 * A node of an event handler tree; progress goes up to the parent when that listens for it.
 */
class EventNode implements ProgressListener {
    private final Object eventNode;
    private final Object parentNode;

    public EventNode(Object eventNode, Object parentNode) {
        this.eventNode = eventNode;
        this.parentNode = parentNode;
    }

    public Object getEventNode() {
        return eventNode;
    }

    @Override
    public void reportProgress(int percent, String description) {
        if (parentNode instanceof ProgressListener)
            ((ProgressListener) parentNode).reportProgress(percent, description);
    }
}

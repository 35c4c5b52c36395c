/*
 * Event node that passes progress reports on to the wrapped event object when that object is a
 * ProgressListener, and otherwise drops them.
 */
package PelvaRia;

class ForwardingHandler extends EventNode {
    private ProgressListener delegate;
    public ForwardingHandler(Object eventNode, Object parentNode) {
        super(eventNode, parentNode);

        if(eventNode instanceof ProgressListener)
            delegate = (ProgressListener)eventNode;
    }

    @Override
    public void reportProgress(int percent, String description) {
        if(delegate != null)
            delegate.reportProgress(percent, description);
    }
}

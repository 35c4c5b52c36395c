/*
 * Holds a fixed list of child nodes and passes context setting and evaluation to each of them in
 * list order.
 */
package PelvaRia;

import java.util.List;

/**
 * The children of a compound query node.
 */
public class ChildCollection
{
    private final List<ChildNode> nodes;

    public ChildCollection(List<ChildNode> nodes)
    {
        this.nodes = nodes;
    }

    public List<ChildNode> getNodes()
    {
        return nodes;
    }

    /**
     * Call this before evaluate so each child has its environment. A child that throws stops the
     * loop, and the children after it are left unset.
     */
    public void setContext(QueryEnv context) throws Exception
    {
        for (ChildNode node : nodes)
            node.setContext(context);
    }

    /** Evaluates every child, in order. */
    public void evaluate(QueryOptions options) throws Exception
    {
        // The results returned by the children are discarded.
        for (ChildNode node : nodes)
            node.evaluate(options);
    }
}

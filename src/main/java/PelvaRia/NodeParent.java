/*
 * Adds child ownership to a tree node: its children can be listed, replaced and visited, and
 * getOwner climbs one level.
 */
package PelvaRia;

import java.util.List;

/**
 * A query tree node that owns child nodes.
 */
public interface NodeParent extends TreeNode
{
    void replaceChild(QueryNode original, QueryNode replacement);

    /** The child nodes; may be null when the node has none. */
    List<QueryNode> getChildren();

    void accept(QueryNodeVisitor visitor) throws Exception;

    /** The enclosing node when it owns children, else null. */
    default NodeParent getOwner()
    {
        TreeNode parent = getParent();
        // A parent that is not a NodeParent, or no parent at all, gives null.
        return parent instanceof NodeParent ? (NodeParent) parent : null;
    }
}

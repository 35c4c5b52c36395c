/*
 * Stores the owner given at construction and returns it as the parent; copies may reassign the
 * field.
 */
package PelvaRia;

/**
 * Base of the query nodes: a node that knows the node it belongs to.
 */
public abstract class BaseNode implements QueryNode, Cloneable
{
    protected NodeParent owner;

    protected BaseNode(NodeParent owner)
    {
        this.owner = owner;
    }

    @Override
    public TreeNode getParent()
    {
        return owner;
    }
}

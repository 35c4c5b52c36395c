/*
 * Gives query-tree nodes a parent link and three flags that default to false, so a node type
 * overrides only the flags that hold for it.
 */
package PelvaRia;

/**
 * A node of a query tree. Unless a node says otherwise it is not grouped, does not block and does
 * not refer to an outer query.
 */
public interface TreeNode
{
    /** The enclosing node, or null for the top node. */
    TreeNode getParent();

    default boolean isGrouped()
    {
        return false;
    }

    /** True when the node must read all its input before it gives its first row. */
    default boolean isBlocking()
    {
        return false;
    }

    /** True when the node refers to values of an outer query. */
    default boolean isCorrelated()
    {
        return false;
    }
}

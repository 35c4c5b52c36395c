/*
 * Callback that receives the tree nodes of a visit.
 */
package PelvaRia;

/**
 * Visits the nodes of a query tree.
 */
public interface NodeVisitor
{
    void visit(TreeNode node);
}

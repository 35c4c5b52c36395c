/*
 * Defines a single callback that is called with each node of a query tree.
 */
package PelvaRia;

/**
 * Visits the nodes of a query tree.
 */
public interface QueryNodeVisitor
{
    void visit(QueryNode node) throws Exception;
}

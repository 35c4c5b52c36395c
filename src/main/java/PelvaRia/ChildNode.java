/*
 * Interface that compound nodes use to configure and evaluate each child.
 */
package PelvaRia;

/**
 * A child of a compound query node.
 */
public interface ChildNode extends SqlExpressionNode
{
    ResultValue evaluate(QueryOptions options) throws Exception;

    void setContext(QueryEnv context) throws Exception;
}

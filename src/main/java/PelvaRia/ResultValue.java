/*
 * Something in a query tree that gives a value, its derivative and whether it is constant for a
 * context.
 */
package PelvaRia;

/**
 * Something that evaluates to a value: a query node or a result.
 */
public interface ResultValue
{
    QueryValue evaluate(QueryContext context) throws Exception;

    /** The derivative of the value (with respect to the tree's variable). */
    QueryValue computeDerivative(QueryContext context) throws Exception;

    /** True when the value does not depend on the input. */
    boolean isConstant();
}

/*
 * Decides whether a select list aggregates by walking each column's expression tree in search of
 * an AggregateExpression.
 */
package PelvaRia;

/**
 * Checks on select lists.
 */
final class SelectListUtils
{
    private SelectListUtils()
    {
    }

    /** True when a column is, or has inside it, an aggregate call. */
    static boolean containsAggregate(ExpressionList<Column> columns)
    {
        for (Column column : columns)
        {
            if (isAggregate(column))
                return true;
        }
        return false;
    }

    /**
     * Recurses through function arguments, wrappers, both sides of binary expressions and
     * comparisons, and unary operands; any other node type counts as no aggregate. Example:
     * ROUND(SUM(x), 2) is found through the first argument of ROUND.
     */
    private static boolean isAggregate(Expression e)
    {
        if (e instanceof AggregateExpression)
            return true;
        // A function call that isn't itself an aggregate still counts when one of its arguments
        // is.
        if (e instanceof FunctionCall)
        {
            for (Expression argument : ((FunctionCall) e).getArguments())
            {
                if (isAggregate(argument))
                    return true;
            }
        }
        if (e instanceof Wrapper)
            return isAggregate(((Wrapper) e).getInner());
        if (e instanceof BinaryExpression)
            return isAggregate(((BinaryExpression) e).getLeft()) || isAggregate(((BinaryExpression) e).getRight());
        if (e instanceof Comparison)
            return isAggregate(((Comparison) e).getLeft()) || isAggregate(((Comparison) e).getRight());
        if (e instanceof UnaryExpression)
            return isAggregate(((UnaryExpression) e).getOperand());
        return false;
    }
}

/*
 * Two shared instances stand for true and false. The private constructor means no others exist, so
 * callers may compare results by identity.
 */
package PelvaRia;

/**
 * The true and false results.
 */
public final class BooleanResults implements ResultValue
{
    public static final BooleanResults TRUE = new BooleanResults(true);
    public static final BooleanResults FALSE = new BooleanResults(false);

    private final boolean value;

    private BooleanResults(boolean value)
    {
        this.value = value;
    }

    @Override
    public QueryValue evaluate(QueryContext context)
    {
        return new QueryValue(value);
    }

    /** A constant changes by nothing. */
    @Override
    public QueryValue computeDerivative(QueryContext context)
    {
        // Gives the long zero, as constant nodes do in AbstractQueryNode.
        return new QueryValue(0L);
    }

    @Override
    public boolean isConstant()
    {
        return true;
    }
}

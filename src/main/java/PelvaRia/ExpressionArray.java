/*
 * Holds the values of a parenthesized list as the array it was built with. getItems returns that
 * same array, not a copy.
 */
package PelvaRia;

/**
 * A parenthesized list of values, as in "x IN (1, 2, 3)" or the bounds of BETWEEN.
 */
public class ExpressionArray extends Expression
{
    private final Expression[] items;

    public ExpressionArray(Expression[] items)
    {
        this.items = items;
    }

    public Expression[] getItems()
    {
        return items;
    }
}

/*
 * Wraps an expression as a select-list column with no table; getName returns the alias when there
 * is one, else the expression's toString text.
 */
package PelvaRia;

/**
 * A select-list item that is an expression other than a column, such as "price * 2 AS total".
 * Its name is its alias, or its SQL text when it has none.
 */
public class Wrapper extends Column
{
    private final Expression inner;

    public Wrapper(Expression inner, String alias)
    {
        super(null, null, alias, null, alias != null);
        this.inner = inner;
    }

    public Expression getInner()
    {
        return inner;
    }

    @Override
    public String getName()
    {
        return alias != null ? alias : inner.toString();
    }
}

/*
 * Base of the SQL syntax tree's nodes: clone copies fields shallowly, and toString renders the
 * node through a SqlBuilder in the standard dialect.
 */
package PelvaRia;

/**
 * A node of the SQL syntax tree. toString() gives its SQL text in the standard dialect.
 */
public abstract class Expression implements Cloneable
{
    /** A shallow copy: the copy shares the child nodes. */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached while the class is Cloneable; the wrapping spares clone from declaring
            // the checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString()
    {
        return new SqlBuilder(SqlDialect.standard()).append(this).getSql();
    }
}

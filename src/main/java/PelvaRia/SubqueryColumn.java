/*
 * A Column carrying a subquery Literal, returned by getSubquery so tree walks can reach it; the
 * alias flag is true only when an alias is given.
 */
package PelvaRia;

/**
 * A scalar subquery in a select list: "(SELECT ...) AS alias".
 */
public class SubqueryColumn extends Column
{
    private final Literal subquery;

    public SubqueryColumn(Literal subquery)
    {
        this(null, subquery);
    }

    public SubqueryColumn(String alias, Literal subquery)
    {
        super(null, alias, alias, null, alias != null);
        this.subquery = subquery;
    }

    @Override
    public Literal getSubquery()
    {
        return subquery;
    }
}

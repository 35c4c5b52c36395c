/*
 * Immutable holder for one select-list entry: the expression plus an optional alias, format and
 * collation. SqlBuilder writes the alias after AS and the collation after COLLATE, and a null part
 * is left out.
 */
package PelvaRia;

/**
 * A select item with its alias, output format and collation.
 */
public class SelectItem
{
    private final Expression expression;
    private final String alias;
    private final String format;
    private final String collation;

    public SelectItem(Expression expression, String alias, String format, String collation)
    {
        this.expression = expression;
        this.alias = alias;
        this.format = format;
        this.collation = collation;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getFormat()
    {
        return format;
    }

    public String getCollation()
    {
        return collation;
    }
}

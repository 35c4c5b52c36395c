/*
 * Adds setters for HAVING and GROUP BY to a single query, and reads its join count, WITH clause
 * and numeric row limit.
 */
package PelvaRia;

/**
 * A "SELECT ... FROM ... WHERE ... GROUP BY ... HAVING ..." query as the parser builds it.
 */
public class QuerySpecification extends QueryStatement
{
    public void setHaving(Condition having)
    {
        this.having = having;
    }

    /**
     * The grouping option is stored together with the list, so a new GROUP BY always replaces
     * both.
     */
    public void setGroupBy(ExpressionList<Expression> groupBy, String groupingOption)
    {
        this.groupBy = groupBy;
        this.groupingOption = groupingOption;
    }

    public int getJoinCount()
    {
        return getJoins().size();
    }

    /** The common table expressions of a WITH clause (subquery tables named by alias), or null. */
    public ExpressionList<TableReference> getWithClause()
    {
        return withClause;
    }

    /** The TOP or LIMIT row count when it is a number, else -1. */
    public int getRowLimit()
    {
        // Only a literal number counts. intValue drops any fraction, so a literal 10.7 gives 10; a
        // parameter or expression gives -1.
        if (limit instanceof Literal && ((Literal) limit).getValue() instanceof Number)
            return ((Number) ((Literal) limit).getValue()).intValue();
        return -1;
    }
}

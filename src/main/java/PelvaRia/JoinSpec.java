/*
 * Immutable description of one join. The joined table may carry a JoinSpec of its own, so joins
 * form a chain that ExpressionRewriter walks and rebuilds. All fields are stored exactly as given.
 */
package PelvaRia;

/**
 * A join to the next table: "type JOIN [LATERAL] table ON condition | USING (columns)".
 */
public class JoinSpec
{
    private final String joinType;
    /**
     * May have a join of its own, which continues the chain.
     */
    private final TableReference table;
    private final Condition condition;
    private final ExpressionList<Column> using;
    private final boolean lateral;

    /**
     * @param joinType
     *            INNER, LEFT, RIGHT, FULL or CROSS
     */
    public JoinSpec(String joinType, TableReference table, Condition condition, ExpressionList<Column> using, boolean lateral)
    {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
        this.using = using;
        this.lateral = lateral;
    }

    public String getJoinType()
    {
        return joinType;
    }

    public TableReference getTable()
    {
        return table;
    }

    public Condition getCondition()
    {
        return condition;
    }

    public ExpressionList<Column> getUsing()
    {
        return using;
    }

    public boolean isLateral()
    {
        return lateral;
    }
}

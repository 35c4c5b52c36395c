/*
 * Walks an expression through the SqlTreeRewriter traversal, swapping in mapped replacements and
 * binding column references to a TableBinding. It also offers static helpers that combine
 * conditions and extend or edit join chains. A join chain is a TableReference whose JoinSpec holds
 * the next table, and that table may carry the next join. appendJoin and replaceJoin recurse down
 * this chain and rebuild each level they pass through with withJoin.
 */
package PelvaRia;

import java.util.Map;

/**
 * Rewrites expressions against a table binding, and edits the join chains of FROM clauses.
 */
final class ExpressionRewriter extends SqlTreeRewriter
{
    private final Map<Expression, Expression> replacements;
    private final TableBinding binding;

    private ExpressionRewriter(Map<Expression, Expression> replacements, TableBinding binding)
    {
        this.replacements = replacements;
        this.binding = binding;
    }

    /**
     * The expression with the given replacements (may be null) made and its column references
     * bound through the binding (may be null). Nested subqueries are left as they are. Returns the
     * same object when nothing changes.
     */
    static Expression rewrite(Expression expression, Map<Expression, Expression> replacements, TableBinding binding) throws Exception
    {
        return expression == null ? null : new ExpressionRewriter(replacements, binding).rewriteExpression(expression);
    }

    /** "a AND b"; a missing or always-true side gives the other side. */
    static Expression and(Expression a, Expression b)
    {
        // Example: and(null, c) and and(TrueCondition, c) both return c, and two nulls return
        // null. Only two real conditions build a new AND node.
        if (a == null || a instanceof TrueCondition)
            return b;
        if (b == null || b instanceof TrueCondition)
            return a;
        return new BinaryExpression(a, "AND", b);
    }

    /** A copy of the table whose join chain ends with one more join. */
    static TableReference appendJoin(TableReference t, TableReference table, String joinType, boolean lateral,
            ExpressionList<Column> using, Condition on)
    {
        JoinSpec join = t.getJoin();
        if (join == null)
            return t.withJoin(new JoinSpec(joinType, table, on, using, lateral));
        // Recursing into the joined table puts the new join after the last one. For A JOIN B, B
        // gains the new join, and A's spec is rebuilt around it with A's own type, condition,
        // USING list and LATERAL flag.
        return t.withJoin(new JoinSpec(join.getJoinType(), appendJoin(join.getTable(), table, joinType, lateral, using, on),
                join.getCondition(), join.getUsing(), join.isLateral()));
    }

    /**
     * A copy of the chain with one join replaced: the join itself, or one that joins the same table
     * on the same condition.
     */
    static TableReference replaceJoin(TableReference t, JoinSpec original, JoinSpec replacement)
    {
        JoinSpec join = t.getJoin();
        if (join == null)
            return t;
        // Matching is by identity, not equality. The replacement's own table becomes the rest of
        // the chain, so joins after the matched one survive only if that table still carries them.
        if (join == original || (join.getTable() == original.getTable() && join.getCondition() == original.getCondition()))
            return t.withJoin(replacement);
        TableReference rest = replaceJoin(join.getTable(), original, replacement);
        // When nothing below matched, the same object comes back, and this level returns t instead
        // of rebuilding it.
        if (rest == join.getTable())
            return t;
        return t.withJoin(new JoinSpec(join.getJoinType(), rest, join.getCondition(), join.getUsing(), join.isLateral()));
    }

    @Override
    protected boolean rewriteStatement(SqlStatement statement)
    {
        return false;
    }

    @Override
    protected Expression rewriteExpression(Expression expr) throws Exception
    {
        // A replaced expression is returned as it is. Its parts are not visited, so the binding is
        // not applied inside it.
        if (replacements != null && replacements.containsKey(expr))
            return replacements.get(expr);
        return super.rewriteExpression(expr);
    }

    @Override
    protected Column rewriteColumn(Column column) throws Exception
    {
        // Only ColumnReference columns go to the binding. Other columns, such as function calls,
        // are rewritten by the base traversal.
        if (binding != null && column instanceof ColumnReference)
            return binding.bind((ColumnReference) column);
        return super.rewriteColumn(column);
    }
}

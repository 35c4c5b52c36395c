/*
 * Generic walk over SELECT statements: rewriteStatement visits WITH subqueries and union sides,
 * then the select's own columns, select list, FROM chain, WHERE, GROUP BY, HAVING, ORDER BY, limit
 * and offset. Every part goes through rewriteExpression, rewriteColumn and rewriteCondition, which
 * call each other and call back into rewriteStatement for nested queries. Overrides replace or
 * observe nodes, reading clause and tableScope to learn where they are. Null parts pass through,
 * since every type test fails on null.
 */
package PelvaRia;

/**
 * Walks a statement and rebuilds its parts through overridable rewrite methods. A part is replaced
 * only when a rewrite returns another object, so unchanged parts keep their identity. Statements
 * are rewritten in place.
 */
public class SqlTreeRewriter
{
    /** The clause being rewritten. */
    protected ClauseKind clause;

    /** The tables of the FROM clause being rewritten. */
    protected TableBinding tableScope;

    /**
     * Load statements held here are not rewritten, since rewriteStatement handles only queries.
     */
    public void rewrite(QueryHolder query) throws Exception
    {
        rewriteStatement(query.getStatement());
    }

    /** Rewrites a statement: queries in place, a load statement into a new one. */
    public SqlStatement rewrite(SqlStatement statement) throws Exception
    {
        // rewriteLoad may return a new statement, so callers must keep the returned value.
        if (statement instanceof LoadStatement)
            return rewriteLoad((LoadStatement) statement);
        rewriteStatement(statement);
        return statement;
    }

    /** Rewrites the parts of a query in place; false when there is no query to rewrite. */
    protected boolean rewriteStatement(SqlStatement statement) throws Exception
    {
        // Null and non-query statements stop here, so callers can pass literal and column
        // subqueries without checking them.
        if (!(statement instanceof SelectStatement))
            return false;
        SelectStatement s = (SelectStatement) statement;
        // Saved so a nested statement cannot leave its clause and scope behind; the finally block
        // restores them even when a rewrite throws.
        ClauseKind outerClause = clause;
        TableBinding outerScope = tableScope;
        try
        {
            if (s.withClause != null)
            {
                for (TableReference t : s.withClause)
                    rewriteStatement(t.getSubquery());
            }
            if (s instanceof UnionStatement)
            {
                rewriteStatement(((UnionStatement) s).getLeft());
                rewriteStatement(((UnionStatement) s).getRight());
            }
            // Built from the FROM chain before rewriteTables runs, so column rewrites resolve
            // qualifiers against the original tables; null when there is no FROM.
            tableScope = s.table == null ? null : new TableBinding(s.table);
            clause = ClauseKind.COLUMNS;
            for (int i = 0; i < s.columns.size(); i++)
                s.columns.set(i, rewriteColumn(s.columns.get(i)));
            for (int i = 0; i < s.selectList.size(); i++)
            {
                SelectItem item = s.selectList.get(i);
                Expression e = rewriteExpression(item.getExpression());
                // Alias, format and collation are carried over to the new item.
                if (e != item.getExpression())
                    s.selectList.set(i, new SelectItem(e, item.getAlias(), item.getFormat(), item.getCollation()));
            }
            clause = ClauseKind.FROM;
            if (s.table != null)
                s.setTable(rewriteTables(s.table));
            clause = ClauseKind.WHERE;
            s.where = rewriteCondition(s.where);
            clause = ClauseKind.GROUP_BY;
            for (int i = 0; i < s.groupBy.size(); i++)
                s.groupBy.set(i, rewriteExpression(s.groupBy.get(i)));
            clause = ClauseKind.HAVING;
            s.having = rewriteCondition(s.having);
            clause = ClauseKind.ORDER_BY;
            for (int i = 0; i < s.orderBy.size(); i++)
            {
                SelectStatement.SortKey key = s.orderBy.get(i);
                Expression e = rewriteExpression(key.getExpression());
                if (e != key.getExpression())
                    s.orderBy.set(i, new SelectStatement.SortKey(e, key.isDescending()));
            }
            // Limit and offset are rewritten with clause still set to ORDER_BY.
            s.limit = rewriteExpression(s.limit);
            s.offset = rewriteExpression(s.offset);
        }
        finally
        {
            clause = outerClause;
            tableScope = outerScope;
        }
        return true;
    }

    /**
     * Rewrites the subqueries, function arguments and join conditions of a FROM clause. Its
     * tables are not passed to rewriteTable, which rewrites the tables that qualify columns.
     */
    private TableReference rewriteTables(TableReference t) throws Exception
    {
        // Subqueries and function arguments change in place, so they alone never cause t to be
        // copied.
        rewriteParts(t);
        JoinSpec join = t.getJoin();
        if (join == null)
            return t;
        // The condition rewritten here is the one on t's join, which attaches the next table. If
        // the next table or that condition changed, t is copied with a new JoinSpec that keeps the
        // type, USING list and lateral flag. So every table before a change is copied: in a JOIN b
        // JOIN c, a new b-to-c condition copies b and then a.
        TableReference next = rewriteTables(join.getTable());
        Condition on = rewriteCondition(join.getCondition());
        if (next == join.getTable() && on == join.getCondition())
            return t;
        return t.withJoin(new JoinSpec(join.getJoinType(), next, on, join.getUsing(), join.isLateral()));
    }

    private void rewriteParts(TableReference table) throws Exception
    {
        if (table.getSubquery() != null)
            rewriteStatement(table.getSubquery());
        if (table.getColumnList() != null)
            rewriteSource(table.getColumnList());
    }

    /**
     * Returns the same object; an override may return another, which rewriteLoad then puts into a
     * new LoadStatement.
     */
    protected ObjectStorageConfig rewriteTable(ObjectStorageConfig table) throws Exception
    {
        rewriteParts(table);
        return table;
    }

    /** Rewrites the arguments of a table function in place. */
    protected TableReference.Arguments rewriteSource(TableReference.Arguments source) throws Exception
    {
        ExpressionList<Expression> items = source.getItems();
        for (int i = 0; i < items.size(); i++)
            items.set(i, rewriteExpression(items.get(i)));
        return source;
    }

    protected LoadStatement rewriteLoad(LoadStatement load) throws Exception
    {
        ObjectStorageConfig table = rewriteTable(load.getTable());
        ExpressionList<Column> columns = load.getColumns();
        boolean changed = table != load.getTable();
        // A null column list stays null. Otherwise a new list is built each time, but it is
        // discarded and the original load returned when neither the table nor any column changed.
        if (columns != null)
        {
            columns = new ExpressionList<Column>();
            for (Column column : load.getColumns())
            {
                Column rewritten = rewriteColumn(column);
                changed |= rewritten != column;
                columns.add(rewritten);
            }
        }
        return changed ? new LoadStatement(load.getMode(), table, load.getSchema(), load.getOptions(), columns) : load;
    }

    protected Expression rewriteExpression(Expression expr) throws Exception
    {
        if (expr instanceof Column)
            return rewriteColumn((Column) expr);
        if (expr instanceof Condition)
            return rewriteCondition((Condition) expr);
        // A literal's statement is rewritten in place and the literal itself returned; when that
        // statement is null or not a query, nothing happens.
        if (expr instanceof Literal)
            rewriteStatement(((Literal) expr).getStatement());
        if (expr instanceof ExpressionArray)
        {
            Expression[] items = ((ExpressionArray) expr).getItems();
            Expression[] rewritten = new Expression[items.length];
            boolean changed = false;
            for (int i = 0; i < items.length; i++)
            {
                rewritten[i] = rewriteExpression(items[i]);
                changed |= rewritten[i] != items[i];
            }
            // For three items where only the second changes, the new array shares the first and
            // third.
            return changed ? new ExpressionArray(rewritten) : expr;
        }
        return expr;
    }

    protected Column rewriteColumn(Column column) throws Exception
    {
        if (column instanceof FunctionCall)
        {
            ExpressionList<Expression> arguments = new ExpressionList<Expression>();
            boolean changed = false;
            for (Expression argument : ((FunctionCall) column).getArguments())
            {
                Expression rewritten = rewriteExpression(argument);
                changed |= rewritten != argument;
                arguments.add(rewritten);
            }
            // The new argument list goes into a clone only when an argument changed; otherwise it
            // is dropped and the call returned.
            if (changed)
            {
                FunctionCall copy = (FunctionCall) column.clone();
                copy.arguments = arguments;
                return copy;
            }
        }
        else if (column instanceof Wrapper)
        {
            Expression inner = rewriteExpression(((Wrapper) column).getInner());
            if (inner != ((Wrapper) column).getInner())
            {
                Wrapper copy = new Wrapper(inner, column.alias);
                // The original hasAlias flag is reapplied so the copy keeps whether the alias was
                // written.
                copy.setAlias(column.alias, column.hasAlias());
                return copy;
            }
        }
        else if (column instanceof SubqueryColumn)
        {
            rewriteStatement(column.getSubquery().getStatement());
        }
        else if (column.getValue() != null)
        {
            // Other columns with a value are cloned only when the value changed; columns without
            // one are returned as they are.
            Expression value = rewriteExpression(column.getValue());
            if (value != column.getValue())
            {
                Column copy = (Column) column.clone();
                copy.value = value;
                return copy;
            }
        }
        return column;
    }

    protected Condition rewriteCondition(Condition condition) throws Exception
    {
        // Comparisons keep their operator and modifier, and binary expressions their operator;
        // other conditions and null come back unchanged.
        if (condition instanceof Comparison)
        {
            Comparison c = (Comparison) condition;
            Expression left = rewriteExpression(c.getLeft());
            Expression right = rewriteExpression(c.getRight());
            if (left != c.getLeft() || right != c.getRight())
                return new Comparison(left, c.getOperator(), c.getModifier(), right);
        }
        else if (condition instanceof BinaryExpression)
        {
            BinaryExpression b = (BinaryExpression) condition;
            Expression left = rewriteExpression(b.getLeft());
            Expression right = rewriteExpression(b.getRight());
            if (left != b.getLeft() || right != b.getRight())
                return new BinaryExpression(left, b.getOperator(), right);
        }
        else if (condition instanceof UnaryExpression)
        {
            Expression operand = rewriteExpression(((UnaryExpression) condition).getOperand());
            if (operand != ((UnaryExpression) condition).getOperand())
                return new UnaryExpression(operand);
        }
        return condition;
    }
}

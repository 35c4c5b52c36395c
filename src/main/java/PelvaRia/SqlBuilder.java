/*
 * Writes a query tree into a StringBuilder by recursive descent. query writes the clauses in SQL
 * order and hands tables, columns and expressions to helpers that append to the same buffer. The
 * dialect supplies quoting for identifiers and strings and the text of OFFSET and LIMIT, while the
 * ParameterFormat decides line breaks, TOP, identifier quoting and how placeholders appear.
 * Parentheses come from precedence ranks, so only those needed to keep the tree's shape are
 * written. The builder accumulates: getSql returns everything appended so far, so each statement
 * needs a new builder.
 */
package PelvaRia;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Writes syntax trees as SQL text in a dialect. Identifiers that are plain words are written bare,
 * others quoted by the dialect; a table named by a cos:// location is written as the location.
 */
public class SqlBuilder
{
    /**
     * Identifiers that match this pattern and are not reserved are written unquoted.
     */
    private static final Pattern PLAIN_WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final SqlDialect dialect;
    private final StringBuilder sql = new StringBuilder();
    /**
     * Default parameter format, used until setFormat replaces it; it must be set before append for
     * it to take effect.
     */
    private ParameterFormat format = new ParameterFormat("%s", "@{0}", false, false, false, false, false);

    public SqlBuilder(SqlDialect dialect)
    {
        this.dialect = dialect;
    }

    public void setFormat(ParameterFormat format)
    {
        this.format = format;
    }

    public SqlBuilder append(SqlStatement statement)
    {
        // Only SelectStatement and its subclasses, such as UnionStatement, can be written;
        // anything else throws.
        if (!(statement instanceof SelectStatement))
            throw new IllegalArgumentException("Only queries can be written: " + statement.getClass().getSimpleName());
        query((SelectStatement) statement);
        return this;
    }

    public SqlBuilder append(Expression expression)
    {
        expression(expression);
        return this;
    }

    public String getSql()
    {
        return sql.toString();
    }

    private void clause(String keyword)
    {
        // With lineBreaks each clause starts on a new line; otherwise it is preceded by a space.
        sql.append(format.lineBreaks ? "\n" : " ").append(keyword).append(' ');
    }

    private void query(SelectStatement s)
    {
        if (s.withClause != null)
        {
            sql.append("WITH ");
            // Each entry is written as alias AS (subquery), with entries separated by commas.
            for (int i = 0; i < s.withClause.size(); i++)
            {
                TableReference t = s.withClause.get(i);
                sql.append(i > 0 ? ", " : "");
                identifier(t.getAlias());
                sql.append(" AS (");
                query(t.getSubquery());
                sql.append(')');
            }
            sql.append(format.lineBreaks ? "\n" : " ");
        }
        // TOP replaces the trailing limit only for a single SELECT when the format asks for it; a
        // union never gets TOP and keeps the limit at the end.
        boolean top = format.useTop && s.limit != null && !(s instanceof UnionStatement);
        if (s instanceof UnionStatement)
        {
            UnionStatement union = (UnionStatement) s;
            operand(union.getLeft(), false);
            clause(union.isAll() ? "UNION ALL" : "UNION");
            operand(union.getRight(), true);
        }
        else
        {
            sql.append("SELECT ");
            if (s.distinct)
                sql.append("DISTINCT ");
            if (top)
            {
                sql.append("TOP ");
                expression(s.limit);
                sql.append(' ');
            }
            // items counts across both lists, so the comma logic treats columns and selectList as
            // one list.
            int items = 0;
            for (Column column : s.columns)
            {
                sql.append(items++ > 0 ? ", " : "");
                expression(column);
                if (column.hasAlias())
                    alias(column.getAlias());
            }
            for (SelectItem item : s.selectList)
            {
                sql.append(items++ > 0 ? ", " : "");
                expression(item.getExpression());
                if (item.getAlias() != null)
                    alias(item.getAlias());
                if (item.getCollation() != null)
                    sql.append(" COLLATE ").append(item.getCollation());
            }
            if (s.table != null)
            {
                clause("FROM");
                tables(s.table);
            }
            if (s.where != null)
            {
                clause("WHERE");
                expression(s.where);
            }
            if (!s.groupBy.isEmpty())
            {
                clause("GROUP BY");
                // Example: grouping option ROLLUP with keys a and b gives GROUP BY ROLLUP (a, b).
                if (s.groupingOption != null)
                    sql.append(s.groupingOption).append(" (");
                list(s.groupBy);
                if (s.groupingOption != null)
                    sql.append(')');
            }
            if (s.having != null)
            {
                clause("HAVING");
                expression(s.having);
            }
        }
        // ORDER BY and the row limits are written for unions too, after the right operand.
        if (!s.orderBy.isEmpty())
        {
            clause("ORDER BY");
            for (int i = 0; i < s.orderBy.size(); i++)
            {
                sql.append(i > 0 ? ", " : "");
                expression(s.orderBy.get(i).getExpression());
                if (s.orderBy.get(i).isDescending())
                    sql.append(" DESC");
            }
        }
        // Example: with limit 10 and offset 5, a dialect with FETCH_FIRST gets its OFFSET text and
        // then its LIMIT text; other dialects get LIMIT then OFFSET. When TOP was used, only the
        // offset is written here.
        boolean fetchFirst = (dialect.getFlags() & DialectType.FETCH_FIRST) != 0;
        if (s.offset != null && fetchFirst)
            rowLimit(SqlToken.Kind.OFFSET, s.offset);
        if (s.limit != null && !top)
            rowLimit(SqlToken.Kind.LIMIT, s.limit);
        if (s.offset != null && !fetchFirst)
            rowLimit(SqlToken.Kind.OFFSET, s.offset);
    }

    private void rowLimit(SqlToken.Kind kind, Expression rows)
    {
        // The dialect renders the whole row-limit clause from the token kind and the expression's
        // text.
        sql.append(format.lineBreaks ? "\n" : " ").append(render(new SqlToken(kind, text(rows))));
    }

    private String text(Expression e)
    {
        // A separate builder with the same dialect and format renders the expression on its own,
        // so its text can be passed into the token.
        SqlBuilder builder = new SqlBuilder(dialect);
        builder.format = format;
        return builder.append(e).getSql();
    }

    /** A side of a union; in parentheses when it has its own ORDER BY or row limit. */
    private void operand(SelectStatement s, boolean right)
    {
        // The right side is also parenthesized when it is a union, so A UNION (B UNION C) keeps
        // its grouping. A union on the left is written bare because unions are read left to right.
        boolean parenthesize = !s.orderBy.isEmpty() || s.limit != null || s.offset != null || s.withClause != null
                || (right && s instanceof UnionStatement);
        sql.append(parenthesize ? "(" : "");
        query(s);
        sql.append(parenthesize ? ")" : "");
    }

    private void tables(TableReference t)
    {
        table(t);
        // Each join's table carries the next join, so the chain is walked the same way as in
        // SelectStatement.getJoins.
        for (JoinSpec join = t.getJoin(); join != null; join = join.getTable().getJoin())
        {
            sql.append(' ').append(join.getJoinType()).append(" JOIN ");
            if (join.isLateral())
                sql.append("LATERAL ");
            table(join.getTable());
            // An ON condition takes precedence over USING; a join with neither gets no condition.
            if (join.getCondition() != null)
            {
                sql.append(" ON ");
                expression(join.getCondition());
            }
            else if (join.getUsing() != null)
            {
                sql.append(" USING (");
                list(join.getUsing());
                sql.append(')');
            }
        }
    }

    private void table(TableReference t)
    {
        if (t.getSubquery() != null)
        {
            sql.append('(');
            query(t.getSubquery());
            sql.append(')');
        }
        else if (t.getTableFunction() != null)
        {
            sql.append(t.getTableFunction()).append('(');
            list(t.getColumnList().getItems());
            sql.append(')');
        }
        else if (t.getName().startsWith("cos://"))
        {
            sql.append(t.getName());
        }
        else
        {
            qualifiedName(t);
        }
        if (t.getAlias() != null)
        {
            sql.append(' ');
            identifier(t.getAlias());
        }
    }

    private void qualifiedName(TableReference t)
    {
        // Catalog and schema are each written only when present.
        if (t.getCatalog() != null)
        {
            identifier(t.getCatalog());
            sql.append('.');
        }
        if (t.getSchema() != null)
        {
            identifier(t.getSchema());
            sql.append('.');
        }
        identifier(t.getName());
    }

    private void list(List<? extends Expression> items)
    {
        for (int i = 0; i < items.size(); i++)
        {
            sql.append(i > 0 ? ", " : "");
            expression(items.get(i));
        }
    }

    private void alias(String alias)
    {
        sql.append(" AS ");
        identifier(alias);
    }

    private void identifier(String name)
    {
        // Example: "orders" is written bare, while "my col" or a word SqlParser reports as
        // reserved is rendered by the dialect as a quoted identifier; quoteAllIdentifiers quotes
        // every name.
        if (!format.quoteAllIdentifiers && PLAIN_WORD.matcher(name).matches() && !SqlParser.isReserved(name))
            sql.append(name);
        else
            sql.append(render(new SqlToken(SqlToken.Kind.IDENTIFIER, name)));
    }

    private String render(SqlToken token)
    {
        try
        {
            // Dialect failures are rethrown unchecked, so the builder methods need no throws
            // clause.
            return dialect.render(token);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Binding strength of an expression, to put parentheses where the tree needs them. */
    private static int precedence(Expression e)
    {
        if (e instanceof Wrapper)
            return precedence(((Wrapper) e).getInner());
        if (e instanceof BinaryExpression)
        {
            String op = ((BinaryExpression) e).getOperator();
            // Ranks are: OR 1, AND 2, NOT 3, comparison 4, other binary operators 5, *, / and % 6,
            // and everything else 7.
            return op == "OR" ? 1 : op == "AND" ? 2 : op == "*" || op == "/" || op == "%" ? 6 : 5;
        }
        if (e instanceof UnaryExpression)
            return 3;
        if (e instanceof Comparison)
            return 4;
        // Leaves such as columns and literals never need parentheses.
        return 7;
    }

    private void operand(Expression e, boolean parenthesize)
    {
        sql.append(parenthesize ? "(" : "");
        expression(e);
        sql.append(parenthesize ? ")" : "");
    }

    private void expression(Expression e)
    {
        if (e instanceof Column)
        {
            column((Column) e);
        }
        else if (e instanceof Literal)
        {
            literal((Literal) e);
        }
        else if (e instanceof Placeholder)
        {
            placeholder((Placeholder) e);
        }
        else if (e instanceof ExpressionArray)
        {
            sql.append('(');
            list(java.util.Arrays.asList(((ExpressionArray) e).getItems()));
            sql.append(')');
        }
        else if (e instanceof BinaryExpression)
        {
            BinaryExpression b = (BinaryExpression) e;
            int p = precedence(b);
            int right = precedence(b.getRight());
            // Only a right side using the same operator, and one from this list, can drop its
            // parentheses.
            boolean associative = "AND OR + * ||".contains(b.getOperator()) && b.getRight() instanceof BinaryExpression
                    && ((BinaryExpression) b.getRight()).getOperator() == b.getOperator();
            // A left side is parenthesized only when it binds more loosely, since operators are
            // read left to right. Example: (a + b) * c keeps its parentheses because 5 < 6.
            operand(b.getLeft(), precedence(b.getLeft()) < p);
            sql.append(' ').append(b.getOperator()).append(' ');
            // A right side of equal rank keeps its parentheses unless the operator is associative:
            // a - (b - c) stays as written, while a AND (b AND c) becomes a AND b AND c.
            operand(b.getRight(), right < p || (right == p && !associative));
        }
        else if (e instanceof Comparison)
        {
            comparison((Comparison) e);
        }
        else if (e instanceof UnaryExpression)
        {
            sql.append("NOT ");
            Expression operand = ((UnaryExpression) e).getOperand();
            // Only AND, OR and NOT operands are parenthesized, so NOT a = b is written without
            // them.
            operand(operand, precedence(operand) < 4);
        }
        else if (e instanceof TrueCondition)
        {
            // An always-true condition is written as 1 = 1.
            sql.append("1 = 1");
        }
    }

    private void comparison(Comparison c)
    {
        String op = c.getOperator();
        boolean not = "NOT".equalsIgnoreCase(c.getModifier());
        // A comparison without a left side starts with its operator.
        if (c.getLeft() != null)
        {
            // Operands of rank 4 or less, that is comparisons and boolean expressions, are
            // parenthesized; arithmetic is written bare.
            operand(c.getLeft(), precedence(c.getLeft()) <= 4);
            sql.append(' ');
        }
        // IS takes NOT between IS and the right side, and that side is written without
        // parentheses.
        if (op == "IS")
        {
            sql.append(not ? "IS NOT " : "IS ");
            expression(c.getRight());
            return;
        }
        // A NOT modifier is written before the operator; any other modifier comes after it.
        sql.append(not ? "NOT " : "").append(op).append(' ');
        if (c.getModifier() != null && !not)
            sql.append(c.getModifier()).append(' ');
        if (op == "BETWEEN")
        {
            // The right side of BETWEEN must be an ExpressionArray whose first two items are the
            // bounds.
            Expression[] bounds = ((ExpressionArray) c.getRight()).getItems();
            operand(bounds[0], precedence(bounds[0]) <= 4);
            sql.append(" AND ");
            operand(bounds[1], precedence(bounds[1]) <= 4);
        }
        else
        {
            operand(c.getRight(), precedence(c.getRight()) <= 4);
        }
    }

    private void column(Column c)
    {
        // A wrapped column is written as its inner expression.
        if (c instanceof Wrapper)
        {
            expression(((Wrapper) c).getInner());
            return;
        }
        if (c instanceof SubqueryColumn)
        {
            // A subquery column is written through literal, which puts its statement in
            // parentheses.
            literal(c.getSubquery());
            return;
        }
        // The table qualifier comes first for every kind of column, which gives t.* for a
        // wildcard.
        if (c.getTable() != null)
        {
            qualifiedName(c.getTable());
            sql.append('.');
        }
        if (c instanceof WildcardColumn)
        {
            sql.append('*');
        }
        else if (c instanceof FunctionCall)
        {
            FunctionCall f = (FunctionCall) c;
            sql.append(f.getName()).append('(');
            // Modifiers come before the first argument; the window spec is written verbatim inside
            // OVER ( ).
            if (f.getModifiers() != null)
                sql.append(f.getModifiers()).append(' ');
            list(f.getArguments());
            sql.append(')');
            if (f.getWindowSpec() != null)
                sql.append(" OVER (").append(f.getWindowSpec()).append(')');
        }
        else if (c.getName().startsWith("cos://"))
        {
            sql.append(c.getName());
        }
        else
        {
            identifier(c.getName());
        }
    }

    private void literal(Literal literal)
    {
        Object value = literal.getValue();
        // A literal that carries a statement is a subquery written through append, which throws
        // for anything but a query.
        if (literal.getStatement() != null)
        {
            sql.append('(');
            append(literal.getStatement());
            sql.append(')');
        }
        else
        {
            sql.append(valueText(value, null));
        }
    }

    /** A value as a SQL literal; kind says how to write a value given as text. */
    private String valueText(Object value, ValueKind kind)
    {
        // Order matters: kind can force NULL, boolean or number even when the value is text.
        if (value == null || kind == ValueKind.NULL)
            return "NULL";
        // Example: text "TRUE" with kind BOOLEAN gives TRUE, since parseBoolean ignores case; any
        // other text gives FALSE.
        if (value instanceof Boolean || kind == ValueKind.BOOLEAN)
            return Boolean.parseBoolean(value.toString()) ? "TRUE" : "FALSE";
        // toPlainString avoids exponent form, so a value of 1E+3 is written as 1000.
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString();
        if (value instanceof Number || kind == ValueKind.NUMBER)
            return value.toString();
        // Anything else is written as a string literal quoted by the dialect.
        return render(new SqlToken(SqlToken.Kind.STRING, value.toString()));
    }

    private void placeholder(Placeholder p)
    {
        // With inlineValues, bound values are inlined through valueFormat. Otherwise a named
        // placeholder is written by its name, and a positional one by its index or as a bare ?.
        if (format.inlineValues && !p.isUnbound())
            sql.append(String.format(format.valueFormat, valueText(p.getValue(), p.getKind())));
        else if (p.isNamed())
            sql.append(format.formatName(p.getName()));
        else if (format.numberedParameters)
            sql.append(format.formatName(p.getIndex()));
        else
            sql.append('?');
    }
}

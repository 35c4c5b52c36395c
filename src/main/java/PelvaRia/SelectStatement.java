/*
 * Holds the clauses of a query in package-visible fields, which SqlBuilder reads directly when it
 * writes the query. The FROM clause is one ObjectStorageConfig whose join chain carries the other
 * tables, so getJoins, setFirstTable and the builder all walk that chain instead of keeping a
 * list. Clones get their own clause lists but share the expressions and tables. Changing a list on
 * a copy therefore leaves the original alone, while a change to a shared expression shows in both.
 */
package PelvaRia;

/**
 * A query: a single SELECT (QuerySpecification) or a UNION. The clauses of a single SELECT are
 * held here; a union uses ORDER BY, LIMIT and OFFSET only. The FROM clause is a table with its
 * chain of joins (table.getJoin().getTable().getJoin()...).
 */
public abstract class SelectStatement extends SqlStatement implements Cloneable
{
    /** An ORDER BY item. */
    public static class SortKey
    {
        private final Expression expression;
        private final boolean descending;

        public SortKey(Expression expression, boolean descending)
        {
            this.expression = expression;
            this.descending = descending;
        }

        public Expression getExpression()
        {
            return expression;
        }

        public boolean isDescending()
        {
            return descending;
        }
    }

    /**
     * Both columns and selectList are written into the SELECT list, columns first.
     */
    ExpressionList<Column> columns = new ExpressionList<Column>();
    ExpressionList<SelectItem> selectList = new ExpressionList<SelectItem>();
    /**
     * Head of the FROM chain; null means there is no FROM clause.
     */
    ObjectStorageConfig table;
    Condition where;
    ExpressionList<Expression> groupBy = new ExpressionList<Expression>();
    /**
     * Null means a plain GROUP BY list.
     */
    String groupingOption;
    Condition having;
    ExpressionList<SortKey> orderBy = new ExpressionList<SortKey>();
    /**
     * When the format uses TOP, SqlBuilder writes the limit after SELECT instead of at the end.
     */
    Expression limit;
    Expression offset;
    boolean distinct;
    /**
     * Null means there is no WITH clause, unlike the other lists, which start empty.
     */
    ExpressionList<TableReference> withClause;

    /** Calls the visitor, which normalizes the subqueries of this statement. */
    public void accept(SubqueryVisitor visitor) throws Exception
    {
        visitor.visit(this);
    }

    public ExpressionList<Column> getColumns()
    {
        return columns;
    }

    public void setColumns(ExpressionList<Column> columns)
    {
        this.columns = columns;
    }

    /** Select items kept apart from the columns, with their format and collation. */
    public ExpressionList<SelectItem> getSelectList()
    {
        return selectList;
    }

    public void setSelectList(ExpressionList<SelectItem> selectList)
    {
        this.selectList = selectList;
    }

    public ObjectStorageConfig getTable()
    {
        return table;
    }

    /** Replaces the FROM clause: the table and the joins it carries. */
    public void setTable(TableReference table)
    {
        // The reference is converted with toConfig, so the stored head may not be the object
        // passed in; null clears the FROM clause.
        this.table = table == null ? null : table.toConfig();
    }

    public Condition getWhere()
    {
        return where;
    }

    public void setWhere(Condition where)
    {
        this.where = where;
    }

    public Condition getHaving()
    {
        return having;
    }

    public ExpressionList<Expression> getGroupBy()
    {
        return groupBy;
    }

    /** ROLLUP or CUBE when the GROUP BY list is written inside one, else null. */
    public String getGroupingOption()
    {
        return groupingOption;
    }

    public ExpressionList<SortKey> getOrderBy()
    {
        return orderBy;
    }

    public Expression getLimit()
    {
        return limit;
    }

    public void setLimit(Expression limit)
    {
        this.limit = limit;
    }

    public Expression getOffset()
    {
        return offset;
    }

    public void setOffset(Expression offset)
    {
        this.offset = offset;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    /** The joins of the FROM clause in order. */
    public ExpressionList<JoinSpec> getJoins()
    {
        ExpressionList<JoinSpec> joins = new ExpressionList<JoinSpec>();
        // Each join's table holds the next join, so the loop stops at the first table without one.
        // With no FROM clause the list is empty.
        for (JoinSpec join = table == null ? null : table.getJoin(); join != null; join = join.getTable().getJoin())
        {
            joins.add(join);
        }
        return joins;
    }

    /** True when a select-list column is or contains an aggregate call. */
    public boolean isAggregateQuery()
    {
        return SelectListUtils.containsAggregate(columns);
    }

    public boolean hasWildcard()
    {
        for (Column column : columns)
        {
            if (column instanceof WildcardColumn)
                return true;
        }
        return false;
    }

    @Override
    public ObjectStorageConfig getFirstTable()
    {
        return table;
    }

    @Override
    public void setFirstTable(ObjectStorageConfig first)
    {
        // The new first table takes over the existing join chain, so only the head of the FROM
        // clause changes.
        setTable(first.withJoin(table == null ? null : table.getJoin()));
    }

    /** A copy with its own clause lists; the expressions and tables are shared. */
    @Override
    public Object clone()
    {
        try
        {
            SelectStatement copy = (SelectStatement) super.clone();
            // super.clone copies field references only, so copyFrom is needed to give the copy
            // lists of its own.
            copy.copyFrom(this);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    void copyFrom(SelectStatement source)
    {
        columns = copy(source.columns);
        selectList = copy(source.selectList);
        table = source.table;
        where = source.where;
        groupBy = copy(source.groupBy);
        groupingOption = source.groupingOption;
        having = source.having;
        orderBy = copy(source.orderBy);
        limit = source.limit;
        offset = source.offset;
        distinct = source.distinct;
        // A null WITH clause stays null rather than becoming an empty list, because the builder
        // treats any non-null list as a WITH clause.
        withClause = source.withClause == null ? null : copy(source.withClause);
    }

    /**
     * Copies only the list; its items stay shared.
     */
    private static <T> ExpressionList<T> copy(ExpressionList<T> list)
    {
        ExpressionList<T> copy = new ExpressionList<T>();
        copy.addAll(list);
        return copy;
    }
}

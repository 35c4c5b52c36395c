package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites the query to make it into a single-level query specification that is easier to convert into an API call.
 */
final class QueryNormalizer extends BaseNormalizer
{
    public QueryNormalizer(BaseNormalizer parent, List<Exception> errors)
    {
        super(parent, errors);
    }

    /**
     * Recursively visits the AST and merges subqueries in the FROM clause into the enclosing query.
     */
    @Override
    public void normalize(SqlStatement s, NormalizeContext context) throws Exception
    {
        // Only SELECT statements are supported.
        if (!(s instanceof SelectStatement))
        {
            // Non-SELECT statements are returned unchanged and raise no error.
            return;
        }

        // A union reaches this point only as a SelectStatement. Each side is normalized on its
        // own, and the union itself is never flattened.
        if (s instanceof UnionStatement)
        {
            normalize(((UnionStatement) s).getLeft(), context);
            normalize(((UnionStatement) s).getRight(), context);

            return;
        }

        SelectStatement query = (SelectStatement) s;

        // The visitor runs over the statement before its FROM clause is rewritten below, so it
        // still sees the original subquery tables.
        query.accept(new SubqueryVisitor(this, errors, context));

        TableReference tRef = query.getTable();

        // A query without a FROM clause has nothing to merge and keeps all its clauses.
        if (null == tRef)
        {
            return;
        }
        
        // Nothing to transform
        if (tRef.getTableFunction() != null) {
            return;
        }

        // The state starts from the parent's own clauses and lists. rewriteSource changes it, and
        // the result is written back to the query only at the end. The cast assumes that every
        // non-union SelectStatement here is a QuerySpecification.
        NormalizationState state = NormalizationState.fromQuery((QuerySpecification) query);

        if (tRef.isSubquery())
        {
            // Unlike the joined subqueries handled below, a FROM subquery that cannot be merged is
            // not collected in errors. The exception goes to the caller.
            checkNormalizable(query, tRef.getSubquery());

            // checkNormalizable has already run, so the subquery still had no table when it was
            // checked.
            if (tRef.getSubquery().getTable() == null)
            {
                // A subquery without a FROM clause gets a placeholder table.
                tRef.getSubquery().setTable(new TableReference("NO_TABLE_QUERY_TABLE"));
            }

            // This merges the subquery's clauses into state and returns the table that takes its
            // place.
            TableReference rewritten = rewriteSource(state, tRef.getSubquery(), tRef.getAlias());

            if (tRef.hasJoin())
            {
                // The binding maps references to the subquery alias onto the subquery, so the join
                // conditions can be rewritten.
                TableBinding binding = new TableBinding(new TableReference(tRef.getSubquery(), tRef.getAlias()));

                // Carry the joins of the subquery table over to the rewritten source.
                tRef = ExpressionRewriter.appendJoin(rewritten, tRef.getJoin().getTable(), tRef.getJoin().getJoinType(), 
                    tRef.getJoin().isLateral(), tRef.getJoin().getUsing(), tRef.getJoin().getCondition());

                TableReference next = tRef;

                // Rebind the conditions of all joins to the rewritten source.
                while (next.hasJoin())
                {
                    JoinSpec join = next.getJoin();
                    // next follows the join objects of the chain as it was before replaceJoin, so
                    // each original join is visited once.
                    next = join.getTable();
                    
                    Condition newJoinOn = (Condition) ExpressionRewriter.rewrite(join.getCondition(), null, binding);
                    
                    tRef = ExpressionRewriter.replaceJoin(tRef, join, 
                        new JoinSpec(join.getJoinType(), join.getTable(), newJoinOn, join.getUsing(), join.isLateral()));

                }
            }
            else
            {
                tRef = rewritten;
            }
        }

        // This second pass handles subqueries on the right side of joins. Aggregating join
        // subqueries are skipped and stay nested.
        TableReference next = tRef;

        while (next.hasJoin())
        {
            JoinSpec join = next.getJoin();

            next = join.getTable();

            if (next.isSubquery() && !join.getTable().getSubquery().isAggregateQuery())
            {
                try
                {
                    checkNormalizable(query, join.getTable().getSubquery());
                }
                catch (Exception e)
                {
                    // A join subquery that cannot be merged is recorded and left in place, and the
                    // loop moves on to the next join.
                    errors.add(e);
                    continue;
                }

                TableReference rewrittenQuery = rewriteSource(state, next.getSubquery(), join.getTable().getAlias());

                // Joins after the subquery table are moved to the rewritten source, so the rest of
                // the chain is not cut off.
                if (next.hasJoin())
                {
                    rewrittenQuery = ExpressionRewriter.appendJoin(rewrittenQuery, next.getJoin().getTable(), 
                        next.getJoin().getJoinType(), next.getJoin().isLateral(), next.getJoin().getUsing(), next.getJoin().getCondition());
                }

                Condition newJoinOn = (Condition) ExpressionRewriter.rewrite(join.getCondition(), null, 
                    new TableBinding(new TableReference(next.getSubquery(), next.getAlias())));

                tRef = ExpressionRewriter.replaceJoin(tRef, join, 
                    new JoinSpec(join.getJoinType(), rewrittenQuery, newJoinOn, join.getUsing(), join.isLateral()));
            }
        }

        
        query.setTable(tRef); // replaces the old TableReference with the new one

        query.setColumns(state.selectItems);
        ((QuerySpecification) query).setHaving(state.havingClause);
        query.setWhere(state.whereClause);
        query.setSelectList(state.selectList);

        ((QuerySpecification) query).setGroupBy(state.groupByItems, query.getGroupingOption());

        // The limit and offset of the last merged subquery that had one replace the parent's
        // values. checkNormalizable rejects a parent and a subquery that both have one.
        query.setLimit(state.limitItem);
        query.setOffset(state.offsetItem);

    }

    /**
     * Merges the clauses of a subquery into the normalization state of its parent.
     * 
     * @param state
     *                  The normalization state that contains the parent expressions.
     * @param query
     *                  The subquery to merge.   
     * @param alias
     *                  The table alias.
     * @return
     *                 the table reference that replaces the subquery
     * @throws Exception
     */
    private TableReference rewriteSource(NormalizationState state, 
    		SelectStatement query, String alias) throws Exception
    {
        // An aggregating subquery turns the parent WHERE into a HAVING condition.
        if (SelectListUtils.containsAggregate(query.getColumns()))
        {
            // This runs before the rewrites below, so the moved condition is rewritten as part of
            // HAVING. In the parent it filtered on aggregated values.
            state.havingClause = (Condition) ExpressionRewriter.and(state.havingClause, 
                    								state.whereClause);
            state.whereClause = null;
        }

        // The loop only replaces elements, so the size taken here stays valid.
        int count = state.selectItems.size();

        TableBinding binding = new TableBinding(
        							new TableReference(query, alias));

        for (int i = 0; i < count; i++)
        {
            Column col = state.selectItems.get(i);

            // Only unqualified columns, and columns qualified by this alias (compared ignoring
            // case), are rewritten. Wildcards and columns of other tables are kept as they are.
            if (!(col instanceof WildcardColumn) && (col.getTable() == null || StringUtils.equalsIgnoreCase(col.getTable().getAlias(), alias)))
            {
                Column newColumn = (Column) ExpressionRewriter.rewrite(col, null, binding);

                state.selectItems.set(i, newColumn);
            }
        }

        // binding rewrites the parent's expressions against the subquery. parentBinding is applied
        // to the subquery's own clauses before they are added to the parent.
        ScopeVisitor parentBinding = new ScopeVisitor(new TableReference(query, alias));

        state.whereClause = (Condition) ExpressionRewriter.rewrite(state.whereClause, 
            									null, binding);

        // The subquery WHERE is ANDed onto the rewritten parent WHERE so both filters still apply.
        // For example, parent a > 1 over subquery b = 2 gives a > 1 AND b = 2.
        state.whereClause = (Condition) ExpressionRewriter.and(state.whereClause, 
            				ExpressionRewriter.rewrite(query.getWhere(), null, parentBinding));

        state.havingClause = (Condition) ExpressionRewriter.rewrite(state.havingClause, 
            										null, binding);

        // The subquery HAVING is bound to the parent scope like its WHERE and then ANDed on.
        state.havingClause = (Condition) ExpressionRewriter.and(state.havingClause, 
            								ExpressionRewriter.rewrite(query.getHaving(), null, parentBinding));

        for (int i = 0; i < state.selectList.size(); i++)
        {
            SelectItem item = state.selectList.get(i);

            Expression expr = item.getExpression();

            if (expr instanceof ColumnReference)
            {
                Column newExpr = (Column) ExpressionRewriter.rewrite(expr, null, binding);

                // The identity check means a new SelectItem is built only when the rewrite changed
                // the expression. The item's alias, format and collation are kept.
                if (newExpr != expr)
                {
                    if (newExpr.hasAlias())
                    {
                        newExpr = new ColumnBuilder().
                        		copyOf(newExpr).setAlias(newExpr.getAlias(), false).build();
                    }

                    item = new SelectItem(newExpr, item.getAlias(), item.getFormat(), item.getCollation());

                    state.selectList.set(i, item);
                }
            }
        }
        
        // Add all items from the subquery select list.
        for (int i = 0; i < query.getSelectList().size(); i++)
        {
            SelectItem item = query.getSelectList().get(i);

            Expression newExpr = ExpressionRewriter.rewrite(item.getExpression(), null, parentBinding);

            if (newExpr != item.getExpression())
            {
                item = new SelectItem(newExpr, item.getAlias(), 
                					item.getFormat(), item.getCollation());
            }

            state.selectList.add(item);
        }

        for (int i = 0; i < state.groupByItems.size(); i++)
        {
            Expression oldColumn = state.groupByItems.get(i);

            Expression rewrittenColumn = ExpressionRewriter.rewrite(oldColumn, null, binding);

            if (rewrittenColumn != oldColumn)
            {
                if (rewrittenColumn instanceof Column && 
                    	((Column) rewrittenColumn).hasAlias())
                {
                    Expression newColumn = new ColumnBuilder().copyOf(rewrittenColumn).
                    						setAlias(((Column) rewrittenColumn).getAlias(), false).build();
                    state.groupByItems.set(i, newColumn);
                }
                else
                {
                    state.groupByItems.set(i, rewrittenColumn);
                }
            }
        }

        // The subquery's GROUP BY items are appended after the parent's items.
        for (Expression oldExpr : query.getGroupBy())
        {
        	state.groupByItems.add(ExpressionRewriter.rewrite(oldExpr, 
        				null, parentBinding));
        }

        // Adopt the nested limit or offset. 
        if (query.getLimit() != null)
        {
            state.limitItem = query.getLimit();
        }

        if (query.getOffset() != null)
        {
            state.offsetItem = query.getOffset();
        }

        // With joins, the subquery's own table and join chain are returned under their original
        // alias. Without joins, the copy takes the subquery alias so parent references to that
        // alias still resolve.
        if (query.getJoins().size() > 0)
        {
            return query.getTable();
        }
        else
        {
        	// Take over the subquery's table under the subquery's alias.
            return new TableReference(query.getTable().getCatalog(), query.getTable().getSchema(), 
            				query.getTable().getName(), alias, null, 
            				query.getTable().getTableHints(), query.getTable().getSubquery(), query.getTable().getColumnList(), 
            				query.getTable().getTableSample(), query.getTable().getTableFunction());
        }
    }

    /**
     * Determines whether a subquery is simple enough to be merged into its parent.
     * 
     * @param parent
     *              The parent query.
     * @param query
     *              The subquery.
     * @param hasNoTransformations
     * 			    True if the parent has neither aggregates nor a GROUP BY clause.
     * @return
     *         True if this is a very simple query; otherwise, false.
     *
     */
    private static boolean isSimpleQuery(SelectStatement parent, SelectStatement query, boolean hasNoTransformations)
    {
        QuerySpecification querySpec = (QuerySpecification) query;

        boolean hasAggregate = false;

        for (Column expr : querySpec.getColumns())
        {
            // Only top-level AggregateExpression columns count here.
            if (expr instanceof AggregateExpression)
            {
                hasAggregate = true;
                break;
            }
        }

        // Select columns that refer to aliases from the same list prevent merging when the parent
        // has a GROUP BY.
        boolean inScopeHasAlias = referencesAlias(querySpec.getColumns()) && parent.getGroupBy().size() > 0;

        boolean hasBlockingLimitOrOffset = querySpec.getLimit() != null || querySpec.getOffset() != null;

        // A subquery limit or offset blocks merging only when the parent aggregates or groups.
        // Merged, it would then apply after the grouping.
        hasBlockingLimitOrOffset = hasBlockingLimitOrOffset && (parent.isAggregateQuery() || !hasNoTransformations);

        // A parent with joins can absorb only a subquery that has neither WHERE nor HAVING.
        return 
            !(parent.getJoins().size() != 0 && 
            (querySpec.getWhere() != null || querySpec.getHaving() != null)) && !hasBlockingLimitOrOffset && !hasAggregate && !inScopeHasAlias;
    }

    /**
     * Determines whether a column list contains a function call with a window specification.
     * 
     * @param cols
     * 				Column list to be evaluated
     * @return
     * 			  True if such a function call is found; otherwise, false.
     */
    private static boolean hasWindowFunction(ExpressionList<Column> cols)
    {
        for (Column column : cols)
        {

            // Only top-level function calls are checked for a window specification.
            if (column instanceof FunctionCall)
            {
                if (((FunctionCall) column).getWindowSpec() != null)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This returns normally only when every condition below allows the merge. In every other case
     * it throws.
     */
    private static void checkNormalizable(SelectStatement parent, SelectStatement query) throws Exception
    {
        boolean isQuery = query instanceof QuerySpecification;

        // A condition that is always true counts as no WHERE clause.
        boolean hasNoWhere = parent.getWhere() == null || parent.getWhere() instanceof TrueCondition;

        boolean subqueryHasNoJoins = 0 == query.getJoins().size();

        boolean parentHasNoJoins = !parent.getTable().hasJoin();

        // This is true when either the subquery or the parent table has no joins. Merging is
        // refused only when both have joins.
        boolean notBothJoined = subqueryHasNoJoins || parentHasNoJoins;

        boolean hasAggregate = SelectListUtils.containsAggregate(parent.getColumns());

        boolean hasNoTransformations = !hasAggregate && 0 == parent.getGroupBy().size();

        boolean hasFunctionCall = SelectListUtils.containsAggregate(query.getColumns());

        // From here on the value is true when the subquery neither aggregates nor groups.
        hasFunctionCall = !hasFunctionCall && 0 == query.getGroupBy().size();

        boolean selectListMergeable = !hasWindowFunction(query.getColumns());

        // A wildcard is accepted only as the single column of a non-aggregating subquery. For
        // example, SELECT * passes but SELECT *, x does not.
        selectListMergeable = (!query.hasWildcard() || (query.hasWildcard() && !query.isAggregateQuery() && query.getColumns().size() == 1)) && selectListMergeable;

        boolean simpleQuery = false;

        boolean atMostOneTable = true;

        // Limit or offset on both the parent and the subquery.
        boolean limitOffsetOnBoth = (parent.getOffset() != null || parent.getLimit() != null) && (query.getOffset() != null || query.getLimit() != null);

        boolean distinct = query.isDistinct();

        boolean fromClauseMergeable = query.getTable() != null;

        // A subquery without a FROM clause passes only if the parent has no joins, no aggregates,
        // no grouping and no WHERE.
        fromClauseMergeable = fromClauseMergeable || (parentHasNoJoins && hasNoTransformations && hasNoWhere);

        if (query instanceof QuerySpecification)
        {
            // A subquery over more than one table is rejected.
            atMostOneTable = ((QuerySpecification) query).getTables().size() <= 1;
        }

        // The result is true whenever the subquery neither aggregates nor groups. Otherwise it is
        // true only when the parent neither aggregates nor groups and has no joins and no WHERE.
        if (hasNoTransformations && hasFunctionCall)
        {
            simpleQuery = true;
        }
        else if (hasNoTransformations)
        {
            if (parentHasNoJoins && hasNoWhere)
            {
                simpleQuery = true;
            }
        }
        else if (hasFunctionCall)
        {
            simpleQuery = true;
        }

        // Merging is allowed only when the parent's or the subquery's select list is null or
        // empty.
        boolean eitherSelectListEmpty = parent.getSelectList() == null || parent.getSelectList().size() == 0 || query.getSelectList() == null || query.getSelectList().size() == 0;

        // Union statements are never merged.
        if (query instanceof UnionStatement == false)
        {
            if (isSimpleQuery(parent, query, hasNoTransformations) && isQuery 
            		&& notBothJoined && simpleQuery && !limitOffsetOnBoth 
            		&& atMostOneTable && !distinct && selectListMergeable && 
            			fromClauseMergeable && eitherSelectListEmpty)
            {
                return;
            }
        }

        // The message carries the text of the parent statement.
        throw FormulaException.create("Normalization No Support Exception", 
        		"Normalization is not supported for the SQL statement '{0}'.", 
        			new Object[] {parent.toString()});
    }

    /**
     * Determines whether or not an expression list contains a column that uses a table alias.
     * 
     * @param cols
     *             Column list to be evaluated.
     * @return
     *       True if the list contains a column that uses a table alias; otherwise, false.
     */
    private static boolean referencesAlias(ExpressionList<Column> cols)
    {
        ArrayList<String> innerAliases = new ArrayList<String>();

        for (Column col : cols)
        {
            if (col.hasAlias())
            {
                innerAliases.add(col.getAlias());
            }
        }

        for (Column col : cols)
        {
            if (referencesAnyAlias(innerAliases, col))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines whether an expression contains a column that uses a table alias.
     * 
     * @param aliases
     *                Table aliases to be matched.
     * @param exp
     *            Expression to be evaluated.
     * @return
     *       True if the expression contains a column that uses a given table alias; otherwise, false.
     */
    private static boolean referencesAnyAlias(ArrayList<String> aliases, Expression exp)
    {
        // col func(col)
        if (exp instanceof FunctionCall)
        {
            for (Expression arg : ((FunctionCall) exp).getArguments())
            {
                if (referencesAnyAlias(aliases, arg))
                {
                    return true;
                }
            }
        }
        // col infix col
        else if (exp instanceof BinaryExpression)
        {
            if (referencesAnyAlias(aliases, ((BinaryExpression) exp).getLeft()))
            {
                return true;
            }

            if (referencesAnyAlias(aliases, ((BinaryExpression) exp).getRight()))
            {
                return true;
            }
        }
        // col <= col
        else if (exp instanceof Comparison)
        {
            if (referencesAnyAlias(aliases, ((Comparison) exp).getLeft()))
            {
                return true;
            }

            if (referencesAnyAlias(aliases, ((Comparison) exp).getRight()))
            {
                return true;
            }
        }
        // (col infix col) AS alias
        else if (exp instanceof Wrapper)
        {
            return referencesAnyAlias(aliases, ((Wrapper) exp).getInner());
        }
        else if (exp instanceof ColumnReference)
        {
            ColumnReference col = (ColumnReference) exp;

            if (col.hasAlias())
            {
                return false;
            }
            else
            {
                for (String alias : aliases)
                {
                    if (StringUtils.equalsIgnoreCase(alias, col.getAlias()))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    static class NormalizationState
    {
        public ExpressionList<Column> selectItems;
        public Condition whereClause;
        public Condition havingClause;
        public ExpressionList<Expression> groupByItems;
        public ExpressionList<SelectItem> selectList;
        public Expression limitItem;
        public Expression offsetItem;

        public static NormalizationState fromQuery(
                QuerySpecification query)
        {
            NormalizationState state = new NormalizationState();

            state.selectItems = query.getColumns();
            state.groupByItems = query.getGroupBy();
            state.selectList = query.getSelectList();
            state.whereClause = query.getWhere();
            state.havingClause = query.getHaving();
            state.limitItem = query.getLimit();
            state.offsetItem = query.getOffset();

            return state;
        }
    }
}

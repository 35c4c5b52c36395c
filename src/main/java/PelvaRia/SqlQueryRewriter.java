/*
 * Maps the columns of a parsed query onto alias references and rewrites expression trees through
 * that map. buildColumnAliases walks the column list and reuses an alias already present in
 * srcCols, found by findMatchingColumn. It gives structurally equal columns, as judged by
 * sameExpression, one shared alias. Any other column gets a renamed copy that is handed to
 * collectColumn, which appends to srcCols, userCols and fixup. collectSelectList feeds each source
 * column through collectColumn into the user and extra source lists, and rewriteExpression swaps
 * each mapped column for its reference, so the map must be built before it is used.
 */
package PelvaRia;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Rewrites the expressions and select lists of parsed queries.
 * No request plan is created by this rewriter.
 */
class SqlQueryRewriter extends BaseRewriter {

	// Constructor
	public SqlQueryRewriter(QueryParser q) {
		super(q);
	}
	
    /**
     * Returns a map from columns to alias references. A column is absent from the map when a star
     * is present and it is not a function call, or when collectColumn rejects its renamed copy.
     * Renamed copies are appended to srcCols while the loop runs, so srcCols grows as a side
     * effect.
     */
    protected static Hashtable<Column, Column> buildColumnAliases(
            QueryParser query,
            ExpressionList<Column> columns,
            ObjectStorageConfig config,
            ExpressionList<Column> userCols,
            ExpressionList<Column> srcCols,
            Hashtable<String, String> replacements,
            ExpressionList<Column> fixup) throws Exception {
        // Check whether the source columns contain a star
        boolean seenStar = false;
        for (Column c : srcCols) {
            if (StringUtils.equalsIgnoreCase(c.getName(), "*")) {
                seenStar = true;
                break;
            }
        }

        // For identical expressions, remember the first occurrence (1-based)
        int[] duplicateIndex = new int[columns.size()];
        // Zero means no earlier twin. For columns A, B, A, A the result is [0, 0, 1, 3], because
        // the inner loop keeps the latest earlier match; slot 3 copies slot 2, which already
        // copied slot 0, so all three share one alias.
        for (int i = 0; i < columns.size(); i++) {
            for (int j = i + 1; j < columns.size(); j++) {
                if (sameExpression(columns.get(i), columns.get(j)))
                    duplicateIndex[j] = i + 1;
            }
        }

        String[] aliases = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            Column col = columns.get(i);
            // Aliases are filled in index order, so the earlier slot being copied is always
            // already set.
            if (duplicateIndex[i] > 0)
                aliases[i] = aliases[duplicateIndex[i] - 1];
            else {
                // Search for an existing (explicit) alias for this column
                Column found = findMatchingColumn(col, srcCols);
                if (found == null) {
                    // There isn't one. Skip the column if there is a star and it
                    // is not a function call, else generate a new alias for it
                    if (seenStar && !(col instanceof FunctionCall)) {
                        aliases[i] = null;
                    } else {
                        // The renamed copy carries a fresh generated alias, while the original
                        // object stays the map key below.
                        col = renameAlias(col);
                        // Add the column to the source column list; one that cannot be added gets no alias
                        aliases[i] = collectColumn(query, col, true, replacements, config, userCols, srcCols, seenStar, fixup) ? col.getAlias() : null;
                    }
                } else
                    // There is one. Use that alias.
                    aliases[i] = found.getAlias();
            }
        }

        // Return an array of aliases as a map
        Hashtable<Column, Column> mapped = new Hashtable<Column, Column>();
        // Keys are the original column objects, and each value is a reference whose name and alias
        // are both the alias, with no table or config.
        for (int i = 0; i < columns.size(); i++)
            if (aliases[i] != null)
                mapped.put(
                        columns.get(i),
                        new ColumnReference(null, aliases[i], aliases[i], null, false));
        return mapped;
    }

	/**
	 * Tests structural equality for the node kinds listed below, recursing into children. Mixed
	 * kinds, and any kind not listed (literals, for example), yield false even when equal.
	 */
	private static boolean sameExpression(Expression expr1, Expression expr2) {
        // Only the names are compared, ignoring case; aliases are not consulted.
        if (expr1 instanceof ColumnReference && expr2 instanceof ColumnReference) {
            return StringUtils.equalsIgnoreCase(
                    ((ColumnReference) expr1).getName(),
                    ((ColumnReference) expr2).getName());
        } else if (expr1 instanceof FunctionCall && expr2 instanceof FunctionCall) {
            // Function names are compared ignoring case, then the arguments pairwise in order;
            // modifiers are not compared.
            FunctionCall fcall = (FunctionCall) expr1, fcall2 = (FunctionCall) expr2;
            if (!StringUtils.equalsIgnoreCase(fcall.getName(), fcall2.getName()))
                return false;
            ExpressionList<Expression> args1 = fcall.getArguments(), args2 = fcall2.getArguments();
            if (args1.size() != args2.size())
                return false;
            for (int i = 0; i < args1.size(); i++)
                if (!sameExpression(args1.get(i), args2.get(i)))
                    return false;
            return true;
        } else if (expr1 instanceof Wrapper && expr2 instanceof Wrapper) {
            return sameExpression(
                    ((Wrapper) expr1).getInner(),
                    ((Wrapper) expr2).getInner());
        } else if (
                expr1 instanceof Placeholder && expr2 instanceof Placeholder) {
            Placeholder ph1 = (Placeholder) expr1, ph2 = (Placeholder) expr2;
            // If only one side is named, the unnamed branch runs and compares parameter types
            // instead of names.
            if (ph1.isNamed() && ph2.isNamed()) {
                // Case 1: named parameters
                if (ph1.getIndex() != ph2.getIndex())
                    return false;
                if (!StringUtils.equalsIgnoreCase(ph1.getName(), ph2.getName()))
                    return false;
                // A null value matches only another null value.
                return ph1.getValue() == null ? ph2.getValue() == null
                    : ph1.getValue().equals(ph2.getValue());
            } else {
                // Case 2: unnamed parameters
                final ParameterType t1 = ph1.getParameterType(), t2 = ph2.getParameterType();
                return (
                    t1.getSqlType() == t2.getSqlType()
                    && (t1.getValue() == null ? t2.getValue() == null
                        : t1.getValue().equals(t2.getValue()))
                );
            }
        } else if (
                expr1 instanceof BinaryExpression && expr2 instanceof BinaryExpression) {
            // Operators must be identical, then the left and right sides are compared recursively.
            return (
                ((BinaryExpression) expr1).getOperator() == ((BinaryExpression) expr2).getOperator()
                && sameExpression(
                    ((BinaryExpression) expr1).getLeft(),
                    ((BinaryExpression) expr2).getLeft()
                )
                && sameExpression(
                    ((BinaryExpression) expr1).getRight(),
                    ((BinaryExpression) expr2).getRight()
                )
            );
        } else if (expr1 instanceof Comparison && expr2 instanceof Comparison) {
            return (
                ((Comparison) expr1).getOperator() == ((Comparison) expr2).getOperator()
                && sameExpression(
                    ((Comparison) expr1).getLeft(),
                    ((Comparison) expr2).getLeft())
                && sameExpression(
                    ((Comparison) expr1).getRight(),
                    ((Comparison) expr2).getRight()
                )
            );
        } else if (
                expr1 instanceof UnaryExpression && expr2 instanceof UnaryExpression) {
            // Only the operands are compared; no operator is read from either node.
            return sameExpression(
                ((UnaryExpression) expr1).getOperand(),
                ((UnaryExpression) expr2).getOperand()
            );
        } else if (expr1 instanceof ExpressionArray && expr2 instanceof ExpressionArray) {
            // Lengths must match before the items are compared position by position.
            if (
                    ((ExpressionArray) expr1).getItems().length
                    != ((ExpressionArray) expr2).getItems().length)
                return false;
            for (int i = 0; i < ((ExpressionArray) expr1).getItems().length; i++) {
                if (
                        !sameExpression(
                            ((ExpressionArray) expr1).getItems()[i],
                            ((ExpressionArray) expr2).getItems()[i])) {
                    return false;
                }
            }
            return true;
        } else
            return false;
    }
	
	/**
	 * Returns false when a function call has no info, or when replacements are given and the function is
	 * unsupported or has no replacement; callers stop on false. Supported columns go to srcCols.
	 * Non-proxy columns also add their replacement, a wildcard or an alias reference to userCols.
	 */
	static boolean collectColumn(
            QueryParser query,
            Column column,
            boolean isProxy,
            Hashtable<String, String> replacements,
            ObjectStorageConfig config,
            ExpressionList<Column> userCols,
            ExpressionList<Column> srcCols,
            boolean seenStar,
            ExpressionList<Column> fixup) throws Exception {
        Column replace = null;
        boolean supported = true;

        if (column instanceof FunctionCall) {
            FunctionCall fcall = (FunctionCall)column;
            // A function with no info makes the whole collection fail at once.
            TableInfo tinfo = getFunctionInfo(fcall, query);
            if (tinfo == null) {
                return false;
            }
            // An unsupported function is still checked for scalarizing, but it is never added to
            // srcCols below.
            if (!tinfo.isSupported()) {
                supported = false;
            }
            if (tinfo.isScalarizable()) {
                // is a function we can scalarize
                boolean needfix = isProxy;
                if (replacements != null) {
                    // function replacements present
                    if (!supported) {
                        return false;
                    }
                    // The lookup key is the upper-cased info name, so the replacement table must
                    // use upper-case keys.
                    String key = tinfo.getName().toUpperCase();
                    if (!replacements.containsKey(key)) {
                        // not found
                        return false;
                    }
                    String tname = replacements.get(key);
                    // The replacement is a call to the mapped name that keeps the function's
                    // alias. Its single argument is a reference named by that alias and carrying a
                    // fresh generated alias.
                    String palias = createAlias("HPC0123456789");
                    Column p = new ColumnReference(config, fcall.getAlias(), palias, null, false);
                    ExpressionList<Column> params = new ExpressionList<Column>();
                    params.add(p);
                    replace = new FunctionCall(tname, fcall.getAlias(), params);
                    // Clearing isProxy lets the replacement reach userCols below, even for a proxy
                    // call.
                    needfix = true;
                    isProxy = false;
                }
                if (needfix && fixup != null) {
                    fixup.add(fcall);
                }
            }
        }

        // srcCols receives the original column, not the replacement.
        if (supported && srcCols != null) {
            srcCols.add(column);
        }
        if (!isProxy) {
            if (replace == null) {
                // A star alias becomes a wildcard column. When a star is present, other plain
                // columns add nothing to userCols.
                if (StringUtils.equalsIgnoreCase(column.getAlias(), "*")) {
                    replace = new WildcardColumn(config);
                } else {
                    if (seenStar) {
                        replace = null;
                    } else {
                        replace = new ColumnReference(config, column.getAlias());
                    }
                }
            }
            if (replace != null) {
                userCols.add(replace);
            }
        }
        return true;
    }
    
    /**
     * Collects the columns reference in the query's SELECT expressions.
     */
    protected static boolean collectSelectList(
            QueryParser query,
            ExpressionList<Column> srcCols,
            ObjectStorageConfig config,
            ExpressionList<Column> userCols,
            ExpressionList<Column> extraSrcCols,
            Hashtable<String, String> replacements,
            ExpressionList<Column> fixup
    ) throws Exception {
        // Collect the 'star' flag and the select list items
        boolean hasstar = false;
        List selects = query.getNodes(ClauseType.SelectListItem);
        for (Column col : srcCols) {
            if (StringUtils.equalsIgnoreCase(col.getName(), "*")) {
                hasstar = true;
                break;
            }
        }
        // Select-list membership is by identity, so an equal but distinct expression counts as
        // outside the list.
        for (Column expr : srcCols) {
            boolean in_select_list = false;
            if (selects != null) {
                for (Iterator it = selects.iterator(); it.hasNext();) {
                    if (it.next() == expr) {
                        in_select_list = true;
                        break;
                    }
                }
            }
            // Items in the select list pass null, so only items outside it are added to extraSrcCols.
            if (
                    !collectColumn(query, expr, false, replacements,
                                   config, userCols,
                                   !in_select_list
                                       ? extraSrcCols : null,
                                   hasstar, fixup)) {
                // Stops at the first rejected column; anything already added to userCols,
                // extraSrcCols or fixup stays there.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first srcCols entry that is structurally the same, or whose alias equals the
     * expression's name ignoring case; the alias rule is skipped only when both are function
     * calls. Returns null when nothing matches.
     */
    private static Column findMatchingColumn(Column expr, ExpressionList<Column> srcCols) {
        for (Column col : srcCols) {
            // Found same aliases, unless both are function calls
            if (StringUtils.equalsIgnoreCase(col.getAlias(), expr.getName())
                    && (!(col instanceof FunctionCall) || !(expr instanceof FunctionCall)))
                return col;
            if (sameExpression(col, expr))
                return col;
        }
        return null;
    }

    private static Column renameAlias(Column col) {
        String alias = createAlias("HPC0123456789");
        if (col instanceof FunctionCall) {
            // The argument list is cloned rather than shared with the original call.
            ExpressionList<Column> args = (ExpressionList<Column>)((FunctionCall)col).getArguments().clone();
            return new FunctionCall(col.getName(), alias, args, true, ((FunctionCall)col).getModifiers());
        } else if (col instanceof ColumnReference) {
            ColumnReference old = (ColumnReference)col;
            return new ColumnReference(old.getTable(), old.getName(), alias, old.getValue(), true);
        } else {
            return (Column)col.clone();
        }
    }
    
	/**
	 * Create a request plan. This rewriter builds none and returns null.
	 */
	@Override
	protected QueryPlan createRequestPlan(QueryParser query, QueryOptions opt) throws Exception {
		return null;
	}

	/**
	 * Builds a new tree in which each Column key found in mapping becomes its mapped reference.
	 * The whole-node check comes first, so a mapped function call is replaced outright instead of
	 * being rebuilt. With mapping {a to r1}, a + f(a) becomes r1 + f(r1). Placeholders, literals
	 * and unhandled kinds are returned as the same object.
	 */
	protected static Expression rewriteExpression(Expression sqlExpr, Hashtable<Column, Column> mapping) {
        if (sqlExpr instanceof Column && mapping.containsKey(sqlExpr))
            return mapping.get(sqlExpr);
        else if (sqlExpr instanceof Placeholder
                || sqlExpr instanceof Literal)
            return sqlExpr;
        else if (sqlExpr instanceof FunctionCall) {
            FunctionCall fcall = (FunctionCall) sqlExpr;
            ExpressionList new_params = new ExpressionList();
            for (Expression param : fcall.getArguments()) {
                new_params.add(rewriteExpression(param, mapping));
            }
            return new FunctionCall(
                fcall.getName(), fcall.getAlias(), new_params, fcall.hasAlias(), fcall.getModifiers()
            );
        }
        else if (
                sqlExpr instanceof BinaryExpression
        ) {
            BinaryExpression expr = (BinaryExpression) sqlExpr;
            Expression left = rewriteExpression(expr.getLeft(), mapping);
            Expression right = rewriteExpression(expr.getRight(), mapping);
            return new BinaryExpression(left, expr.getOperator(), right);
        }
        else if (
                sqlExpr instanceof Comparison
        ) {
            Comparison expr = (Comparison) sqlExpr;
            Expression left = rewriteExpression(expr.getLeft(), mapping);
            Expression right = rewriteExpression(expr.getRight(), mapping);
            return new Comparison(left, expr.getOperator(), right);
        }
        else if (
                sqlExpr instanceof UnaryExpression
        ) {
            UnaryExpression expr = (UnaryExpression) sqlExpr;
            Expression operand = rewriteExpression(expr.getOperand(), mapping);
            // Only the operand is carried into the new node.
            return new UnaryExpression(operand);
        }
        else if (
                sqlExpr instanceof ExpressionArray
        ) {
            ExpressionArray expr = (ExpressionArray) sqlExpr;
            Expression[] content = new Expression[expr.getItems().length];
            int i = 0;
            for (Expression item : expr.getItems()) {
                content[i++] = rewriteExpression(item, mapping);
            }
            return new ExpressionArray(content);
        }
        else
            return sqlExpr;
    }
}

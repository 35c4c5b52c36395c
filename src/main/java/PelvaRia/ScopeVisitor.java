/*
 * Rebinds a subquery's columns to the subquery's alias when the subquery is merged into its
 * enclosing query; columns that don't name the subquery's own table pass through unchanged.
 */
package PelvaRia;

/**
 * Moves the columns of a subquery into the scope of its enclosing query: a column qualified by
 * the subquery's table is qualified by the subquery's alias instead, which that table takes when
 * the subquery is merged. Subqueries with joins keep their tables' names.
 */
public class ScopeVisitor extends TableBinding
{
    public ScopeVisitor(TableReference subquery)
    {
        super(subquery);
    }

    @Override
    public Column bind(ColumnReference column)
    {
        // Example: in FROM (SELECT t.a FROM t) s, column t.a becomes s.a. The column is returned
        // as is when the subquery has a join or no alias, or the column has no table.
        TableReference inner = table.isSubquery() ? table.getSubquery().getTable() : null;
        if (inner == null || inner.hasJoin() || column.getTable() == null || table.getAlias() == null
                || !StringUtils.equalsIgnoreCase(column.getTable().getName(), inner.getReferenceName()))
            return column;
        // The clone is changed, so the column passed in stays as it was.
        ColumnReference moved = (ColumnReference) column.clone();
        moved.table = new ObjectStorageConfig(null, null, table.getAlias(), null, null, table.getAlias(), null, null, null, null);
        return moved;
    }
}

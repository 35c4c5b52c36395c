/*
 * Scope over one FROM chain: resolve finds the table a qualifier names along the joins, and bind
 * maps a column of a first table that is a subquery onto that subquery's select list.
 */
package PelvaRia;

/**
 * The tables of a FROM clause (a table and its joins) as a scope: resolves qualifiers to tables,
 * and binds column references to a subquery table's select list.
 */
public class TableBinding
{
    protected final TableReference table;

    public TableBinding(TableReference table)
    {
        this.table = table;
    }

    /**
     * The table of the scope that a qualifier names (alias, name or schema); the first table when
     * the qualifier is null or names none.
     */
    public ObjectStorageConfig resolve(String qualifier)
    {
        // Matching ignores case and checks both the reference name (alias, else name) and the
        // schema. In "FROM a AS x JOIN b", "b" gives b, while the unmatched "a" falls back to the
        // first table.
        for (TableReference t = table; qualifier != null && t != null; t = t.hasJoin() ? t.getJoin().getTable() : null)
        {
            if (StringUtils.equalsIgnoreCase(qualifier, t.getReferenceName()) || StringUtils.equalsIgnoreCase(qualifier, t.getSchema()))
                return t.toConfig();
        }
        return table.toConfig();
    }

    /**
     * For a subquery table, the select-list column that a reference to the subquery (unqualified,
     * or qualified by its alias) names, under the reference's alias; otherwise the reference. An
     * unqualified column takes the qualifier of a qualified reference.
     */
    public Column bind(ColumnReference column)
    {
        if (!table.isSubquery() || (column.getTable() != null && !StringUtils.equalsIgnoreCase(column.getTable().getName(), table.getAlias())))
            return column;
        // The first non-wildcard column aliased as the reference's name wins. With "(SELECT price
        // * 2 AS p ...) AS s", "s.p" gives that column itself, uncopied, and "s.p AS q" gives a
        // copy aliased q.
        for (Column c : table.getSubquery().getColumns())
        {
            if (!(c instanceof WildcardColumn) && StringUtils.equalsIgnoreCase(c.getAlias(), column.getName()))
            {
                if (column.getTable() != null && c instanceof ColumnReference && c.getTable() == null)
                    (c = (Column) c.clone()).table = column.getTable();
                return column.hasAlias() ? new ColumnBuilder().copyOf(c).setAlias(column.getAlias(), true).build() : c;
            }
        }
        return column;
    }
}

/*
 * Node of a FROM clause's singly linked join chain: each table holds a JoinSpec whose table is the
 * next one and whose condition attaches it. All fields but join are final, and join is changed
 * only on a clone in withJoin, so chains are rebuilt by copying rather than edited. chain builds a
 * chain from separate lists, and toConfig turns any entry into the ObjectStorageConfig form used
 * by lookups.
 */
package PelvaRia;

import java.util.List;

/**
 * A table of a FROM clause: a named table ([catalog.][schema.]name, the schema being the
 * bucket), a subquery, or a table function such as DESCRIBE(...) with its arguments; with its
 * alias and the join that follows it. Also the qualifier of a column ("t" in "t.col").
 */
public class TableReference implements Cloneable
{
    /** The arguments of a table function. */
    public static class Arguments
    {
        private final ExpressionList<Expression> items;

        public Arguments(ExpressionList<Expression> items)
        {
            this.items = items;
        }

        public ExpressionList<Expression> getItems()
        {
            return items;
        }
    }

    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private JoinSpec join;
    private final String tableHints;
    private final SelectStatement subquery;
    private final Arguments columnList;
    private final String tableSample;
    private final String tableFunction;

    public TableReference(String name)
    {
        this(null, null, name, null, null, null, null, null, null, null);
    }

    /** A subquery under an alias; its name is the alias. */
    public TableReference(SelectStatement subquery, String alias)
    {
        // The name is set to the alias too, so getReferenceName and name comparisons see the alias
        // either way.
        this(null, null, alias, alias, null, null, subquery, null, null, null);
    }

    public TableReference(String catalog, String schema, String name, String alias, JoinSpec join, String tableHints,
            SelectStatement subquery, Arguments columnList, String tableSample, String tableFunction)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.join = join;
        this.tableHints = tableHints;
        this.subquery = subquery;
        this.columnList = columnList;
        this.tableSample = tableSample;
        this.tableFunction = tableFunction;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    public String getAlias()
    {
        return alias;
    }

    /** The name columns refer to the table by: its alias, else its name. */
    public String getReferenceName()
    {
        return alias != null ? alias : name;
    }

    public JoinSpec getJoin()
    {
        return join;
    }

    public boolean hasJoin()
    {
        return join != null;
    }

    public String getTableHints()
    {
        return tableHints;
    }

    public SelectStatement getSubquery()
    {
        return subquery;
    }

    public boolean isSubquery()
    {
        return subquery != null;
    }

    /** The arguments of a table function, or null. */
    public Arguments getColumnList()
    {
        return columnList;
    }

    public String getTableSample()
    {
        return tableSample;
    }

    /** The name of the table function (such as DESCRIBE), or null. */
    public String getTableFunction()
    {
        return tableFunction;
    }

    /** A copy of this table followed by another join (null: none). */
    public TableReference withJoin(JoinSpec join)
    {
        try
        {
            // Only the copy's join is set, so the original and any chain sharing it keep theirs.
            TableReference copy = (TableReference) clone();
            copy.join = join;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    /** This table as an ObjectStorageConfig: itself when it is one, else a copy. */
    public ObjectStorageConfig toConfig()
    {
        if (this instanceof ObjectStorageConfig)
            return (ObjectStorageConfig) this;
        // The copy takes the same JoinSpec, so it shares the rest of the chain with this table.
        return new ObjectStorageConfig(join, tableFunction, name, schema, catalog, alias, subquery, columnList, tableHints, tableSample);
    }

    /**
     * Chains the tables with the joins: joins.get(i) gives the type and condition that join
     * tables.get(i + 1). Returns the first table.
     */
    static TableReference chain(List<? extends TableReference> tables, List<JoinSpec> joins)
    {
        // Built from the end backwards, copying each table: for tables a, b, c with joins j0, j1,
        // c gets no join, b gets j1's type and condition with c as its table, and a gets j0's with
        // that b. a is then returned. The JoinSpec's own table in joins is ignored. joins needs at
        // least one entry fewer than tables; a single table comes back as a copy with no join, and
        // an empty list throws.
        TableReference result = tables.get(tables.size() - 1).withJoin(null);
        for (int i = tables.size() - 2; i >= 0; i--)
        {
            JoinSpec j = joins.get(i);
            result = tables.get(i).withJoin(new JoinSpec(j.getJoinType(), result, j.getCondition(), j.getUsing(), j.isLateral()));
        }
        return result;
    }
}

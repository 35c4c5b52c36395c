/*
 * A one-SELECT query whose FROM clause is a chain of tables linked by joins. One constructor
 * copies a numbered query out of a parsed script. getTables walks the chain into a list, and
 * setTables rebuilds the chain from a new list while keeping the existing joins.
 */
package PelvaRia;

import java.util.List;

/**
 * A single SELECT over its tables (not a union).
 */
public class QueryStatement extends SelectStatement
{
    public QueryStatement()
    {
    }

    /**
     * The query that is statement number (1-based) of a parsed script.
     */
    public QueryStatement(List<SqlStatement> statements, int number) throws ConnectorException
    {
        // For example, number 2 in a script of three statements is valid only if the second
        // statement is a query; 0, 4 or a non-query statement all throw.
        if (number < 1 || number > statements.size() || !(statements.get(number - 1) instanceof QueryStatement))
            throw FormulaException.create("Statement", "Statement {0} is not a query.", new Object[] { number });
        copyFrom((QueryStatement) statements.get(number - 1));
    }

    /** The tables of the FROM clause: the first table and each joined table, in order. */
    public ExpressionList<ObjectStorageConfig> getTables()
    {
        ExpressionList<ObjectStorageConfig> tables = new ExpressionList<ObjectStorageConfig>();
        // Each step follows the current table's join to the next table and stops at the first
        // table without a join. So n joins give n+1 entries, and an empty FROM (table null) gives
        // an empty list.
        for (TableReference t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable())
        {
            tables.add(t.toConfig());
        }
        return tables;
    }

    /** Puts other tables in the places of getTables(), keeping the joins between them. */
    public void setTables(ExpressionList<? extends TableReference> tables)
    {
        ExpressionList<JoinSpec> joins = getJoins();
        // Joins sit between tables, so two joins need exactly three tables; any other count is
        // rejected before anything changes.
        if (tables.size() != joins.size() + 1)
            throw new IllegalArgumentException("Expected " + (joins.size() + 1) + " tables.");
        // The new chain replaces the FROM table as a whole.
        setTable(TableReference.chain(tables, joins));
    }
}

/*
 * Wraps a parsed SelectStatement. parse runs the general SQL parser and rejects any statement that
 * is not a query, and getSelect walks to the leftmost query specification.
 */
package PelvaRia;

/**
 * Holds a parsed query.
 */
public class QueryHolder
{
    private final SelectStatement statement;

    public QueryHolder(SelectStatement statement)
    {
        this.statement = statement;
    }

    /** Parses a SELECT statement (or a union of them). */
    public static QueryHolder parse(String sql) throws ConnectorException
    {
        return new QueryHolder(parseQuery(sql));
    }

    static SelectStatement parseQuery(String sql) throws ConnectorException
    {
        SqlStatement statement = SqlStatement.parse(sql);
        if (!(statement instanceof SelectStatement))
            throw FormulaException.create("Syntax Error", "Only queries are supported: {0}", new Object[] { sql });
        return (SelectStatement) statement;
    }

    public SelectStatement getStatement()
    {
        return statement;
    }

    /** The query itself, or the first query of a union. */
    public QuerySpecification getSelect()
    {
        SelectStatement select = statement;
        // Follows left operands only, so for (A UNION B) UNION C the loop reaches A. The final
        // cast throws ClassCastException if the leftmost node is not a QuerySpecification.
        while (select instanceof UnionStatement)
        {
            select = ((UnionStatement) select).getLeft();
        }
        return (QuerySpecification) select;
    }
}

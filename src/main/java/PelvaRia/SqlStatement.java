/*
 * Base class of parsed statements: parse hands SQL text to SqlParser, and subclasses expose their
 * first table. toString renders the tree through SqlBuilder in the standard dialect, so the text
 * always reflects the tree's current state.
 */
package PelvaRia;

/**
 * A parsed SQL statement. toString() gives its SQL text in the standard dialect.
 */
public abstract class SqlStatement
{
    /** Parses one statement; a statement that does not parse throws with the place it fails. */
    public static SqlStatement parse(String sql) throws ConnectorException
    {
        return new SqlParser(sql).parseStatement();
    }

    /** The first table the statement reads or writes, or null. */
    public abstract ObjectStorageConfig getFirstTable();

    /** Replaces the first table, keeping the joins that follow it. */
    public abstract void setFirstTable(ObjectStorageConfig table);

    /** The name of the first table as written (without schema and quotes), or "" when none. */
    public String getTableName()
    {
        ObjectStorageConfig table = getFirstTable();
        return table == null || table.getName() == null ? "" : table.getName();
    }

    /** Merges subqueries in the FROM clause into their enclosing queries and returns the SQL. */
    public String normalize() throws ConnectorException
    {
        // Normalization changes this statement in place. A ConnectorException passes through with
        // its own code, and anything else is wrapped under the code "Normalization".
        try
        {
            new QueryNormalizer(null, null).normalize(this, new NormalizeContext());
        }
        catch (ConnectorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ConnectorException("Normalization", StringUtils.errorMessage(e), e);
        }
        return toString();
    }

    @Override
    public String toString()
    {
        return new SqlBuilder(SqlDialect.standard()).append(this).getSql();
    }
}

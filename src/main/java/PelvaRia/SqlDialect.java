/*
 * Holds a dialect's identifier quoting, its answers about database features, a flag bit set and
 * the out-of-range setting, and turns a SqlToken into SQL text by handing it to SqlWriter with its
 * formatter and flags. Subclasses override getName, getIdentifierFormat, newInstance and the
 * supports methods. copy builds the subclass through newInstance and then carries over the two
 * mutable settings, so both copy and clone keep a subclass's type and state.
 */
package PelvaRia;

import java.sql.SQLException;

/**
 * The standard SQL dialect, and the base of the others: how identifiers, strings and row limits
 * are spelled and which features the database has. Identifiers are quoted with backticks.
 */
public class SqlDialect implements Cloneable
{
    /**
     * newInstance passes this same reference on, so every copy quotes with the same formatter
     * object.
     */
    private final SqlFormatter formatter;
    /**
     * Bit set handed unchanged to SqlWriter.write; it stays zero until setFlags is called.
     */
    private int flags;
    private boolean nullOnOutOfRange;

    public SqlDialect()
    {
        this(new SqlFormatter("`%s`"));
    }

    public SqlDialect(SqlFormatter formatter)
    {
        this.formatter = formatter;
    }

    public static SqlDialect standard()
    {
        return new SqlDialect();
    }

    public String getName()
    {
        return "Standard";
    }

    /** The JDBC driver class for the database, or null when the dialect names none. */
    public String getDriverClassName()
    {
        return null;
    }

    public String getIdentifierFormat()
    {
        return formatter.getIdentifierFormat();
    }

    /**
     * Subclasses override this so that copy and clone return their own type; copy sets flags and
     * nullOnOutOfRange afterwards, so this method need not set them.
     */
    protected SqlDialect newInstance()
    {
        return new SqlDialect(formatter);
    }

    public SqlDialect copy()
    {
        SqlDialect copy = newInstance();
        copy.flags = flags;
        copy.nullOnOutOfRange = nullOnOutOfRange;
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Delegates to copy rather than Object.clone, so the result is built through newInstance
        // and this method never throws the declared exception.
        return copy();
    }

    /** Converts a value before it is sent to the database; this dialect takes every value as is. */
    public Object convertValue(Object object, int sqlType) throws SQLException
    {
        return object;
    }

    /** True when values the database cannot hold become null instead of an error. */
    public boolean isNullOnOutOfRange()
    {
        return nullOnOutOfRange;
    }

    public void setNullOnOutOfRange(boolean nullOnOutOfRange)
    {
        this.nullOnOutOfRange = nullOnOutOfRange;
    }

    public boolean supportsSchemas()
    {
        return true;
    }

    public boolean supportsCatalogs()
    {
        return true;
    }

    public boolean supportsTransactions()
    {
        return true;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public String render(SqlToken token) throws Exception
    {
        return SqlWriter.write(token, getFormatter(), getFlags());
    }

    /** The formatter, with this dialect's identifier format. */
    protected SqlFormatter getFormatter()
    {
        // Goes through getIdentifierFormat, so a subclass that overrides it quotes with its own
        // format even when built with another formatter; when the formats match, the stored
        // formatter is returned as is.
        return formatter.withIdentifierFormat(getIdentifierFormat());
    }

    /** The DialectType flags. */
    public int getFlags()
    {
        return flags;
    }
}

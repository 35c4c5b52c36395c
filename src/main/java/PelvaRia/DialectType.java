/*
 * Lists the SQL dialects, each holding a bit mask of syntax flags; ORACLE carries only
 * FETCH_FIRST.
 */
package PelvaRia;

/**
 * The SQL dialects and the flags they set on a SqlDialect.
 */
public enum DialectType
{
    ORACLE(DialectType.FETCH_FIRST);

    /** Row limits are written "OFFSET n ROWS FETCH FIRST m ROWS ONLY". */
    public static final int FETCH_FIRST = 1;

    private final int flags;

    DialectType(int flags)
    {
        this.flags = flags;
    }

    public int getFlags()
    {
        return flags;
    }
}

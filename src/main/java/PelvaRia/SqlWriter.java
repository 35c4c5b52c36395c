/*
 * Spells one token for a dialect, choosing the row-limit wording by the FETCH_FIRST flag.
 */
package PelvaRia;

/**
 * Spells dialect-dependent tokens.
 */
final class SqlWriter
{
    private SqlWriter()
    {
    }

    /**
     * @param flags
     *            the DialectType flags of the dialect
     */
    static String write(SqlToken token, SqlFormatter context, int flags)
    {
        boolean fetchFirst = (flags & DialectType.FETCH_FIRST) != 0;
        switch (token.getKind())
        {
            case IDENTIFIER:
                return context.quoteIdentifier(token.getText());
            case STRING:
                return context.quoteString(token.getText());
            case LIMIT:
                // With FETCH_FIRST, limit "10" gives "FETCH FIRST 10 ROWS ONLY" and offset "5"
                // gives "OFFSET 5 ROWS"; without it they give "LIMIT 10" and "OFFSET 5".
                return fetchFirst ? "FETCH FIRST " + token.getText() + " ROWS ONLY" : "LIMIT " + token.getText();
            default:
                return "OFFSET " + token.getText() + (fetchFirst ? " ROWS" : "");
        }
    }
}

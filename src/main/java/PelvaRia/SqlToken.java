/*
 * Immutable pair of a kind and raw text. Quoting and the LIMIT/OFFSET wording are left to
 * SqlWriter, which spells the token for a given dialect, so the text is kept unquoted.
 */
package PelvaRia;

/**
 * A piece of SQL whose spelling depends on the dialect.
 */
public class SqlToken
{
    public enum Kind
    {
        /** A name to quote with the dialect's identifier format. */
        IDENTIFIER,
        /** The text of a string literal. */
        STRING,
        /** A row limit; the text is the number of rows. */
        LIMIT,
        /** A row offset; the text is the number of rows skipped. */
        OFFSET
    }

    private final Kind kind;
    private final String text;

    public SqlToken(Kind kind, String text)
    {
        this.kind = kind;
        this.text = text;
    }

    public Kind getKind()
    {
        return kind;
    }

    public String getText()
    {
        return text;
    }
}

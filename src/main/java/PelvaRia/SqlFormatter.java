/*
 * Builds quoted SQL text. Identifiers go through a String.format pattern whose last character
 * serves as the closing quote, and string literals are wrapped in single quotes.
 */
package PelvaRia;

/**
 * Quotes identifiers and string literals. The identifier format is a String.format pattern such
 * as "\"%s\"" (the default), "`%s`" or "[%s]"; its closing quote is doubled inside a name.
 */
public class SqlFormatter
{
    private final String identifierFormat;

    public SqlFormatter()
    {
        this("\"%s\"");
    }

    public SqlFormatter(String identifierFormat)
    {
        this.identifierFormat = identifierFormat;
    }

    public String getIdentifierFormat()
    {
        return identifierFormat;
    }

    /** This formatter, or one like it with another identifier format. */
    public SqlFormatter withIdentifierFormat(String format)
    {
        // Returns this same instance when the format is unchanged; otherwise it builds a new
        // formatter.
        return format.equals(identifierFormat) ? this : new SqlFormatter(format);
    }

    public String quoteIdentifier(String name)
    {
        String close = identifierFormat.substring(identifierFormat.length() - 1);
        // The name is passed as a format argument, so a % inside it is not read as a directive;
        // with "[%s]" the closing quote is ], so the name a]b becomes [a]]b].
        return String.format(identifierFormat, name.replace(close, close + close));
    }

    public String quoteString(String text)
    {
        // Doubles embedded quotes: O'Brien becomes 'O''Brien'.
        return "'" + text.replace("'", "''") + "'";
    }
}

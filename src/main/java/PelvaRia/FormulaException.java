/*
 * Carries a SQL error whose kind code is passed, together with the message, to ConnectorException.
 * create builds that message from a pattern through format.
 */
package PelvaRia;

/**
 * An error in a SQL statement or expression: one that does not parse, cannot be normalized or
 * cannot be evaluated. The code is the kind of error.
 */
public class FormulaException extends ConnectorException
{
    private static final long serialVersionUID = 1L;

    public FormulaException(String kind, String message)
    {
        super(kind, message);
    }

    public static FormulaException create(String kind, String pattern, Object[] args)
    {
        return new FormulaException(kind, format(pattern, args));
    }

    /** Puts args[n] in the place of each {n}; quotes are kept as written. */
    public static String format(String pattern, Object[] args)
    {
        StringBuilder text = new StringBuilder();
        int i = 0;
        // A brace is a placeholder only when digits run up to the next closing brace and name an
        // existing argument. With args {"x"}, "a {0} {1} {b}" gives "a x {1} {b}". Everything
        // else, unmatched braces and quotes included, is copied one character at a time.
        while (i < pattern.length())
        {
            int close = pattern.indexOf('}', i);
            if (pattern.charAt(i) == '{' && close > i + 1 && pattern.substring(i + 1, close).matches("\\d+")
                    && Integer.parseInt(pattern.substring(i + 1, close)) < args.length)
            {
                text.append(args[Integer.parseInt(pattern.substring(i + 1, close))]);
                // Moving past the closing brace keeps the index digits out of the text.
                i = close + 1;
            }
            else
            {
                text.append(pattern.charAt(i++));
            }
        }
        return text.toString();
    }
}

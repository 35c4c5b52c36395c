/*
 * Immutable bundle of parameter and layout choices, whose fields are read directly within the
 * package. formatName fills the named-parameter pattern through FormulaException.format with one
 * argument.
 */
package PelvaRia;

/**
 * How SqlBuilder writes parameters and a few choices of layout.
 */
public class ParameterFormat
{
    /**
     * valueFormat and nameFormat use different placeholder syntaxes, %s for String.format and {0}
     * for the indexed pattern, so a pattern written for one does not suit the other.
     */
    final String valueFormat;
    final String nameFormat;
    final boolean inlineValues;
    final boolean quoteAllIdentifiers;
    final boolean numberedParameters;
    final boolean useTop;
    final boolean lineBreaks;

    /**
     * @param valueFormat
     *            String.format pattern for an inlined value; %s is its SQL literal
     * @param nameFormat
     *            pattern for a named (or numbered) parameter; {0} is its name (or number)
     * @param inlineValues
     *            write the values of bound parameters in place of their markers
     * @param quoteAllIdentifiers
     *            quote every identifier, not only those that are not plain words
     * @param numberedParameters
     *            write unnamed markers with nameFormat and their position instead of "?"
     * @param useTop
     *            write the row limit as SELECT TOP n instead of after the query
     * @param lineBreaks
     *            start each clause on a new line
     */
    public ParameterFormat(String valueFormat, String nameFormat, boolean inlineValues, boolean quoteAllIdentifiers,
            boolean numberedParameters, boolean useTop, boolean lineBreaks)
    {
        this.valueFormat = valueFormat;
        this.nameFormat = nameFormat;
        this.inlineValues = inlineValues;
        this.quoteAllIdentifiers = quoteAllIdentifiers;
        this.numberedParameters = numberedParameters;
        this.useTop = useTop;
        this.lineBreaks = lineBreaks;
    }

    /** The name or number of a parameter put into the name format. */
    String formatName(Object name)
    {
        // The name goes in as a one-element array, so {0} refers to it. For example, nameFormat
        // "@{0}" with name "id" yields "@id", and with numbered parameters the same pattern and
        // position 2 yields "@2".
        return FormulaException.format(nameFormat, new Object[] { name });
    }
}

/*
 * An ordered set of values, tested as a whole for truth or for being all null.
 */
package PelvaRia;

/**
 * The values of one row.
 */
public class Row
{
    private final Object[] values;

    public Row(Object... values)
    {
        this.values = values;
    }

    /** True when the first value is true: Boolean true, a non-zero number or the text "true". */
    public boolean isTrue()
    {
        Object first = values.length == 0 ? null : values[0];
        if (first instanceof Number)
            return ((Number) first).doubleValue() != 0;
        // parseBoolean ignores case, so "TRUE" is true, while "yes" or a missing first value is
        // false.
        return first != null && Boolean.parseBoolean(first.toString());
    }

    /** True when the row has no value other than null. */
    public boolean isNull()
    {
        for (Object value : values)
        {
            if (value != null)
                return false;
        }
        // A row with no values at all also counts as null.
        return true;
    }
}

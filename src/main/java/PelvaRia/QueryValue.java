/*
 * Wraps one value of a query tree and orders values for comparison. compareTo tries, in order, a
 * null check, numeric comparison through BigDecimal, the value's own ordering for two values of
 * the same class, and finally comparison of their text.
 */
package PelvaRia;

import java.math.BigDecimal;

/**
 * A value in a query tree; it may hold SQL NULL. Values order as numbers when both are numbers,
 * else by their own order when they are of one comparable class, else by their text.
 */
public final class QueryValue implements Comparable<QueryValue>
{
    private final Object value;

    public QueryValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isNull()
    {
        return value == null;
    }

    /** SQL NULL orders before every other value. */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compareTo(QueryValue other)
    {
        Object that = other.value;
        if (value == null || that == null)
        {
            // Two nulls are equal. A null against a non-null gives -1 from the null side and 1
            // from the other side.
            return value == null ? (that == null ? 0 : -1) : 1;
        }
        if (value instanceof Number && that instanceof Number)
        {
            // Numbers go through their text, so Integer 2 and Double 2.0 compare equal, and 10
            // against 9.5 gives 1. A Double NaN or infinity has no decimal form, and the
            // BigDecimal constructor then throws NumberFormatException.
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(that.toString()));
        }
        // Requires the exact same class, so two Strings or two Dates use their own order; mixed
        // classes fall to text.
        if (value instanceof Comparable && value.getClass() == that.getClass())
        {
            return ((Comparable) value).compareTo(that);
        }
        // For example, the number 10 against the string "9" compares "10" with "9" and orders
        // first.
        return value.toString().compareTo(that.toString());
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}

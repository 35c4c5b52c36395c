/*
 * Converts loosely typed formula values to text, integers, doubles, decimals and booleans, and
 * returns the caller's default only for null. Most paths go through asDecimal, which parses text
 * and maps booleans to 1 or 0, so text that is not a number throws instead of giving the default.
 */
package PelvaRia;

import java.math.BigDecimal;

/**
 * Converts formula values between types. A null value gives the default.
 */
class ValueConverter
{
    public String asString(Object value, String defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        if (value instanceof BigDecimal)
        {
            // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** Fractions are truncated toward zero. */
    public long asLong(Object value, long defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        // BigDecimal is sent on to asDecimal, which returns it unchanged; longValue then drops the
        // fraction, so 2.9 gives 2 and -2.9 gives -2.
        if (value instanceof Number && !(value instanceof BigDecimal))
        {
            return ((Number) value).longValue();
        }
        // Text and booleans go through asDecimal, so "12.7" gives 12 and true gives 1.
        return asDecimal(value, null).longValue();
    }

    public double asDouble(Object value, double defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        return asDecimal(value, null).doubleValue();
    }

    /** Throws NumberFormatException for text that is not a number. */
    public BigDecimal asDecimal(Object value, BigDecimal defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        if (value instanceof BigDecimal)
        {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float)
        {
            // valueOf works from the double's shortest decimal string, so 0.1d stays 0.1, but
            // 0.1f, widened to double first, becomes 0.10000000149011612.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number)
        {
            // Integer, Long, Short and Byte convert exactly here.
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // The text is trimmed first, so " 42 " parses as 42; other text throws
        // NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    /** Numbers are true when not zero; text is true/false, yes/no, on/off or 1/0, else the default. */
    public boolean toBoolean(Object value, boolean defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if (value instanceof Number)
        {
            // Compared through signum, so 0 and 0.0 are false and -0.5 is true.
            return asDecimal(value, null).signum() != 0;
        }
        // Case and surrounding spaces are ignored, so " YES " is true; text such as "maybe" gives
        // the default instead of throwing.
        String text = value.toString().trim().toLowerCase();
        if (text.equals("true") || text.equals("yes") || text.equals("on") || text.equals("1"))
        {
            return true;
        }
        if (text.equals("false") || text.equals("no") || text.equals("off") || text.equals("0"))
        {
            return false;
        }
        return defaultValue;
    }
}

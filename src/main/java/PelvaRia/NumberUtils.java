/*
 * Tells whether a value is a boxed number; null gives false.
 */
package PelvaRia;

/**
 * Number checks.
 */
final class NumberUtils
{
    private NumberUtils()
    {
    }

    static boolean isNumber(Object value)
    {
        return value instanceof Number;
    }
}

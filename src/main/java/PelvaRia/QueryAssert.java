/*
 * Non-instantiable utility whose one check method turns a false condition into an
 * IllegalStateException with a fixed message.
 */
package PelvaRia;

/**
 * Checks a condition that a well-formed query tree meets.
 */
final class QueryAssert
{
    private QueryAssert()
    {
    }

    /** Throws IllegalStateException when the condition is false. */
    static void check(boolean condition)
    {
        if (!condition)
        {
            throw new IllegalStateException("The query tree is incomplete.");
        }
    }
}

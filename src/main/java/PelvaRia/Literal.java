/*
 * Wraps one constant value, or a SqlStatement when a subquery stands where a value is expected.
 */
package PelvaRia;

/**
 * A constant (string, number, boolean or NULL), or a subquery used as a value when the value is a
 * statement.
 */
public class Literal extends Expression
{
    private final Object value;

    public Literal(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    /** The subquery this literal stands for, or null for a constant. */
    public SqlStatement getStatement()
    {
        // Any value that is not a statement, null included, gives null.
        return value instanceof SqlStatement ? (SqlStatement) value : null;
    }
}

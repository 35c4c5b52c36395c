/*
 * Represents a function call as a Column named after the function. It holds the argument list, the
 * optional DISTINCT or ALL text, and the OVER text, which is added later through setWindowSpec.
 */
package PelvaRia;

/**
 * A function call such as "UPPER(name)" or "COUNT(DISTINCT id) OVER (PARTITION BY g)".
 */
public class FunctionCall extends Column
{
    ExpressionList<Expression> arguments;
    private final String modifiers;
    private String windowSpec;

    public FunctionCall(String name, ExpressionList<? extends Expression> arguments)
    {
        this(name, null, arguments, false, null);
    }

    public FunctionCall(String name, String alias, ExpressionList<? extends Expression> arguments)
    {
        // hasAlias follows the alias: it is true exactly when an alias is given.
        this(name, alias, arguments, alias != null, null);
    }

    /**
     * @param modifiers
     *            the set quantifier written before the arguments (DISTINCT or ALL), or null
     */
    @SuppressWarnings("unchecked")
    public FunctionCall(String name, String alias, ExpressionList<? extends Expression> arguments, boolean hasAlias, String modifiers)
    {
        super(null, name, alias, null, hasAlias);
        // The caller's list is kept, not copied, and is viewed as a list of Expression. Changes
        // made through either reference show in the other.
        this.arguments = (ExpressionList<Expression>) arguments;
        this.modifiers = modifiers;
    }

    public ExpressionList<Expression> getArguments()
    {
        return arguments;
    }

    public String getModifiers()
    {
        return modifiers;
    }

    /** The text inside OVER (...) of a window function, or null. */
    public String getWindowSpec()
    {
        return windowSpec;
    }

    /**
     * Package-private and not final, so only code in this package can add the OVER text after the
     * call is built.
     */
    void setWindowSpec(String windowSpec)
    {
        this.windowSpec = windowSpec;
    }
}

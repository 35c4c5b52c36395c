/*
 * Subclasses implement evaluate and call checkArguments to keep the argument count within the
 * range. The provider is null when the four-argument constructor is used. getBooleanOption reads a
 * setting leniently.
 */
package PelvaRia;

import java.util.Map;

/**
 * A built-in SQL function: its name, result type (java.sql.Types) and how many arguments it takes.
 */
abstract class BuiltinFunction
{
    protected final FunctionProvider provider;
    protected final String name;
    protected final int resultType;
    private final int minArguments;
    private final int maxArguments;

    protected BuiltinFunction(String name, int resultType, int minArguments, int maxArguments)
    {
        this(null, name, resultType, minArguments, maxArguments);
    }

    protected BuiltinFunction(FunctionProvider provider, String name, int resultType, int minArguments, int maxArguments)
    {
        this.provider = provider;
        this.name = name;
        this.resultType = resultType;
        this.minArguments = minArguments;
        this.maxArguments = maxArguments;
    }

    public abstract Object evaluate(EvalContext context, Object[] params) throws Exception;

    /** Throws FormulaException unless the argument count is within the function's range. */
    protected void checkArguments(Object[] params) throws Exception
    {
        // A null argument array counts as zero arguments.
        int count = params == null ? 0 : params.length;
        if (count < minArguments || count > maxArguments)
        {
            // For example, min 1, max 3 and four arguments gives "X takes 1 to 3 arguments, not
            // 4."; when min and max are equal, the "to" part is left out.
            throw FormulaException.create("Formula", name + " takes " + minArguments
                + (maxArguments == minArguments ? "" : " to " + maxArguments)
                + " arguments, not " + count + ".", new Object[0]);
        }
    }

    /** The option as a boolean: a Boolean, or text true/false; absent gives the default. */
    protected static boolean getBooleanOption(Map<Feature, Object> settings, Feature option, boolean defaultValue)
    {
        // A null settings map gives the default.
        Object value = settings == null ? null : settings.get(option);
        if (value == null)
        {
            return defaultValue;
        }
        // Text is trimmed, then parsed ignoring case: " TRUE " gives true, and "yes" gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString().trim());
    }
}

/*
 * Represents a parameter marker in two forms. The parser's unbound form keeps the marker's name or
 * position. The bound form wraps a ParameterType, takes its name from it and fixes index at 0.
 * getKind, getValue and isUnbound all depend on whether parameter is null.
 */
package PelvaRia;

/**
 * A parameter marker: "?" (numbered by position) or a named one ("@name", ":name"). It is bound
 * when it carries a parameter value.
 */
public class Placeholder extends Expression
{
    private final ValueKind kind;
    private final ParameterType parameter;
    private final String name;
    private final int index;

    /** An unbound marker as the parser reads it; name is null for "?". */
    public Placeholder(String name, int index)
    {
        this.kind = null;
        this.parameter = null;
        this.name = name;
        this.index = index;
    }

    public Placeholder(ParameterType parameter)
    {
        // A null parameter also gives a null kind, so the result behaves as an unbound, unnamed
        // marker.
        this(parameter == null ? null : parameter.getKind(), parameter);
    }

    public Placeholder(ValueKind kind, ParameterType parameter)
    {
        this.kind = kind;
        this.parameter = parameter;
        this.name = parameter == null ? null : parameter.getName();
        this.index = 0;
    }

    public boolean isNamed()
    {
        return name != null;
    }

    public String getName()
    {
        return name;
    }

    /** The 1-based position of a "?" marker in its statement. */
    public int getIndex()
    {
        return index;
    }

    /** The kind the marker is written as: the bound value's kind unless given otherwise. */
    public ValueKind getKind()
    {
        // An explicit kind wins; with none, the parameter's kind is used, and an unbound marker
        // gives null. For example, kind NUMBER given for a parameter of kind BOOLEAN reports
        // NUMBER.
        return kind != null || parameter == null ? kind : parameter.getKind();
    }

    public ParameterType getParameter()
    {
        return parameter;
    }

    public ParameterType getParameterType()
    {
        return parameter;
    }

    public boolean isUnbound()
    {
        return parameter == null;
    }

    public Object getValue()
    {
        return parameter == null ? null : parameter.getValue();
    }
}

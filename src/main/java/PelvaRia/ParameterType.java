/*
 * Immutable parameter value tagged with a ValueKind and a Locale, optionally named. copy derives a
 * renamed instance, nullValue gives the unnamed NULL parameter, and getSqlType maps the kind to a
 * JDBC type code.
 */
package PelvaRia;

import java.sql.Types;
import java.util.Locale;

/**
 * A parameter value with its kind and the locale its text is written in.
 */
public class ParameterType
{
    private final String name;
    private final ValueKind kind;
    private final Object value;
    private final Locale locale;

    /**
     * The public constructor always makes an unnamed parameter; a name is attached only through
     * copy.
     */
    public ParameterType(ValueKind kind, Object value, Locale locale)
    {
        this(null, kind, value, locale);
    }

    private ParameterType(String name, ValueKind kind, Object value, Locale locale)
    {
        this.name = name;
        this.kind = kind;
        this.value = value;
        this.locale = locale;
    }

    public static ParameterType nullValue()
    {
        return new ParameterType(ValueKind.NULL, null, null);
    }

    /** A copy with the same value under another name (null: unnamed). */
    public ParameterType copy(String name)
    {
        return new ParameterType(name, kind, value, locale);
    }

    public String getName()
    {
        return name;
    }

    public ValueKind getKind()
    {
        return kind;
    }

    public Object getValue()
    {
        return value;
    }

    public Locale getLocale()
    {
        return locale;
    }

    /** The java.sql.Types code of the kind. */
    public int getSqlType()
    {
        // A null kind maps to Types.OTHER before the switch, because switching on a null enum
        // would throw NullPointerException. Every kind other than NUMBER, BOOLEAN and NULL falls
        // to VARCHAR.
        if (kind == null)
            return Types.OTHER;
        switch (kind)
        {
            case NUMBER:
                return Types.NUMERIC;
            case BOOLEAN:
                return Types.BOOLEAN;
            case NULL:
                return Types.NULL;
            default:
                return Types.VARCHAR;
        }
    }
}

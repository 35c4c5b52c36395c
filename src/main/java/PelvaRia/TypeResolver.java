/*
 * Static rules for result columns. resolveDimensions takes a precision from the type, lets a given
 * precision override it, and derives the display size from that final value. shouldPromote
 * compares the two types' places in a private rank table.
 */
package PelvaRia;

import java.sql.Types;
import java.util.Map;

/**
 * Rules for SQL result types: the default dimensions of a type and the promotion of operand types.
 */
final class TypeResolver
{
    private TypeResolver()
    {
    }

    /**
     * Returns {precision, scale, displaySize} for a java.sql.Types code. Given values are kept; a null
     * one takes the type's default. Signed numbers show a sign, decimals also a point. The settings
     * are the connection's evaluation settings; none of them changes the defaults.
     */
    public static int[] resolveDimensions(Map<Feature, Object> settings, int sqlType, Integer precision,
                                          Integer scale, Integer displaySize, boolean unsigned)
    {
        int p;
        int d;
        // Types not listed here, character types among them, get a default precision of 2000.
        switch (sqlType)
        {
            case Types.TINYINT: p = 3; break;
            case Types.SMALLINT: p = 5; break;
            case Types.INTEGER: p = 10; break;
            // The largest unsigned 64-bit value, 18446744073709551615, has 20 digits, one more
            // than the signed maximum.
            case Types.BIGINT: p = unsigned ? 20 : 19; break;
            case Types.NUMERIC:
            case Types.DECIMAL: p = 38; break;
            case Types.REAL:
            case Types.FLOAT: p = 7; break;
            case Types.DOUBLE: p = 15; break;
            case Types.BIT:
            case Types.BOOLEAN: p = 1; break;
            case Types.DATE: p = 10; break;
            case Types.TIME: p = 12; break;
            case Types.TIMESTAMP: p = 23; break;
            default: p = 2000; break;
        }
        // The given precision replaces the default before the display size is derived, so INTEGER
        // with precision 5 gets a display size of 6, not 11.
        if (precision != null)
        {
            p = precision;
        }
        // Scale has no per-type default: null always means 0.
        int s = scale != null ? scale : 0;
        if (isInteger(sqlType))
        {
            // A signed integer adds one place for the sign: INTEGER gives 10 + 1 = 11, unsigned
            // INTEGER gives 10.
            d = unsigned ? p : p + 1;
        }
        else if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC)
        {
            // The default DECIMAL precision of 38 gives a display size of 40.
            d = p + 2;
        }
        else if (sqlType == Types.FLOAT || sqlType == Types.REAL || sqlType == Types.DOUBLE)
        {
            // digits, sign, point and an exponent such as E-308
            d = p + 9;
        }
        else if (sqlType == Types.BIT || sqlType == Types.BOOLEAN)
        {
            // Fixed at 5 whatever the precision is.
            d = 5;
        }
        else
        {
            d = p;
        }
        // A given display size replaces the derived one. The result order is precision, scale,
        // then display size.
        return new int[] { p, s, displaySize != null ? displaySize : d };
    }

    /**
     * True when a formula over the two types takes the right type: it ranks higher in
     * TINYINT < SMALLINT < INTEGER < BIGINT < NUMERIC/DECIMAL < FLOAT < DOUBLE < character types.
     */
    public static boolean shouldPromote(int leftType, int rightType)
    {
        // The comparison is strict, so equal ranks (NUMERIC with DECIMAL, or two unlisted types)
        // keep the left type; INTEGER with DOUBLE gives 7 > 3, so true.
        return rank(rightType) > rank(leftType);
    }

    private static boolean isInteger(int sqlType)
    {
        return sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER
            || sqlType == Types.BIGINT;
    }

    private static int rank(int sqlType)
    {
        switch (sqlType)
        {
            case Types.TINYINT: return 1;
            case Types.SMALLINT: return 2;
            case Types.INTEGER: return 3;
            case Types.BIGINT: return 4;
            case Types.NUMERIC:
            case Types.DECIMAL: return 5;
            case Types.REAL:
            case Types.FLOAT: return 6;
            case Types.DOUBLE: return 7;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR: return 8;
            // Unlisted types such as DATE rank 0, below every listed type, so they are never
            // promoted to.
            default: return 0;
        }
    }
}

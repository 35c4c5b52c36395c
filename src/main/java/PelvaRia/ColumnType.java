/*
 * An immutable bundle of a type code with its precision, scale and display size, plus one shared
 * constant for booleans.
 */
package PelvaRia;

import java.sql.Types;

/**
 * The SQL type of a value: a java.sql.Types code with its precision, scale and display size.
 */
final class ColumnType
{
    public static final ColumnType BOOLEAN = new ColumnType(Types.BOOLEAN, 1, 0, 5);

    public final int sqlType;
    public final int precision;
    public final int scale;
    public final int displaySize;

    public ColumnType(int sqlType, int precision, int scale, int displaySize)
    {
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.displaySize = displaySize;
    }

    @Override
    public String toString()
    {
        // Prints the four numbers in field order, for example ColumnType(16,1,0,5) for BOOLEAN.
        return "ColumnType(" + sqlType + "," + precision + "," + scale + "," + displaySize + ")";
    }
}

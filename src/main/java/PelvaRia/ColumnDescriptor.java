/*
 * An immutable pair of a column name and its SQL type code, used to build a table's column lookup.
 */
package PelvaRia;

/**
 * A column's name and java.sql.Types code.
 */
public class ColumnDescriptor
{
    private final String name;
    private final int sqlType;

    public ColumnDescriptor(String name, int sqlType)
    {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName()
    {
        return name;
    }

    public int getSqlType()
    {
        return sqlType;
    }
}

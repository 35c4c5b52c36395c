/*
 * Copies an existing column and changes its alias; call copyOf, then setAlias, then build.
 */
package PelvaRia;

/**
 * Builds a column as a copy of another with some parts changed.
 */
public class ColumnBuilder
{
    private Column column;

    public ColumnBuilder copyOf(Expression column)
    {
        // The argument must be a Column or the cast fails. Calling setAlias or build before copyOf
        // finds no column.
        this.column = (Column) column.clone();
        return this;
    }

    /** Sets the alias; explicit tells whether it is written as "AS alias". */
    public ColumnBuilder setAlias(String alias, boolean explicit)
    {
        column.setAlias(alias, explicit);
        return this;
    }

    public Column build()
    {
        return column;
    }
}

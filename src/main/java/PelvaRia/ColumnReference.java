/*
 * The Column subclass for plain named columns; its constructors only fill in defaults before
 * calling Column's constructor.
 */
package PelvaRia;

/**
 * A column named in a statement, optionally qualified by a table ("t.col", "bucket.object.col").
 */
public class ColumnReference extends Column
{
    public ColumnReference(String name)
    {
        this(null, name, null, null, false);
    }

    public ColumnReference(ObjectStorageConfig table, String name)
    {
        this(table, name, null, null, false);
    }

    public ColumnReference(ObjectStorageConfig table, String name, Expression value)
    {
        this(table, name, null, value, false);
    }

    public ColumnReference(ObjectStorageConfig table, String name, String alias, Expression value)
    {
        // Here a non-null alias counts as given, but the Column constructor still stops treating
        // it as explicit when it matches the name. The shorter constructors pass no alias and no
        // explicit flag.
        this(table, name, alias, value, alias != null);
    }

    public ColumnReference(ObjectStorageConfig table, String name, String alias, Expression value, boolean hasAlias)
    {
        super(table, name, alias, value, hasAlias);
    }
}

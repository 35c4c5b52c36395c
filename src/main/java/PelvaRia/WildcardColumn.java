/*
 * A column whose name is always "*", bound to the table it is given.
 */
package PelvaRia;

/**
 * "*" or "t.*" in a select list, or the argument of COUNT(*).
 */
public class WildcardColumn extends Column
{
    public WildcardColumn(ObjectStorageConfig table)
    {
        super(table, "*", null, null, false);
    }
}

/*
 * Wraps TableReference under object-storage names. The constructor reorders its arguments into the
 * superclass order, and each getter forwards to the inherited accessor it renames: column list,
 * table hints, table sample, reference name and schema.
 */
package PelvaRia;

/**
 * A table reference as the Cloud Object Storage side names its parts: the source is the argument
 * list of a table function, the options are the table hints and the properties the table sample.
 * The parser builds every table as one.
 */
public class ObjectStorageConfig extends TableReference
{
    public ObjectStorageConfig(JoinSpec join, String tableFunction, String name, String schema, String catalog, String alias,
            SelectStatement subquery, Arguments source, String options, String properties)
    {
        // The superclass takes catalog first and the table function last, the reverse of this
        // constructor's order, so swapping two String arguments here still compiles but mislabels
        // the table.
        super(catalog, schema, name, alias, join, options, subquery, source, properties, tableFunction);
    }

    public Arguments getSource()
    {
        return getColumnList();
    }

    public String getOptions()
    {
        return getTableHints();
    }

    public String getProperties()
    {
        return getTableSample();
    }

    /** The key the table is looked up by in a map of tables: its reference name. */
    public String getKey()
    {
        return getReferenceName();
    }

    /** The bucket that qualifies the object name, or null. */
    public String getQualifier()
    {
        return getSchema();
    }
}

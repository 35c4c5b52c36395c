/*
 * Holds the parts of a parsed load statement. Only the target table can change after construction,
 * through setFirstTable, and getTable and getFirstTable both read that same field.
 */
package PelvaRia;

/**
 * A statement that loads data into a table: its mode, target table, schema (the data location
 * the data is described by), options and target columns.
 */
public class LoadStatement extends SqlStatement
{
    private final String mode;
    /**
     * Not final because setFirstTable replaces it.
     */
    private ObjectStorageConfig table;
    private final String schema;
    private final String options;
    private final ExpressionList<Column> columns;

    public LoadStatement(String mode, ObjectStorageConfig table, String schema, String options, ExpressionList<Column> columns)
    {
        this.mode = mode;
        this.table = table;
        this.schema = schema;
        this.options = options;
        this.columns = columns;
    }

    public String getMode()
    {
        return mode;
    }

    public ObjectStorageConfig getTable()
    {
        return table;
    }

    public String getSchema()
    {
        return schema;
    }

    /** The schema with only its letters and digits, as tables are keyed by it; null without one. */
    public String getSchemaKey()
    {
        // Strips everything but ASCII letters and digits, so "sales-2.raw" becomes "sales2raw".
        // Accented letters are removed too.
        return StringUtils.replaceAll(schema, "[^a-zA-Z0-9]", "");
    }

    public String getOptions()
    {
        return options;
    }

    public ExpressionList<Column> getColumns()
    {
        return columns;
    }

    @Override
    public ObjectStorageConfig getFirstTable()
    {
        return table;
    }

    @Override
    public void setFirstTable(ObjectStorageConfig table)
    {
        this.table = table;
    }
}

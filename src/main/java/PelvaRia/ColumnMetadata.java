/*
 * A case-insensitive lookup from column name to its descriptor, built once from an array and then
 * only read.
 */
package PelvaRia;

import java.util.HashMap;
import java.util.Map;

/**
 * The columns of a table by name (ignoring case).
 */
public class ColumnMetadata
{
    private final Map<String, ColumnDescriptor> columns = new HashMap<String, ColumnDescriptor>();

    public ColumnMetadata()
    {
    }

    public ColumnMetadata(ColumnDescriptor[] descriptors)
    {
        // Names are stored lower-cased. A later descriptor with the same name, in any case,
        // replaces the earlier one.
        for (ColumnDescriptor descriptor : descriptors)
            columns.put(descriptor.getName().toLowerCase(), descriptor);
    }

    public int size()
    {
        return columns.size();
    }

    public boolean hasColumn(String name)
    {
        return name != null && columns.containsKey(name.toLowerCase());
    }

    public int getSqlType(String name) throws ConnectorException
    {
        // A null or unknown name raises a ConnectorException naming the column instead of
        // returning a type.
        if (!hasColumn(name))
            throw FormulaException.create("Metadata", "Unknown column {0}.", new Object[] { name });
        return columns.get(name.toLowerCase()).getSqlType();
    }
}

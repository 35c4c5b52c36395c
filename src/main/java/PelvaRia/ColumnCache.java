/*
 * Stores and reads a table's column description rows in the connection's shared state, and turns
 * those rows into a name-to-type lookup. The key joins catalog, schema and table, so the same
 * three values must be used to store and to load.
 */
package PelvaRia;

import java.util.List;

/**
 * Columns of tables kept in the connection's state, keyed by catalog, schema and table: the rows
 * that describing a table gave (ColumnName, DataTypeName...).
 */
public class ColumnCache {
    @SuppressWarnings("unchecked")
    public static List<PropertyBag> load(CatalogCapabilities connection, String catalog, String schema, String table) {
        // Example: catalog c, schema s and table t give the key columns:c.s.t. A null part is
        // written as the text null by string concatenation. When nothing is stored under the key,
        // the result is null.
        return (List<PropertyBag>) connection.getServiceInstance().get("columns:" + catalog + "." + schema + "." + table);
    }

    public static void store(CatalogCapabilities connection, String catalog, String schema, String table, List<PropertyBag> columns) {
        connection.getServiceInstance().put("columns:" + catalog + "." + schema + "." + table, columns);
    }

    /** The cached columns as metadata, with SQL types from their type names; empty when none are cached. */
    public static ColumnMetadata toMetadata(List<PropertyBag> columns) {
        if (columns == null) {
            return new ColumnMetadata();
        }
        ColumnDescriptor[] descriptors = new ColumnDescriptor[columns.size()];
        for (int i = 0; i < descriptors.length; i++) {
            String type = StringUtils.valueOf(columns.get(i).getValue("DataTypeName")).toLowerCase();
            // Type names compare after lower-casing, so BIGINT maps to Types.BIGINT. Any name not
            // listed, such as varchar or date, maps to VARCHAR.
            int sqlType = type.equals("integer") || type.equals("int") ? java.sql.Types.INTEGER
                    : type.equals("long") || type.equals("bigint") ? java.sql.Types.BIGINT
                    : type.equals("decimal") ? java.sql.Types.DECIMAL
                    : type.equals("double") || type.equals("float") ? java.sql.Types.DOUBLE
                    : type.equals("boolean") ? java.sql.Types.BOOLEAN : java.sql.Types.VARCHAR;
            descriptors[i] = new ColumnDescriptor(columns.get(i).getValue("ColumnName"), sqlType);
        }
        return new ColumnMetadata(descriptors);
    }
}

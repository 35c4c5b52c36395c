/*
 * Serves a list of rows as a forward-only QueryResult with fixed columns. The position starts
 * before the first row, and next() advances it before each read.
 */
package PelvaRia;

import java.util.List;

/**
 * A QueryResult over rows already collected.
 */
public class RowListResult implements QueryResult {
    private final Object context;
    private final List<PropertyBag> rows;
    private final ColumnInfo[] columns;
    private int position = -1;

    public RowListResult(Object context, List<PropertyBag> rows, ColumnInfo[] columns) {
        this.context = context;
        this.rows = rows;
        this.columns = columns;
    }

    public boolean next() {
        // Pre-increment moves from -1 to 0 on the first call; an empty list returns false at once.
        return ++position < rows.size();
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public Object getObject(String key) {
        // Valid only after next() has returned true; before that, the position is -1 and the list
        // throws.
        return rows.get(position).getValue(key);
    }

    public void close() {
        // Moving past the end makes every later next() return false.
        position = rows.size();
    }
}

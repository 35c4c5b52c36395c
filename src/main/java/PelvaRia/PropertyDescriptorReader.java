/*
 * Steps through a list of string arrays with an index that starts before the first row. A caller
 * must call next and get true before reading, because get throws IllegalStateException outside the
 * rows.
 */
package PelvaRia;

import java.util.List;

/**
 * A cursor over setting descriptor rows: next() moves to the next row, get(i) reads its column i.
 */
public class PropertyDescriptorReader {
    private final List<String[]> rows;
    private int index = -1;

    PropertyDescriptorReader(List<String[]> rows) {
        this.rows = rows;
    }

    public boolean next() {
        // The index stops one past the end, so further next calls after the last row keep
        // returning false and the index never grows.
        if (index < rows.size()) {
            index++;
        }
        return index < rows.size();
    }

    /** Column i of the current row; "" for a column the row does not have. */
    public String get(int i) {
        if (index < 0 || index >= rows.size()) {
            throw new IllegalStateException("No current descriptor row");
        }
        String[] row = rows.get(index);
        return i < row.length ? row[i] : "";
    }

    public boolean isVisible() {
        return get(7).equalsIgnoreCase("true");
    }
}

/*
 * Keeps two parallel lists, entries and values, which add grows together so that a row index means
 * the same in both. The setters replace in place and never change the row count.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties and their values by row; it can serve as the row source of its own table.
 */
class PropertyList implements PropertyRowSource {
    private final List<PropertyEntry> entries = new ArrayList<PropertyEntry>();
    private final List<String> values = new ArrayList<String>();

    public void add(PropertyEntry entry, String value) {
        entries.add(entry);
        values.add(value);
    }

    @Override
    public int getRowCount() {
        return entries.size();
    }

    /** The entry of a row, or null for a row past the list. */
    public PropertyEntry getEntry(int row) {
        return row >= 0 && row < entries.size() ? entries.get(row) : null;
    }

    public PropertyValueCell getValue(int row) {
        PropertyEntry entry = getEntry(row);
        // Each call wraps the stored text in a new cell; a row outside the list gives null instead
        // of throwing.
        return entry == null ? null : new PropertyValueCell(values.get(row));
    }

    /** Takes an entry or the name an editor returns; a new name keeps the row's description. */
    public void setEntry(int row, Object value) {
        // Anything that is not an entry, such as the text "timeout", becomes a UserDefined entry
        // that keeps the old row's description. An out-of-range row throws from entries.get.
        entries.set(row, value instanceof PropertyEntry ? (PropertyEntry) value
                : new PropertyEntry.UserDefined(String.valueOf(value), entries.get(row).description));
    }

    /** Takes a cell or the text an editor returns. */
    public void setValue(int row, Object value) {
        if (value instanceof PropertyValueCell)
            value = ((PropertyValueCell) value).value;
        values.set(row, value == null ? null : value.toString());
    }
}

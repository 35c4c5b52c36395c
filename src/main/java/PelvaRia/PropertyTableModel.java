/*
 * Adapts a property list to a two-column Swing table of property names and values. The row count
 * comes from the row source, while cells are read and written through the property list, so both
 * must describe the same rows. Each editability check also reports the row's editability and
 * description to the optional listener.
 */
package PelvaRia;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel extends AbstractTableModel {
    private PropertyList properties;
    private PropertyRowSource rowProvider;
    private CellEditListener listener;

    public PropertyTableModel(PropertyList pl, PropertyRowSource prs) {
        this.properties = pl;
        this.rowProvider = prs;
    }

    public void setListener(CellEditListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowCount() {
        return this.rowProvider.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "Property Name";
        }
        return "Property Value";
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 0) {
            return PropertyEntry.class;
        }
        return PropertyValueCell.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int col) {
        boolean isEditable = false;
        String helpString = "";
        Object entry = this.properties.getEntry(rowIndex);
        if (entry == null) {
            return false;
        }
        if (entry instanceof PropertyEntry.Predefined) {
            isEditable = false;
            helpString = ((PropertyEntry.Predefined) entry).description;
        } else if (entry instanceof PropertyEntry.UserDefined) {
            isEditable = true;
            helpString = ((PropertyEntry.UserDefined) entry).description;
        }
        // The listener hears about every editability query, even when the answer for this column
        // is false. Rows with no entry return earlier and notify nothing.
        if (this.listener != null) {
            this.listener.onCellEdit(isEditable, helpString);
        }
        // User-defined entries edit the name column, predefined ones the value column.
        return isEditable ? col == 0 : col == 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int column) {
        // Column 0 shows the row's entry, column 1 its value.
        if (column == 1) {
            return this.properties.getValue(rowIndex);
        }
        return this.properties.getEntry(rowIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int column) {
        // Writes mirror getValueAt: column 1 sets the value, and any other column replaces the
        // entry.
        if (column == 1) {
            this.properties.setValue(rowIndex, value);
        } else {
            this.properties.setEntry(rowIndex, value);
        }
    }
}

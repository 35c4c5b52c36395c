/*
 * Callback interface; implementers receive each row's editability result.
 */
package PelvaRia;

/**
 * Told, on each editability check of a table row, whether the row is editable and its help text.
 */
interface CellEditListener {
    void onCellEdit(boolean isEditable, String helpString);
}

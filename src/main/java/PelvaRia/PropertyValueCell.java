/*
 * Immutable wrapper of a row's value text, which toString returns unchanged, null included.
 */
package PelvaRia;

/**
 * The value cell of a property row.
 */
class PropertyValueCell {
    public final String value;

    PropertyValueCell(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

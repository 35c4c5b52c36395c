/*
 * Builds the empty PropertyBag that holds a new row.
 */
package PelvaRia;

public class RowFactory {
    public static PropertyBag newRow() {
        return new PropertyBag();
    }
}

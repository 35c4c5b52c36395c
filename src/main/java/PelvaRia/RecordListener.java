/*
 * Callback given each record, as a PropertyBag, as it is produced.
 */
package PelvaRia;

public interface RecordListener {
    void onRecord(PropertyBag record) throws ConnectorException;
}

/*
 * Receives notifications about named entries and key-value pairs: creation, additions, changes,
 * value and index updates, refreshes, flushes and removals. The interface itself fixes no order of
 * calls.
 */
package PelvaRia;

public interface SchemaEventListener {
    void onNameChanged(String name);

    void onNameRemoved(String name);

    void onEntryAdded(String name, String value, String detail, boolean flag);

    void onRefresh(String name);

    void onIndexed(int index, String name);

    void onValuesSet(String name, String[] values);

    void onDeleted(String name);

    void onCreated(String name);

    void onFlushed(String name);

    void onPairSet(String key, String value);

    void onEntryChanged(String name, String value, String detail, boolean flag);

    void onPairRemoved(String key, String value);
}

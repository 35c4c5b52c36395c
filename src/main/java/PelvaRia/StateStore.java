/*
 * A string-keyed object store, read with get and written with put.
 */
package PelvaRia;

public interface StateStore {
    Object get(String key);

    void put(String key, Object value);
}

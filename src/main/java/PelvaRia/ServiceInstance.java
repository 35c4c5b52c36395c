/*
 * Stores connection state in a synchronized map from names to values; the attribute methods are
 * aliases of get and put.
 */
package PelvaRia;

import java.util.Hashtable;

/**
 * The state a connection keeps between statements: the query cache, the access token, the
 * looked-up CRN, stored describe results.
 */
public class ServiceInstance implements StateStore {
    /**
     * Hashtable rejects null keys and values with NullPointerException, so storing null cannot be
     * used to clear an entry.
     */
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public Object getAttribute(String name) {
        return get(name);
    }

    public void setAttribute(String name, Object value) {
        put(name, value);
    }
}

/*
 * A single shared manager that merges a connection string's kept settings with new ones and opens
 * a CoreConnection on the result. Settings are kept per exact connection string, and only when the
 * merged settings turn pooling on.
 */
package PelvaRia;

import java.util.Hashtable;

/**
 * Opens CoreConnections. With UseConnectionPooling set, the settings of a connection string are
 * kept, and a later open of the same string starts from them.
 */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();
    private final Hashtable<String, Hashtable<String, Object>> pooled = new Hashtable<String, Hashtable<String, Object>>();

    public static ConnectionManager getInstance() {
        return instance;
    }

    /** The kept settings of the connection string, or null. */
    public Hashtable<String, Object> getCached(String connectionString) {
        return pooled.get(connectionString);
    }

    public CoreConnection open(String source, String connectionString, Hashtable<String, Object> settings) throws ConnectorException {
        Hashtable<String, Object> merged = new Hashtable<String, Object>();
        Hashtable<String, Object> kept = pooled.get(connectionString);
        if (kept != null) {
            merged.putAll(kept);
        }
        // New settings are applied last, so they override kept ones: kept a=1 and new a=2 give
        // a=2.
        merged.putAll(settings);
        // The flag is read under the lower-case key useconnectionpooling, so it is found only when
        // the key is passed in that case. A kept true flag stays on for later opens of the same
        // string, and each such open replaces the kept settings with the new merge.
        if (StringUtils.toBoolean(StringUtils.valueOf(merged.get("useconnectionpooling")), false)) {
            pooled.put(connectionString, merged);
        }
        return new CoreConnection(source, connectionString, merged);
    }
}

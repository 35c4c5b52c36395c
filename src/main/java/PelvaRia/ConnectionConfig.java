/*
 * A thin wrapper over a CoreConnection that reads properties, resolves integer feature settings
 * with two fallbacks, and logs under the connection category.
 */
package PelvaRia;

/**
 * The settings and log of a connection, as the result readers use them.
 */
class ConnectionConfig {
    private final CoreConnection connection;

    public ConnectionConfig(CoreConnection connection) {
        this.connection = connection;
    }

    public String getProperty(String name) {
        return connection.getProperty(name);
    }

    /** The feature's setting (named as the feature), else its default value, else def. */
    public int getInt(Feature feature, int def) {
        // The property name is the enum constant's name. With the property missing and no entry in
        // FeatureValues.DEFAULT, the result is def, and an unparsable value also goes to parseInt
        // with def as its default.
        Object value = getProperty(feature.name());
        if (value == null) {
            value = FeatureValues.DEFAULT.get(feature);
        }
        return value == null ? def : StringUtils.parseInt(value.toString(), def);
    }

    public void log(int level, String message, Object... args) {
        connection.log(level, LogCategory.CONNECTION, message, args);
    }
}

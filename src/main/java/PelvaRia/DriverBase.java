/*
 * Gives driver classes a shared check that refuses setting names outside a known set, raising an
 * SQLException.
 */
package PelvaRia;

import java.sql.SQLException;
import java.util.Set;

/**
 * Base of the JDBC driver class: the checks it applies to the settings it is given.
 */
public abstract class DriverBase {
    /**
     * Refuses a setting name the driver does not know. propset and name are both lower case with
     * spaces and underscores removed.
     */
    protected void checkPropertyName(Set<String> propset, String name) throws SQLException {
        // The lookup is exact, so the caller must normalise name the same way as the entries of
        // propset.
        if (!propset.contains(name)) {
            throw DriverUtil.createSQLException(Messages.get("unknownProperty", name));
        }
    }
}

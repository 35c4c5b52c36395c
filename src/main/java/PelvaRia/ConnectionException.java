/*
 * A ConnectorException subclass whose integer code is stored as text, so 401 becomes "401"; it
 * also has a helper that builds messages.
 */
package PelvaRia;

/**
 * A failure while setting up a connection (such as an untrusted server certificate), with a
 * numeric code.
 */
public class ConnectionException extends ConnectorException {
    public ConnectionException(int code, String message) {
        super(String.valueOf(code), message);
    }

    /** The message of e, or its description when it has none. */
    public static String getErrorMessage(Exception e) {
        return StringUtils.errorMessage(e);
    }
}

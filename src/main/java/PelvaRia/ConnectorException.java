/*
 * Carries a failure of the driver's core together with a code that callers read back through
 * getCode.
 */
package PelvaRia;

/**
 * An error raised by the driver's core: a service code (HTTP status or the driver's own) and a message.
 */
public class ConnectorException extends Exception {
    /**
     * Starts as "" so the constructors without a code leave an empty string rather than null.
     */
    private String code = "";

    public ConnectorException() {
        super();
    }

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ConnectorException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

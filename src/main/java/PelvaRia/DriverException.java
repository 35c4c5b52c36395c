package PelvaRia;

/**
 * <P>
 * <code>DriverException</code> represents a driver exception with a message.
 */
public class DriverException extends ConnectorException {
    /**
     * Creates a new <code>DriverException</code> with a message
     * @param errmsg the exception message
     */
    public DriverException(String errmsg) {
        // The error code is always empty. Only the message is carried.
        super("", errmsg);
    }
}

/*
 * Builds a ConnectorException from a code and a message template whose {n} placeholders
 * TextHelper.format fills.
 */
package PelvaRia;

/**
 * Builds the errors the driver raises itself: a code and a message with {n} arguments.
 */
public class SqlQueryError {
    public static ConnectorException create(String code, String message, Object... args) {
        return new ConnectorException(code, TextHelper.format(message, args));
    }
}

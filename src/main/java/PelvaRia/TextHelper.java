/*
 * Formats messages by numbered placeholders and passes error text and integer parsing on to
 * StringUtils.
 */
package PelvaRia;

/**
 * Message helpers.
 */
public class TextHelper {
    /** Replaces {0}, {1}... with the arguments. */
    public static String format(String message, Object... args) {
        if (message == null) return null;
        // Indexes are replaced in order, so format("{0} of {1}", 3, 5) gives "3 of 5"; a null args
        // array leaves the message unchanged.
        for (int i = 0; args != null && i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }

    public static String getMessage(Throwable ex) {
        return StringUtils.errorMessage(ex);
    }

    public static int parseInt(String s, int def) {
        return StringUtils.parseInt(s, def);
    }
}

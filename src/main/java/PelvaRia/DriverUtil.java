/*
 * Helpers of the JDBC entry point: decoding percent escapes in a URL and building an SQLException
 * from a message.
 */
package PelvaRia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Helpers of the JDBC driver entry.
 */
public class DriverUtil {
    /**
     * Decodes %XX escapes (UTF-8) in the connection string part of a URL. A '%' not followed by two
     * hex digits is kept as written, so values such as "%APPDATA%\..." pass unchanged.
     */
    public static String decodeUrl(String url) {
        // Null, or text without any '%', is returned as the same string.
        if (url == null || url.indexOf('%') < 0) {
            return url;
        }
        StringBuilder out = new StringBuilder(url.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < url.length()) {
            // Gathers a run of consecutive escapes as bytes, so a multi-byte UTF-8 character such
            // as %C3%A9 decodes to one character.
            while (i + 2 < url.length() && url.charAt(i) == '%' && hex(url.charAt(i + 1)) >= 0 && hex(url.charAt(i + 2)) >= 0) {
                bytes.write(hex(url.charAt(i + 1)) * 16 + hex(url.charAt(i + 2)));
                i += 3;
            }
            if (bytes.size() > 0) {
                out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            // A plain character, or a '%' not followed by two hex digits, is copied as written.
            if (i < url.length()) {
                out.append(url.charAt(i++));
            }
        }
        return out.toString();
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    public static SQLException createSQLException(String message) {
        return new SQLException(message);
    }
}

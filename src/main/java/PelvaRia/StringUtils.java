/*
 * Stateless static helpers, most of which tolerate null: comparisons, lenient parsing that falls
 * back to a default, literal-separator splitting, URL and Base64 encoding, and masking of
 * sensitive setting values. They also split bracketed "[schema].[name]" names and copy
 * multi-valued PropertyBag entries. sleep is the only one that blocks.
 */
package PelvaRia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * String, byte and property helpers shared by the driver's core.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static String ifEmpty(String value, String fallback) {
        return isNullOrEmpty(value) ? fallback : value;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) return false;
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    public static boolean toBoolean(String s, boolean def) {
        // Only null or empty gives def. Any other text but true, 1 or yes (case and spaces
        // ignored) gives false, so "maybe" with def true returns false.
        if (isNullOrEmpty(s)) return def;
        s = s.trim();
        return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes");
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return def;
        }
    }

    public static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception ex) {
            return def;
        }
    }

    public static String replaceAll(String s, String regex, String replacement) {
        return s == null ? null : s.replaceAll(regex, replacement);
    }

    /** Splits on the separator, trimming each part when asked. */
    public static String[] split(String s, boolean trim, String separator) {
        // The separator is matched literally, and limit -1 keeps trailing empty parts: "a,,b," on
        // "," gives a, empty, b, empty.
        String[] parts = s.split(java.util.regex.Pattern.quote(separator), -1);
        if (trim) {
            for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
        }
        return parts;
    }

    public static String valueOf(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static String getSystemProperty(String name, String def) {
        return System.getProperty(name, def);
    }

    public static <K> Enumeration<K> keys(Map<K, ?> map) {
        // The keys are copied first, so later map changes do not affect the enumeration.
        return Collections.enumeration(new ArrayList<K>(map.keySet()));
    }

    public static void sleep(Object lock, long millis) {
        // Waiting on the lock's monitor means a notify on that object ends the sleep early. An
        // interrupt ends it too and re-sets the thread's interrupt flag.
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static String errorMessage(Throwable ex) {
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    /** Masks the value of a setting whose name is among the sensitive ones. */
    public static String maskValue(String name, String value, String[] sensitive) {
        // Names match ignoring case; a null name, or a null or empty value, is returned unmasked.
        if (name == null || isNullOrEmpty(value)) return value;
        for (String s : sensitive) {
            if (s.equalsIgnoreCase(name)) return "********";
        }
        return value;
    }

    public static byte[] stringToBytes(String s, String charset) throws Exception {
        return s.getBytes(charset);
    }

    public static String bytesToString(byte[] data, String charset) throws Exception {
        return new String(data, charset);
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Base64 */
    public static String encodeBytes(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBytes(String s) {
        return Base64.getDecoder().decode(s);
    }

    /** The schema of a dotted name such as "[bucket].[object.csv]", or "" when it has none. */
    public static String extractSchema(String name) {
        // Only names starting with "[" are split, at the first "].": "[bucket].[object.csv]" finds
        // it at index 7 and gives "bucket", while "a.b" gives "".
        int dot = name.startsWith("[") ? name.indexOf("].") : -1;
        return dot < 0 ? "" : name.substring(1, dot);
    }

    /** The last part of a dotted name such as "[bucket].[object.csv]", without brackets. */
    public static String extractTableName(String name) {
        int dot = name.startsWith("[") ? name.indexOf("].") : -1;
        // For that example the rest, "[object.csv]", loses its brackets; a name without a leading
        // bracket comes back whole.
        String table = dot < 0 ? name : name.substring(dot + 2);
        return table.startsWith("[") && table.endsWith("]") ? table.substring(1, table.length() - 1) : table;
    }

    /**
     * Copies every value of source into dest. With onlyMissing, names that dest already holds are
     * kept as they are.
     */
    public static void copyProperties(PropertyBag source, PropertyBag dest, boolean onlyMissing) {
        for (String key : source.getKeys()) {
            // Values are replaced per key: dest's are removed, then source's are added in order.
            // So a key with two values in source ends with exactly those two in dest.
            if (onlyMissing && dest.getCount(key) > 0) continue;
            dest.remove(key);
            for (int i = 0; i < source.getCount(key); i++) dest.addValue(key, source.getValue(key, i));
        }
    }
}

/*
 * Returns def when value is null or empty, else value itself.
 */
package PelvaRia;

public class StringHelper {
    public static String valueOrDefault(String value, String def) {
        return StringUtils.ifEmpty(value, def);
    }
}

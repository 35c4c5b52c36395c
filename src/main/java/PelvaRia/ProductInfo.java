/*
 * Loads product.tsv through PropertyDescriptors.readTable on first use and serves its rows as a
 * name-to-value map. get and getSensitiveProperties both go through this lazily built,
 * synchronized cache.
 */
package PelvaRia;

import java.util.HashMap;
import java.util.Map;

/**
 * Product facts (name, version, help URL, licence text, sensitive setting names...), read from
 * product.tsv beside this class: one "Name<TAB>Value" row a fact.
 */
public class ProductInfo {
    private static Map<String, String> facts;

    /** The named fact, or "" when the product has none. */
    public static String get(String name) {
        String value = facts().get(name);
        return value == null ? "" : value;
    }

    /** Names of the settings whose values are masked when written to a log. */
    public static String[] getSensitiveProperties() {
        return StringUtils.split(get("SensitiveProperties"), true, ",");
    }

    private static synchronized Map<String, String> facts() {
        if (facts == null) {
            Map<String, String> map = new HashMap<String, String>();
            for (String[] row : PropertyDescriptors.readTable("product.tsv")) {
                // A row that holds only a name maps to "". If a name is repeated, the last row's
                // value wins, because put overwrites.
                map.put(row[0], row.length > 1 ? row[1] : "");
            }
            // The map is assigned only after it is filled, and facts() is synchronized, so no
            // caller sees a partly built map.
            facts = map;
        }
        return facts;
    }
}

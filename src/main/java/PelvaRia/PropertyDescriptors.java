/*
 * Loads settings.tsv once, lazily and under the class lock, into an unmodifiable list of split
 * rows. That list is shared by every PropertyDescriptorReader and by isHidden. readTable is also
 * the loader ProductInfo uses for product.tsv.
 */
package PelvaRia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The driver's setting descriptors, one row a setting, read from settings.tsv beside this class.
 * Columns: 0 name, 1 type, 2 category, 3 default, 4 comma-separated choices, 5 description,
 * 6 required, 7 visible.
 */
public class PropertyDescriptors {
    /**
     * Entry 0 is the product's own name. The others are the products whose name may qualify a URL,
     * as in "sync:jdbc:ibmcloudsqlquery:...". All are lower case, since URLs are matched lowercased.
     */
    public static final String[] productNames = { "ibmcloudsqlquery", "sync", "cloudhub", "enterprisehub" };

    private static List<String[]> rows;

    /** The descriptors for a product. Every product shares the one setting list. */
    public static PropertyDescriptorReader forProduct(String sku) {
        // The sku argument is not read; each call gets a fresh reader with its own position over
        // the same shared rows.
        return new PropertyDescriptorReader(rows());
    }

    /** True when the descriptor of the named setting marks it as not visible. */
    public static boolean isHidden(String name) {
        for (String[] row : rows()) {
            if (row[0].equalsIgnoreCase(name)) {
                // Only the first row with a matching name decides. A row shorter than eight
                // columns, or a name with no row, is not hidden; a column-7 value of "TRUE" also
                // means shown, because the comparison ignores case.
                return row.length > 7 && !row[7].equalsIgnoreCase("true");
            }
        }
        return false;
    }

    private static synchronized List<String[]> rows() {
        if (rows == null) {
            rows = Collections.unmodifiableList(readTable("settings.tsv"));
        }
        return rows;
    }

    /** Reads a tab-separated resource of this package; blank lines and lines starting with '#' are skipped. */
    static List<String[]> readTable(String resource) {
        List<String[]> table = new ArrayList<String[]>();
        // A relative resource name resolves against this class's package, and try-with-resources
        // closes the stream even when reading fails.
        try (InputStream in = PropertyDescriptors.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + resource);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The limit -1 keeps trailing empty fields, so "a\tb\t" gives three fields, the
                // last one empty. Lines are not trimmed, so a line of spaces becomes a row.
                table.add(line.split("\t", -1));
            }
        } catch (IOException ex) {
            // IOException is rethrown unchecked, so callers need no throws clause; a missing
            // resource raises IllegalStateException instead.
            throw new UncheckedIOException(ex);
        }
        return table;
    }
}

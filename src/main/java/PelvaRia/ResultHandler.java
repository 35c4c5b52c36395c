/*
 * Fetches a job's result object with a GET and parses it into rows without going through parse.
 * CSV goes through readCsv. JSON lines go through readJsonLines and names, which keep each line's
 * member order and reuse flatten for nested values. handle then trims the rows to the limit and
 * renames the columns. The steps run in that order, so the limit counts rows before renaming.
 */
package PelvaRia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a job's result object ("objectName" in the bucket "schemaname" of "region") and returns
 * its rows: CSV with a header line (an empty field is null), or JSON lines for a .json object.
 * A "limit" of zero or more keeps that many rows; "aliasmapping" ("name=alias;...") renames
 * columns.
 */
public class ResultHandler extends RestResponseHandler {

    @Override
    public PropertyBag[] handle(Connection cxn, PropertyBag props) throws ConnectorException {
        String key = props.getValue("objectName");
        PropertyBag request = new PropertyBag();
        // The URL is built from the region, the bucket named by "schemaname" and the object key.
        request.setValue("url", UrlBuilder.objectUrl(props.getValue("region"), props.getValue("schemaname"), key, ""));
        request.setValue("requesttype", "GET");
        RequestSettings settings = new RequestSettings();
        settings.loadFrom(request);
        String text = new String(cxn.send(settings), StandardCharsets.UTF_8);
        // The suffix test is case-sensitive: "x.JSON" is read as CSV.
        List<PropertyBag> rows = key.endsWith(".json") ? readJsonLines(text) : readCsv(text);
        int limit = StringUtils.parseInt(props.getValue("limit"), -1);
        // Rows are dropped from the end, so the first ones stay; limit 2 on five rows keeps rows 1
        // and 2, and limit 0 keeps none. A limit of -1, as ResultReader sends for all rows, keeps
        // everything.
        while (limit >= 0 && rows.size() > limit) {
            rows.remove(rows.size() - 1);
        }
        String mapping = props.getValue("aliasmapping");
        if (!StringUtils.isNullOrEmpty(mapping)) {
            List<PropertyBag> renamed = new ArrayList<PropertyBag>();
            for (PropertyBag row : rows) {
                PropertyBag out = new PropertyBag();
                for (String column : row.getKeys()) {
                    // Columns without a matching pair keep their names; each row is rebuilt, so
                    // the original rows are left as they were.
                    out.setValue(alias(mapping, column), row.getValue(column));
                }
                renamed.add(out);
            }
            rows = renamed;
        }
        return rows.toArray(new PropertyBag[0]);
    }

    private static String alias(String mapping, String column) {
        for (String pair : mapping.split(";")) {
            int eq = pair.indexOf('=');
            // The first matching pair wins and the name is matched ignoring case. eq > 0 skips
            // pairs with no "=" or an empty name. With "id=Key;Name=Title", the column "name"
            // becomes "Title".
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(column)) {
                return pair.substring(eq + 1);
            }
        }
        return column;
    }

    private static List<PropertyBag> readJsonLines(String text) {
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        // Splits on LF or CRLF; blank lines give no row.
        for (String line : text.split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                PropertyBag row = new PropertyBag();
                JSONObject object = new JSONObject(line);
                // Names are taken from the text because a JSONObject's key set does not keep the
                // order of the line; the names also prefix nested values, as in "addr.city".
                for (String name : names(line)) {
                    flatten(object.get(name), name, row);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The names of a JSON line's members, in the order that the line writes them. */
    private static List<String> names(String line) {
        List<String> names = new ArrayList<String>();
        JSONTokener tokener = new JSONTokener(line);
        // Each pass needs '{' or ',' followed by a quote that opens a name. It reads the name,
        // steps over the ':' and skips the whole value with nextValue, so nested members are not
        // listed. For {"b":1,"a":{"x":2}} the result is [b, a]; the closing '}' ends the loop.
        for (char c = tokener.nextClean(); (c == '{' || c == ',') && tokener.nextClean() == '"'; c = tokener.nextClean()) {
            names.add(tokener.nextString('"'));
            tokener.nextClean();
            tokener.nextValue();
        }
        return names;
    }

    /** RFC 4180 records; the first one names the columns. */
    static List<PropertyBag> readCsv(String text) {
        List<List<String>> records = new ArrayList<List<String>>();
        List<String> record = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        // quoted means the reader is inside quotes. wasQuoted means the current field used quotes,
        // so "" gives an empty string rather than null.
        boolean quoted = false, wasQuoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                // Inside quotes, a doubled quote stands for one literal quote.
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    // Text after a closing quote still belongs to the field: "ab"c reads as abc.
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                // A quote anywhere outside quotes starts quoting, so a"b"c also reads as abc.
                quoted = wasQuoted = true;
            } else if (c == ',' || c == '\n') {
                record.add(field.length() == 0 && !wasQuoted ? null : field.toString());
                field.setLength(0);
                wasQuoted = false;
                if (c == '\n') {
                    records.add(record);
                    record = new ArrayList<String>();
                }
            } else if (c != '\r') {
                field.append(c);
            }
        }
        // Adds a last record with no trailing newline. Text that ends in a newline leaves nothing
        // here, so no empty record is added. A blank line in the middle, however, becomes a record
        // with one null field.
        if (field.length() > 0 || wasQuoted || !record.isEmpty()) {
            record.add(field.length() == 0 && !wasQuoted ? null : field.toString());
            records.add(record);
        }
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        // Record 0 is the header, so a header alone gives no rows. For "a,b\n1,\n" the single row
        // has a="1" and b=null.
        for (int r = 1; r < records.size(); r++) {
            PropertyBag row = new PropertyBag();
            List<String> header = records.get(0);
            for (int c = 0; c < header.size(); c++) {
                // Short records are padded with null; fields beyond the header's length are
                // dropped.
                row.setValue(header.get(c), c < records.get(r).size() ? records.get(r).get(c) : null);
            }
            rows.add(row);
        }
        return rows;
    }
}

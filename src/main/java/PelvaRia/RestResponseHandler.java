/*
 * Sends a REST request described by properties and splits the response into rows. handle loads
 * RequestSettings, sends them, turns the body into a JSONObject tree with toTree, and passes that
 * tree to parse. parse picks the repeat paths, gathers the elements at each path with select, and
 * flattens each element into one PropertyBag row. select, expand and flatten are static so that
 * subclasses such as ResultHandler can reuse them.
 */
package PelvaRia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.XML;
import org.json.XMLParserConfiguration;

/**
 * Sends the REST request that a set of properties describes and turns the response into rows:
 * one row per element found at the repeat-element paths, nested names joined with ".". A JSON
 * response is found under "/json"; an XML one under its root element's name.
 */
public class RestResponseHandler {

    public PropertyBag[] handle(Connection cxn, PropertyBag props) throws ConnectorException {
        RequestSettings settings = new RequestSettings();
        settings.loadFrom(props);
        byte[] body = cxn.send(settings);
        // The tree is null for an empty body, so parse returns no rows in that case.
        return parse(toTree(body), settings);
    }

    protected PropertyBag[] parse(Object tree, RequestSettings settings) throws ConnectorException {
        List<String> paths = settings.getRepeatElementXpaths();
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        if (tree == null) {
            return new PropertyBag[0];
        }
        if (paths.isEmpty()) {
            // Without a repeat path the response is one row: the root element's content.
            JSONObject root = (JSONObject) tree;
            String only = root.length() == 1 ? root.keys().next() : null;
            paths = new ArrayList<String>();
            // toTree always wraps the body under a single root key. So an XML body like
            // <result><a>1</a></result> gives {"result":{"a":1}}, the path "/result" and one row
            // a=1. A root whose only value is a scalar, or a root with several keys, takes "/",
            // which selects the whole root.
            paths.add(only != null && (root.get(only) instanceof JSONObject || root.get(only) instanceof JSONArray) ? "/" + only : "/");
        }
        // Rows from each path are added after the rows of the previous path, in path order.
        for (String path : paths) {
            for (Object element : select(tree, path)) {
                PropertyBag row = new PropertyBag();
                flatten(element, "", row);
                rows.add(row);
            }
        }
        return rows.toArray(new PropertyBag[0]);
    }

    /** The response as a tree of JSONObjects, or null for an empty body. */
    public static Object toTree(byte[] body) {
        // The body is read as UTF-8 and trimmed, so whitespace alone counts as empty.
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.startsWith("<")) {
            // A body starting with "<" is read as XML; KEEP_STRINGS keeps element text as strings
            // instead of turning it into numbers or booleans.
            return XML.toJSONObject(text, XMLParserConfiguration.KEEP_STRINGS);
        }
        // Wrapping the value under "json" gives every response an object root, so JSON paths begin
        // with "/json" and a top-level array or scalar still has a name.
        return new JSONObject().put("json", new JSONTokener(text).nextValue());
    }

    /** The values at a path such as "/json/errors/[]/message"; arrays on the way are walked. */
    public static List<Object> select(Object tree, String path) {
        List<Object> current = new ArrayList<Object>();
        current.add(tree);
        for (String step : path.split("/")) {
            // Arrays are expanded at every step anyway, so "[]" marks nothing and is skipped.
            // Empty steps from leading or doubled slashes are skipped too.
            if (step.isEmpty() || step.equals("[]")) {
                continue;
            }
            List<Object> next = new ArrayList<Object>();
            for (Object node : expand(current)) {
                // Nodes without the name are dropped, so a path that matches nowhere gives an
                // empty list, not an error.
                if (node instanceof JSONObject && ((JSONObject) node).has(step)) {
                    next.add(((JSONObject) node).get(step));
                }
            }
            current = next;
        }
        // A final expansion means an array at the end of the path yields its items, one element
        // each.
        return expand(current);
    }

    /**
     * Expands one level only: an array inside an array stays a single item.
     */
    private static List<Object> expand(List<Object> nodes) {
        List<Object> out = new ArrayList<Object>();
        for (Object node : nodes) {
            if (node instanceof JSONArray) {
                for (Object item : (JSONArray) node) out.add(item);
            } else {
                out.add(node);
            }
        }
        return out;
    }

    /** Adds the values of an element to a row; an array gives its name several values. */
    public static void flatten(Object element, String prefix, PropertyBag row) {
        if (element instanceof JSONObject) {
            JSONObject obj = (JSONObject) element;
            for (String key : obj.keySet()) {
                // Nested names join with ".", so {"a":{"b":1}} gives the name "a.b" with the value
                // "1".
                flatten(obj.get(key), prefix.isEmpty() ? key : prefix + "." + key, row);
            }
        } else if (element instanceof JSONArray) {
            for (Object item : (JSONArray) element) {
                // Items keep the same name, so {"tag":["x","y"]} adds two values under "tag".
                flatten(item, prefix, row);
            }
        } else if (element != null && element != JSONObject.NULL) {
            // A scalar with no name, such as a top-level array of strings, is stored under
            // "value".
            row.addValue(prefix.isEmpty() ? "value" : prefix, element.toString());
        }
    }
}

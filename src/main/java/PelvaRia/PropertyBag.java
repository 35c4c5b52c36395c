/*
 * Keeps two insertion-ordered maps keyed by the lowercased name: one maps to the spelling first
 * used, the other to the value list. Every reader goes through list, which falls back to the
 * parent bag only when this bag has no entry for the name. Writers touch only this bag.
 * Single-value getters read index 0, and the alias methods forward to the core getter or setter.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A property bag: names are matched ignoring case and keep the case they were first written in;
 * a name can hold several values (a repeated element, a list setting). Request properties, REST
 * response rows and result rows are all bags of this kind.
 */
public class PropertyBag {
    private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();
    private PropertyBag parent;
    private Object metadata;

    private List<String> list(String name) {
        // The setters also lowercase with the default locale, so names written and read under the
        // same locale match regardless of case.
        List<String> l = values.get(name.toLowerCase());
        // A name this bag does not hold is looked up in the parent, if any.
        if (l == null && parent != null) {
            return parent.list(name);
        }
        return l;
    }

    public String getValue(String name) {
        return getValue(name, 0);
    }

    public String getValue(String name, int index) {
        List<String> l = list(name);
        // A missing name, or an index past the end, gives null rather than throwing; a negative
        // index throws from List.get.
        return l == null || index >= l.size() ? null : l.get(index);
    }

    public String get(String name) {
        return getValue(name);
    }

    public String getProperty(String name) {
        return getValue(name);
    }

    public String getValueAt(String name, int index) {
        return getValue(name, index);
    }

    public int getCount(String name) {
        List<String> l = list(name);
        return l == null ? 0 : l.size();
    }

    public int getValueCount(String name) {
        return getCount(name);
    }

    /** Replaces every value of the name with this one. */
    public void setValue(String name, String value) {
        List<String> l = new ArrayList<String>();
        l.add(value);
        // putIfAbsent keeps the first spelling: after setting "Key" and then "KEY", getKeys still
        // reports "Key" while the value is replaced.
        names.putIfAbsent(name.toLowerCase(), name);
        values.put(name.toLowerCase(), l);
    }

    public void set(String name, String value) {
        setValue(name, value);
    }

    public void setProperty(String name, String value) {
        setValue(name, value);
    }

    /** Adds a further value to the name. */
    public void addValue(String name, String value) {
        names.putIfAbsent(name.toLowerCase(), name);
        List<String> l = values.get(name.toLowerCase());
        if (l == null) {
            values.put(name.toLowerCase(), l = new ArrayList<String>());
        }
        l.add(value);
    }

    public void setValueAt(String name, String value, int index) {
        names.putIfAbsent(name.toLowerCase(), name);
        List<String> l = values.get(name.toLowerCase());
        if (l == null) {
            values.put(name.toLowerCase(), l = new ArrayList<String>());
        }
        // Pads with nulls up to the index. For example, setValueAt(n, v, 2) on a name with no
        // values gives [null, null, v].
        while (l.size() <= index) {
            l.add(null);
        }
        l.set(index, value);
    }

    public void remove(String name) {
        // Removes only this bag's entry, so a value for the same name in the parent becomes
        // visible again through the getters.
        names.remove(name.toLowerCase());
        values.remove(name.toLowerCase());
    }

    /** The names this bag holds itself, in the order they were first set. */
    public List<String> getKeys() {
        return new ArrayList<String>(names.values());
    }

    public void setParent(PropertyBag parent) {
        this.parent = parent;
    }

    public Object getMetadata() {
        return metadata;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }

    /** A copy holding the same names and values. */
    public PropertyBag copy() {
        PropertyBag c = new PropertyBag();
        StringUtils.copyProperties(this, c, false);
        // The parent is shared by reference, so the copy still falls back to the same parent bag.
        c.parent = parent;
        return c;
    }
}

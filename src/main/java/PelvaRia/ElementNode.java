/*
 * Collects an element's parts in arrival order: values and empty markers as strings, composites as
 * CompositeNode. compact trims empty trailing parts, and toString joins the parts again with ':'.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a segment: its values (components) and composites in reading order.
 */
class ElementNode {
    private String name = "";
    private final List<Object> values = new ArrayList<Object>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addValue(String value) {
        values.add(value);
    }

    /** An element or component that was present but empty. */
    public void addEmpty() {
        values.add("");
    }

    public void addComposite(CompositeNode composite) {
        values.add(composite);
    }

    public int getValueCount() {
        return values.size();
    }

    /** Drops trailing empty values, keeping at least one. */
    public void compact() {
        // For example "A", "", "" becomes "A"; a lone "" is kept, so the element always holds at
        // least one value.
        while (values.size() > 1 && "".equals(values.get(values.size() - 1)))
            values.remove(values.size() - 1);
    }

    /** The element in X12 form: values joined with the component separator ':'. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0)
                sb.append(':');
            // A composite is printed through its own toString.
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}

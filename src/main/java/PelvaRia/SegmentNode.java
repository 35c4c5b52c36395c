/*
 * Keeps a segment's items in a Vector and writes them back in X12 form.
 */
package PelvaRia;

import java.util.Vector;

/**
 * One segment built by X12Walker: level markers ("/Interchange"...), texts and ElementNodes in
 * the order they were read.
 */
class SegmentNode extends Vector<Object> {

    /** The segment in X12 form: items joined with the element separator '*'. */
    @Override
    public synchronized String toString() {
        // Items are written with their toString; for example, items "A", "B", "C" give "A*B*C",
        // and an empty segment gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0)
                sb.append('*');
            sb.append(get(i));
        }
        return sb.toString();
    }
}

/*
 * Collects a selector's parts by position; a slot may hold null.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A selector: a parsed expression that names what it selects in parts, such as the table of
 * "t.*".
 */
public class SelectorExpression extends SqlExpression
{
    private final List<SqlExpression> parts = new ArrayList<SqlExpression>();

    public void addPart(SqlExpression part)
    {
        parts.add(part);
    }

    public boolean hasPart(int index)
    {
        // Checking the range and null first lets callers test optional parts without getPart
        // throwing.
        return index >= 0 && index < parts.size() && parts.get(index) != null;
    }

    public SqlExpression getPart(int index)
    {
        // Out of range, ArrayList.get throws IndexOutOfBoundsException.
        return parts.get(index);
    }
}

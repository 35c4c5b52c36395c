/*
 * A mutable node of a parsed expression tree: setters fill in the type, the name and the start and
 * end offsets, and child nodes are appended in order and read back by index.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SQL expression: its type code, name, child expressions and where it stands in the
 * statement text (start and end offsets). Its text is its name.
 */
public class SqlExpression
{
    private int type;
    private String name;
    private int startPosition;
    private int endPosition;
    private final List<SqlExpression> children = new ArrayList<SqlExpression>();

    public void setType(int type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getText()
    {
        // Never returns null: an unnamed node has empty text.
        return name == null ? "" : name;
    }

    public void setPosition(int start, int end)
    {
        // Both offsets are set together and are not checked against each other.
        this.startPosition = start;
        this.endPosition = end;
    }

    public int getStartPosition()
    {
        return startPosition;
    }

    public int getEndPosition()
    {
        return endPosition;
    }

    public void addChild(SqlExpression child)
    {
        children.add(child);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public SqlExpression getChild(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getChildCount() - 1.
        return children.get(index);
    }
}

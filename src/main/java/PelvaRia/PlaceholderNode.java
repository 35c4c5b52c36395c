/*
 * Stands in the query tree as a childless node named after a function call, and keeps the table
 * reference it was created with. getChildren always returns an empty immutable list, and
 * replaceChild does nothing.
 */
package PelvaRia;

import java.util.Collections;
import java.util.List;

/**
 * A leaf that stands for a function call over a table until real children take its place.
 */
public class PlaceholderNode extends AbstractQueryNode
{
    private final TableReference table;

    public PlaceholderNode(FunctionCall call, NodeParent owner, TableReference table)
    {
        super(null, call.getName(), owner, false, true, null, null);
        this.table = table;
    }

    public TableReference getTable()
    {
        return table;
    }

    @Override
    public List<QueryNode> getChildren()
    {
        return Collections.emptyList();
    }

    /** A leaf has no child to replace. */
    @Override
    public void replaceChild(QueryNode original, QueryNode replacement)
    {
    }
}

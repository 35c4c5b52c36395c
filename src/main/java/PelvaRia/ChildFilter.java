/*
 * Walks a statement with the tree rewriter and raises a flag when a column reference in the WHERE
 * clause matches a child's name.
 */
package PelvaRia;

/**
 * Finds whether the WHERE clause of a query filters on a child of a compound node: a column named
 * like one of the children.
 */
public class ChildFilter extends SqlTreeRewriter
{
    private final ChildCollection children;
    private boolean found;

    public ChildFilter(ChildCollection children)
    {
        this.children = children;
    }

    public void search(QueryHolder query) throws Exception
    {
        // The flag is reset first so one instance can be reused across searches. The result is
        // read through isFound afterwards.
        found = false;
        rewriteStatement(query.getStatement());
    }

    public boolean isFound()
    {
        return found;
    }

    @Override
    protected Column rewriteColumn(Column column) throws Exception
    {
        // Names compare ignoring case, so a child named Total matches a WHERE column total. Within
        // one search the flag only ever turns on.
        if (clause == ClauseKind.WHERE && column instanceof ColumnReference)
        {
            for (ChildNode child : children.getNodes())
                found |= StringUtils.equalsIgnoreCase(child.getName(), column.getName());
        }
        // Returning the parent's rewrite keeps the walk going and leaves the column as the parent
        // would.
        return super.rewriteColumn(column);
    }
}

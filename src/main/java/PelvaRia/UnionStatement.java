/*
 * Joins two select statements. The union's first table is always the left side's, and cloning
 * copies both sides.
 */
package PelvaRia;

/**
 * "left UNION [ALL] right".
 */
public class UnionStatement extends SelectStatement
{
    private SelectStatement left;
    private SelectStatement right;
    private final boolean all;

    public UnionStatement(SelectStatement left, SelectStatement right, boolean all)
    {
        this.left = left;
        this.right = right;
        this.all = all;
    }

    public SelectStatement getLeft()
    {
        return left;
    }

    public SelectStatement getRight()
    {
        return right;
    }

    public boolean isAll()
    {
        return all;
    }

    @Override
    public ObjectStorageConfig getFirstTable()
    {
        // Both first-table calls go to the left statement only, so setting it never touches the
        // right side.
        return left.getFirstTable();
    }

    @Override
    public void setFirstTable(ObjectStorageConfig table)
    {
        left.setFirstTable(table);
    }

    @Override
    public Object clone()
    {
        // The sides are replaced with their own clones, so changing the copy's statements leaves
        // the original's alone; this is why left and right are not final.
        UnionStatement copy = (UnionStatement) super.clone();
        copy.left = (SelectStatement) left.clone();
        copy.right = (SelectStatement) right.clone();
        return copy;
    }
}

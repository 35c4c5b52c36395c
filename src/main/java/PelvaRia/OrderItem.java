/*
 * Immutable pair of an ORDER BY item's sort direction and whether nulls sort first; both are fixed
 * at construction and only read afterwards.
 */
package PelvaRia;

/**
 * One ORDER BY item: its direction and where NULL values go.
 */
public class OrderItem
{
    private final SortDirection direction;
    private final boolean nullsFirst;

    public OrderItem(SortDirection direction, boolean nullsFirst)
    {
        this.direction = direction;
        this.nullsFirst = nullsFirst;
    }

    public SortDirection getDirection()
    {
        return direction;
    }

    public boolean isNullsFirst()
    {
        return nullsFirst;
    }
}

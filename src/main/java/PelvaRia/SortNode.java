/*
 * Sorts a scope's rows by evaluating each key on row indexes and keeping a permutation of those
 * indexes. The node is itself the list of keys; directions and nullOrder run alongside it by
 * index, and remove keeps them aligned. After prepare checks the arrays, createReader or
 * createResult counts the scope rows, sorts their indexes and stores them in rows. evaluateAt then
 * reads the scope through that permutation. Any change to the keys or to the sort order clears
 * rows, so the next reader sorts again.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the rows of a scope by a list of sort keys. Each key gives its value for a scope row
 * (column 0). Per key, directions holds 1 for ascending and -1 for descending, and nullOrder where NULL
 * goes before the direction applies: 1 below every value, -1 above. Keys without these sort
 * ascending with NULL first. Without a sort order the rows keep the scope's order, unless the node
 * groups: then it sorts on all keys, so that equal keys come together. Ties keep the scope's order.
 */
final class SortNode extends ArrayList<ExecutionNode> implements ExecutionNode
{
    private final boolean grouped;
    private final ExecutionNode scope;
    private final TreeNode owner;
    /**
     * Runs parallel to the keys; null means there is no sort order.
     */
    private int[] directions;
    private int[] nullOrder;
    private boolean resolved;
    /**
     * Holds the scope row index for each output position; null until sorted, and again after any
     * change.
     */
    private int[] rows;

    private SortNode(boolean grouped, ExecutionNode scope, TreeNode owner, int[] directions, int[] nullOrder)
    {
        this.grouped = grouped;
        this.scope = scope;
        this.owner = owner;
        setSortOrder(directions, nullOrder);
    }

    static SortNode create(boolean grouped, ExecutionNode scope, TreeNode owner, int[] directions, int[] nullOrder)
    {
        return new SortNode(grouped, scope, owner, directions, nullOrder);
    }

    void setSortOrder(int[] directions, int[] nullOrder)
    {
        this.directions = directions;
        this.nullOrder = nullOrder;
        // Clearing rows makes the next createReader sort again with the new order.
        this.rows = null;
    }

    @Override
    public TreeNode getParent()
    {
        return owner;
    }

    /**
     * Keys that aren't QueryNodes are left out.
     */
    List<QueryNode> getChildNodes()
    {
        List<QueryNode> nodes = new ArrayList<QueryNode>();
        for (ExecutionNode key : this)
        {
            if (key instanceof QueryNode)
            {
                nodes.add((QueryNode) key);
            }
        }
        return nodes;
    }

    /**
     * Puts newNode in the place of oldNode; a null oldNode adds newNode as the last key, a null
     * newNode removes oldNode. A key must give values, so it must be an ExecutionNode.
     */
    void replaceChild(QueryNode oldNode, QueryNode newNode)
    {
        if (newNode != null && !(newNode instanceof ExecutionNode))
        {
            throw new IllegalArgumentException("A sort key must give values: " + newNode);
        }
        // An oldNode that is not a key gives index -1, so the keys stay as they were.
        int index = oldNode == null ? -1 : indexOf(oldNode);
        if (oldNode == null && newNode != null)
        {
            // The added key gets no direction entry, so it sorts ascending with NULL first unless
            // the arrays already reach its index.
            add((ExecutionNode) newNode);
        }
        else if (index >= 0 && newNode != null)
        {
            set(index, (ExecutionNode) newNode);
        }
        else if (index >= 0)
        {
            remove(index);
        }
        rows = null;
    }

    /** Removes a key together with its sort direction. */
    @Override
    public ExecutionNode remove(int index)
    {
        // Example: with keys k0, k1, k2 and directions {1, -1, 1}, removing index 1 leaves {1, 1}.
        // An index past the arrays leaves them unchanged.
        if (directions != null && index < directions.length)
        {
            directions = without(directions, index);
            nullOrder = nullOrder == null || index >= nullOrder.length ? nullOrder : without(nullOrder, index);
        }
        rows = null;
        return super.remove(index);
    }

    @Override
    public boolean remove(Object key)
    {
        // Goes through remove(int), so removing a key by object also drops its direction.
        int index = indexOf(key);
        if (index < 0)
        {
            return false;
        }
        remove(index);
        return true;
    }

    private static int[] without(int[] values, int index)
    {
        // Copies the part before index and the part after it into an array one element shorter.
        int[] rest = new int[values.length - 1];
        System.arraycopy(values, 0, rest, 0, index);
        System.arraycopy(values, index + 1, rest, index, rest.length - index);
        return rest;
    }

    /** Checks that each sort direction has its key. */
    void prepare(QueryController controller) throws Exception
    {
        // Fewer directions than keys is allowed, and the remaining keys sort ascending. More
        // directions than keys, or a nullOrder that is missing or of another length, fails.
        // Example: 2 directions for 3 keys passes.
        if (directions != null && (directions.length > size() || nullOrder == null || nullOrder.length != directions.length))
        {
            throw new IllegalStateException("The sort order has " + directions.length + " items for " + size() + " keys.");
        }
        resolved = true;
    }

    /** Sorts the scope's rows now and gives them in order. */
    ExecutionNode createResult(ExecutionContext context) throws Exception
    {
        int count = 0;
        // The scope marks its end by giving null for a row, so rows are counted by probing column
        // 0 until that happens. A null scope gives no rows.
        while (scope != null && scope.evaluateAt(count, 0) != null)
        {
            count++;
        }
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++)
        {
            order[i] = i;
        }
        // With no sort order and no grouping, the indexes stay 0..count-1, which keeps the scope's
        // order.
        if (directions != null || grouped)
        {
            Arrays.sort(order, new Comparator<Integer>()
            {
                @Override
                public int compare(Integer a, Integer b)
                {
                    return compareRows(a, b);
                }
            });
        }
        // The sorted indexes are unboxed into rows, which evaluateAt reads.
        rows = new int[count];
        for (int i = 0; i < count; i++)
        {
            rows[i] = order[i];
        }
        return this;
    }

    /** Gives the rows in order, sorting them first when that has not been done. */
    ExecutionNode createReader(ExecutionContext context) throws Exception
    {
        return rows == null ? createResult(context) : this;
    }

    /** The value in a row of the sorted result; throws if the rows were not sorted yet. */
    @Override
    public QueryValue evaluateAt(int row, int column)
    {
        if (rows == null)
        {
            throw new IllegalStateException("The rows have not been sorted.");
        }
        // A row past the end gives null, the same end marker createResult looks for in the scope,
        // so a SortNode can itself serve as a scope.
        return row < rows.length ? scope.evaluateAt(rows[row], column) : null;
    }

    private int compareRows(int a, int b)
    {
        for (int k = 0; k < size(); k++)
        {
            QueryValue left = get(k).evaluateAt(a, 0);
            QueryValue right = get(k).evaluateAt(b, 0);
            // A missing value and a SQL NULL are treated the same.
            boolean leftNull = left == null || left.isNull();
            boolean rightNull = right == null || right.isNull();
            int direction = directions != null && k < directions.length ? directions[k] : 1;
            int nulls = nullOrder != null && k < nullOrder.length ? nullOrder[k] : 1;
            int result;
            if (leftNull || rightNull)
            {
                // With nulls 1, a NULL on the left gives -1, so NULL comes first; the direction is
                // applied afterwards. Example: direction -1 with nulls 1 gives (-1)*(-1) = 1,
                // which puts NULL after every value in a descending sort.
                result = leftNull == rightNull ? 0 : leftNull ? -nulls : nulls;
            }
            else
            {
                result = left.compareTo(right);
            }
            // The first key that differs decides the order; later keys only break ties.
            if (result != 0)
            {
                return result * direction;
            }
        }
        return 0;
    }

    boolean isResolved()
    {
        return resolved;
    }

    @Override
    public boolean isBlocking()
    {
        // A node with keys that sorts must read every scope row before it can give the first one.
        return !isEmpty() && (directions != null || grouped);
    }

    @Override
    public boolean isCorrelated()
    {
        // The node is correlated when any of its keys is.
        for (ExecutionNode key : this)
        {
            if (key.isCorrelated())
            {
                return true;
            }
        }
        return false;
    }

    void visitChildren(NodeVisitor visitor)
    {
        for (ExecutionNode key : this)
        {
            visitor.visit(key);
        }
    }

    TreeNode[] getSources()
    {
        // Only the scope is a source; the keys are reached through visitChildren.
        return scope == null ? new TreeNode[0] : new TreeNode[] { scope };
    }
}

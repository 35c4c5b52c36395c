/*
 * Gives clause nodes shared behaviour: it walks the parents to find the row-producing scope, keeps
 * a list of attached objects, and routes evaluateAt and scalar evaluation to the abstract
 * evaluate(row, column). Subclasses supply children, execution, preparation and limits. The base's
 * answers for constancy, aggregation and derivatives are fixed.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the clause nodes of a query: a label, the enclosing node and the items attached to the
 * clause. Once executed, a clause gives its rows as an ExecutionNode.
 */
abstract class QueryNodeBase implements ExecutionNode
{
    private final String label;
    private final TreeNode parent;
    /**
     * Items are added and removed only through attachChild and detachChild. Duplicates are
     * allowed, and remove drops the first equal item.
     */
    private final List<Object> attached = new ArrayList<Object>();

    protected QueryNodeBase(String label, TreeNode parent)
    {
        this.label = label;
        this.parent = parent;
    }

    @Override
    public TreeNode getParent()
    {
        return parent;
    }

    /** The nearest enclosing node that gives rows: the rows this clause works on. */
    protected ExecutionNode getScope()
    {
        // The walk starts at the parent, not at this node, although this node is itself an
        // ExecutionNode. It returns null when no ancestor produces rows, including when the parent
        // is null.
        for (TreeNode node = parent; node != null; node = node.getParent())
        {
            if (node instanceof ExecutionNode)
            {
                return (ExecutionNode) node;
            }
        }
        return null;
    }

    protected void attachChild(Object child)
    {
        attached.add(child);
    }

    protected void detachChild(Object child)
    {
        attached.remove(child);
    }

    @Override
    public QueryValue evaluateAt(int row, int column)
    {
        return evaluate(row, column);
    }

    /** The clause as a scalar subquery: the first column of its first row, or NULL without rows. */
    public QueryValue evaluate(QueryContext context) throws Exception
    {
        // Reads row 0, column 0. A null result, as when there are no rows, becomes a QueryValue
        // wrapping null, so callers always get an object.
        QueryValue value = evaluate(0, 0);
        return value == null ? new QueryValue(null) : value;
    }

    /** The rows of a clause vary with its input, so it has no derivative. */
    public QueryValue computeDerivative(QueryContext context) throws Exception
    {
        // Always throws, and the message names the clause by its label.
        throw new UnsupportedOperationException("The clause " + label + " has no derivative.");
    }

    /** The clause's rows depend on its input. */
    public boolean isConstant()
    {
        return false;
    }

    public List<QueryNode> getChildren()
    {
        return getChildNodes();
    }

    /** Visits the clause's child nodes. */
    public void accept(QueryNodeVisitor visitor) throws Exception
    {
        // Visiting only delegates to each child in getChildNodes order; the clause itself is never
        // passed to the visitor.
        for (QueryNode node : getChildNodes())
        {
            node.accept(visitor);
        }
    }

    /** A clause is not an aggregate itself. */
    public boolean isAggregate()
    {
        return false;
    }

    public abstract List<QueryNode> getChildNodes();

    /** The value in a row and column of the executed clause, or null past its last row. */
    protected abstract QueryValue evaluate(int row, int column);

    protected abstract ExecutionNode open(ExecutionContext context) throws Exception;

    public abstract void prepare(QueryController controller) throws Exception;

    public abstract ExecutionNode execute(ExecutionContext context) throws Exception;

    public abstract boolean isResolved();

    public abstract boolean isOrdered();

    public abstract void accept(NodeVisitor visitor);

    public abstract String getAlias();

    public abstract String getSourceName();

    public abstract int getRowLimit();

    public abstract int getScanLimit();

    public abstract TreeNode[] getSources();

    @Override
    public String toString()
    {
        // toString gives the label, so the label is what identifies the node in string
        // concatenation and messages.
        return label;
    }
}

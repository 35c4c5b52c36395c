/*
 * Query nodes get their shared behaviour from getChildren: a node is constant, aggregate or
 * grouped according to its children, and visiting goes down to the leaves. A node holds either an
 * operator symbol or a literal with its alias, owner, compiler and environment.
 * evaluate(QueryOptions) has the compiler build a row, or wraps the literal when there is no
 * compiler, then turns a non-null row into TRUE or FALSE. Copies are clones of the node with
 * chosen fields replaced.
 */
package PelvaRia;

import java.util.List;

/**
 * Base of the query nodes that compute a value from their children (an operator with its symbol)
 * or give a result for a row (a node with a literal value, evaluated with a query compiler).
 */
public abstract class AbstractQueryNode extends BaseNode
{
    private final String label;
    private final NodeSymbol symbol;
    protected Literal literalValue;
    protected String alias;
    protected boolean alwaysGrouped;
    protected boolean leaf;
    protected QueryCompiler compiler;
    protected QueryEnv context;

    protected AbstractQueryNode(String label, NodeSymbol symbol)
    {
        // Operator nodes made with this constructor have no owner.
        super(null);
        this.label = label;
        this.symbol = symbol;
    }

    /**
     * @param leaf
     *            true when the node has no children
     */
    protected AbstractQueryNode(Literal literalValue, String alias, NodeParent owner, boolean alwaysGrouped, boolean leaf,
            QueryCompiler compiler, QueryEnv context)
    {
        super(owner);
        // The alias is also the label that toString shows when there is no symbol.
        this.label = alias;
        this.symbol = null;
        this.literalValue = literalValue;
        this.alias = alias;
        this.alwaysGrouped = alwaysGrouped;
        this.leaf = leaf;
        this.compiler = compiler;
        this.context = context;
    }

    @Override
    public abstract List<QueryNode> getChildren();

    @Override
    public abstract void replaceChild(QueryNode original, QueryNode replacement);

    @Override
    public QueryValue evaluate(QueryContext context) throws Exception
    {
        return computeValue(context);
    }

    /** The value of the node; by default the value of its literal. */
    protected QueryValue computeValue(QueryContext context) throws Exception
    {
        // A node without a literal gives a QueryValue that wraps null; it does not throw.
        return new QueryValue(literalValue == null ? null : literalValue.getValue());
    }

    /** Zero for a constant node; other nodes compute their own. */
    public QueryValue computeDerivative(QueryContext context) throws Exception
    {
        // A node that is not constant must override this method; a constant node always gives the
        // long zero.
        if (!isConstant())
            throw new UnsupportedOperationException("The node " + this + " has no derivative.");
        return new QueryValue(0L);
    }

    /** True when every child is constant. */
    @Override
    public boolean isConstant()
    {
        List<QueryNode> children = getChildren();
        // A null child list counts as having no children, so a leaf is constant. isAggregate and
        // isGrouped treat null the same way.
        if (children != null)
        {
            for (QueryNode child : children)
            {
                if (!child.isConstant())
                    return false;
            }
        }
        return true;
    }

    /** Visits the children, or the node itself when it has none. */
    @Override
    public void accept(QueryNodeVisitor visitor) throws Exception
    {
        List<QueryNode> children = getChildren();
        // Only leaves reach the visitor, depth first and in child order; an inner node is never
        // visited itself.
        if (children == null || children.isEmpty())
        {
            visitor.visit(this);
            return;
        }
        for (QueryNode child : children)
            child.accept(visitor);
    }

    @Override
    public boolean isAggregate()
    {
        List<QueryNode> children = getChildren();
        if (children != null)
        {
            for (QueryNode child : children)
            {
                // A single aggregate anywhere below the node makes the whole node aggregate.
                if (child.isAggregate())
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isGrouped()
    {
        List<QueryNode> children = getChildren();
        // When alwaysGrouped is set, the loop is skipped and the method returns true. Otherwise
        // the node is grouped only if some child is grouped.
        if (children != null && !alwaysGrouped)
        {
            for (QueryNode child : children)
            {
                if (child.isGrouped())
                    return true;
            }
        }
        return alwaysGrouped;
    }

    public boolean isCompound()
    {
        return false;
    }

    public void setContext(QueryEnv context) throws Exception
    {
        this.context = context;
    }

    /**
     * The result of the node for the row the compiler makes of the options, or for its literal
     * value without a compiler; null when the row has no value.
     */
    public ResultValue evaluate(QueryOptions options) throws Exception
    {
        List<QueryNode> children = getChildren();
        // The compiler is given the number of children (0 when the list is null) and the
        // alwaysGrouped flag.
        Row row = compiler != null
                ? compiler.createRow(options, children == null ? 0 : children.size(), alwaysGrouped)
                : new Row(literalValue == null ? null : literalValue.getValue());
        // A missing or null-valued row gives null rather than FALSE, so callers can tell "no
        // value" apart from false.
        return hasValue(row) ? resultFor(row) : null;
    }

    protected boolean hasValue(Row row) throws Exception
    {
        return row != null && !row.isNull();
    }

    protected ResultValue resultFor(Row row) throws Exception
    {
        // The truth of the row picks one of the two shared singletons, so results can be compared
        // by identity.
        return row.isTrue() ? BooleanResults.TRUE : BooleanResults.FALSE;
    }

    /** The query to run for the node, with the children it depends on. */
    protected QueryPlan rewriteWithFilters(SelectStatement statement, ChildCollection dependentChildren) throws Exception
    {
        return new QueryPlan(statement, dependentChildren);
    }

    /** A copy of the node with the given parts. */
    public BaseNode copy(Literal literalValue, String alias, NodeParent owner)
    {
        // The copy keeps this node's current alwaysGrouped flag, compiler and environment.
        return createCopy(literalValue, alias, owner, alwaysGrouped, compiler, context);
    }

    protected BaseNode createCopy(Literal literalValue, String alias, NodeParent owner, boolean alwaysGrouped, QueryCompiler compiler,
            QueryEnv context)
    {
        try
        {
            // Object.clone makes a shallow copy, so the final label and symbol are shared with the
            // original.
            AbstractQueryNode copy = (AbstractQueryNode) clone();
            copy.literalValue = literalValue;
            copy.alias = alias;
            copy.owner = owner;
            copy.alwaysGrouped = alwaysGrouped;
            copy.compiler = compiler;
            copy.context = context;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // BaseNode implements Cloneable, so this should not happen; the checked exception is
            // wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString()
    {
        // Operator nodes show their symbol; literal nodes show the alias they were built with.
        return symbol != null ? symbol.toString() : label;
    }
}

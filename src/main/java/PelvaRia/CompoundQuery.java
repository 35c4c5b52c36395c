/*
 * Holds a list of child query nodes in a ChildCollection and links each child to this node when it
 * is constructed. When there are no children, a single placeholder node is used as the child list
 * instead. setContext and evaluate pass the context or options to the children before the base
 * class handles this node. rewriteWithFilters looks for a filter on the children in a clone of the
 * statement. It rewrites the clone when one is found, and otherwise rewrites the original with the
 * children as dependents. Row results map to TRUE or FALSE.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A query node that acts as a container for a list of child nodes.
 */
public class CompoundQuery extends AbstractQueryNode
{
    /**
     * getChildren returns this list when the collection is empty, and replaceChild swaps entries
     * in it by identity.
     */
    private List<QueryNode> placeholderChildren;
    private ChildCollection childCollection;

    public CompoundQuery(List<ChildNode> childNodes, Literal literalValue, 
        String alias, NodeParent owner, boolean alwaysGrouped, QueryCompiler compiler, QueryEnv context)
    {
        // The flag passed to the base is true when there are no child nodes.
        super(literalValue, alias, owner, alwaysGrouped, childNodes == null || childNodes.size() == 0, compiler, context);

        this.childCollection = new ChildCollection(childNodes);

        // Each child is first replaced by this node in its previous owner, then linked to this
        // node through addChild.
        for (SqlExpressionNode child : childNodes)
        {
            NodeParent childParent = child.getOwner();

            if (null != childParent)
            {
                childParent.replaceChild(child, this);
            }

            child.addChild(this);
        }

        // Without children a placeholder node stands in for them.
        if (childNodes.size() == 0)
        {
            // The placeholderChildren field is set only in the empty case. Otherwise getChildren
            // builds the list from childCollection.
            this.placeholderChildren = new ArrayList<QueryNode>();
            this.placeholderChildren.add(new PlaceholderNode(new FunctionCall("dummy", new ExpressionList<Expression>()), this, new TableReference("dummy")));
        }
    }

    /**
     * Builds a new list that holds the same node references, so a copy gets its own list but
     * shares the nodes.
     */
    protected List<ChildNode> copyChildNodes()
    {
        List<ChildNode> copy = new ArrayList<ChildNode>();

        for (ChildNode node : childCollection.getNodes())
        {
            copy.add(node);
        }

        return copy;
    }

    @Override
    public void replaceChild(QueryNode original, QueryNode replacement)
    {
        // A replacement that is not a SqlExpressionNode is ignored, both for the children and for
        // the placeholder list.
        if (!(replacement instanceof SqlExpressionNode))
        {
            return;
        }

        List<ChildNode> nodes = childCollection.getNodes();

        // Every child node is asked to replace the original. After that, only the first
        // placeholder entry identical to the original is swapped.
        for (int i = 0; i < nodes.size(); i++)
        {
            nodes.get(i).replaceChild(original, replacement);
        }

        if (this.placeholderChildren != null)
        {
            for (int i = 0; i < this.placeholderChildren.size(); i++)
            {
                if (original == this.placeholderChildren.get(i))
                {
                    this.placeholderChildren.set(i, replacement);
                    return;
                }
            }
        }
    }

    @Override
    public List<QueryNode> getChildren()
    {
        // A fresh list is built on each call when children exist. Otherwise the placeholder field
        // itself is returned, so a caller that changes it changes this node.
        if (this.childCollection.getNodes().size() > 0)
        {
            List<QueryNode> children = new ArrayList<QueryNode>();

            for (ChildNode child : this.childCollection.getNodes())
            {
                children.add(child);
            }
            return children;
        }

        return this.placeholderChildren;
    }

    @Override
    protected BaseNode createCopy(Literal literalValue, String alias, NodeParent owner, boolean alwaysGrouped, QueryCompiler compiler, QueryEnv context)
    {
        // The copy shares the child node references, and its constructor runs the linking loop on
        // them again for the new node.
        return new CompoundQuery(copyChildNodes(), 
        		literalValue, alias, owner, alwaysGrouped, compiler, context);
    }

    @Override
    public boolean isCompound()
    {
        return true;
    }

    @Override
    public void setContext(QueryEnv context) throws Exception
    {
        super.setContext(context);

        this.childCollection.setContext(context);
    }

    @Override
    public ResultValue evaluate(QueryOptions options) throws Exception
    {
        // Children are evaluated before the base computes this node's own value.
        this.childCollection.evaluate(options);

        return super.evaluate(options);
    }

    @Override
    protected QueryPlan rewriteWithFilters(SelectStatement statement, ChildCollection dependentChildren) throws Exception
    {
        // With no children there is nothing to search, so the base rewrite gets no dependent
        // children.
        if (this.childCollection == null || this.childCollection.getNodes() == null || this.childCollection.getNodes().size() == 0)
        {
            return super.rewriteWithFilters(statement, null);
        }

        ChildFilter filterFinder = new ChildFilter(this.childCollection);

        // Only the clone is searched. It is passed on only when a filter is found; otherwise the
        // original statement goes with the collection as dependents.
        SelectStatement queryClone = (SelectStatement) statement.clone();

        filterFinder.search(new QueryHolder(queryClone));

        if (filterFinder.isFound())
        {
            // A filter on the children was found in the cloned query.
            return super.rewriteWithFilters(queryClone, null);
        }
        else
        {
            return super.rewriteWithFilters(statement, this.childCollection);
        }
    }

    @Override
    protected boolean hasValue(Row row) throws Exception
    {
        // Any non-null row counts as having a value.
        return row != null;
    }

    @Override
    protected ResultValue resultFor(Row row) throws Exception
    {
        return (row.isTrue() ? BooleanResults.TRUE : BooleanResults.FALSE);
    }
}

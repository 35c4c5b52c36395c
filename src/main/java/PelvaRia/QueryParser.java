/*
 * Parses SQL text into the tree that QueryHolder keeps, then lists the expressions of one clause
 * of its first query.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A query parsed from its text, with the items of its clauses.
 */
public class QueryParser extends QueryHolder
{
    public QueryParser(String sql) throws ConnectorException
    {
        super(parseQuery(sql));
    }

    /** The items of a clause of the (first) query, as they stand in the tree. */
    public List<Expression> getNodes(ClauseType clause)
    {
        // A new list is built on each call, so the caller may change it; the expressions in it are
        // still the tree's own.
        List<Expression> nodes = new ArrayList<Expression>();
        QuerySpecification select = getSelect();
        switch (clause)
        {
            case SelectListItem:
                nodes.addAll(select.getColumns());
                break;
            case GroupByItem:
                nodes.addAll(select.getGroupBy());
                break;
            // Every clause other than the select list and GROUP BY falls here and gets the ORDER
            // BY keys. These come from the whole statement, not from getSelect().
            default:
                for (SelectStatement.SortKey key : getStatement().getOrderBy())
                    nodes.add(key.getExpression());
        }
        return nodes;
    }
}

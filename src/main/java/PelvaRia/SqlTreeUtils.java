/*
 * Tests for placeholder expressions, and a depth-first search of a query node tree for the first
 * PlaceholderNode, whose table is returned as an ObjectStorageConfig.
 */
package PelvaRia;

import java.util.List;

/**
 * Helpers for syntax trees and query node trees.
 */
final class SqlTreeUtils
{
    private SqlTreeUtils()
    {
    }

    static boolean isPlaceholder(Expression expression)
    {
        return expression instanceof Placeholder;
    }

    /** The table of the first placeholder node found in a query node tree, depth first. */
    static ObjectStorageConfig findTable(QueryNode node) throws ConnectorException
    {
        ObjectStorageConfig table = find(node);
        if (table == null)
            throw FormulaException.create("Query", "The query names no table.", new Object[0]);
        return table;
    }

    private static ObjectStorageConfig find(QueryNode node)
    {
        // Pre-order: a node is tested before its children, children go in list order, and the
        // first hit ends the search. A node with null children counts as a leaf.
        if (node instanceof PlaceholderNode)
            return ((PlaceholderNode) node).getTable().toConfig();
        List<QueryNode> children = node.getChildren();
        if (children != null)
        {
            for (QueryNode child : children)
            {
                ObjectStorageConfig table = find(child);
                if (table != null)
                    return table;
            }
        }
        return null;
    }
}

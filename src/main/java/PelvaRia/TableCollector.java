/*
 * Adds each plain table of a query's FROM chain before the inherited walk runs. Because that walk
 * calls rewriteStatement again for nested statements, subquery tables are collected too, outer
 * query first.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the named tables a statement reads, in subqueries too; subquery and table-function
 * tables are not collected themselves.
 */
final class TableCollector extends SqlTreeRewriter
{
    private final List<TableReference> tables = new ArrayList<TableReference>();

    static List<TableReference> collect(SqlStatement statement) throws Exception
    {
        TableCollector collector = new TableCollector();
        // A statement that is not a query, such as a load statement, yields an empty list; a table
        // named twice appears twice.
        collector.rewriteStatement(statement);
        return collector.tables;
    }

    @Override
    protected boolean rewriteStatement(SqlStatement statement) throws Exception
    {
        if (statement instanceof SelectStatement)
        {
            for (TableReference t = ((SelectStatement) statement).getTable(); t != null; t = t.hasJoin() ? t.getJoin().getTable() : null)
            {
                if (t.getSubquery() == null && t.getTableFunction() == null)
                    tables.add(t);
            }
        }
        return super.rewriteStatement(statement);
    }
}

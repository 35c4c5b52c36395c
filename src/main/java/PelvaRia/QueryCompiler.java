/*
 * Defines what a compiler node in the query tree provides. It turns a parsed statement into a
 * QueryPlan, compiles expressions, builds rows and scans, and exposes its catalog, statistics and
 * parent node.
 */
package PelvaRia;

public interface QueryCompiler extends Node
{
    QueryPlan createPlan(final SqlStatement statement, final PlanContext context, final ObjectStorageConfig storageConfig, final PlanSettings settings) throws Exception;
    
    Row createRow(final QueryOptions options, final int childCount, final boolean alwaysGrouped) throws Exception;
    
    Catalog getCatalog();
    
    CompiledExpression compileExpression(final ExpressionTree expression) throws Exception;
    
    Node getParent();
    
    void setScope(final Scope scope);
    
    Statistics getStatistics();
    
    QueryOptions createScan(final Scope scope, final ScanSource source, final ScanColumns columns, final ScanFilter filter);
}

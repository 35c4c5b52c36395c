package PelvaRia;

public interface QueryCompiler extends Node
{
    /**
     * The arguments are statement, plan context, storage configuration and settings, in that
     * positional order.
     */
    QueryPlan createPlan(final SqlStatement p0, final PlanContext p1, final ObjectStorageConfig p2, final PlanSettings p3) throws Exception;
    
    Row createRow(final QueryOptions p0, final int p1, final boolean p2) throws Exception;
    
    Catalog getCatalog();
    
    CompiledExpression compileExpression(final ExpressionTree p0) throws Exception;
    
    /**
     * This returns a Node, and the interface itself extends Node.
     */
    Node getParent();
    
    void setScope(final Scope p0);
    
    Statistics getStatistics();
    
    QueryOptions createScan(final Scope p0, final ScanSource p1, final ScanColumns p2, final ScanFilter p3);
}

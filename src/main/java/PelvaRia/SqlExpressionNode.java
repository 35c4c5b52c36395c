/*
 * Declares what an expression node in the query tree offers beyond QueryNode: access to its
 * SqlExpression, name, left and right operands and operator, position and depth, value binding by
 * index, attaching children and a root, negation, copying, building a node for a new operator, and
 * writing its text into a StringBuilder.
 */
package PelvaRia;

//========================================================================================================================
// Common interface for SQL expressions
//========================================================================================================================

public interface SqlExpressionNode extends QueryNode
{
    public SqlExpression getExpression();

    public void setExpression(SqlExpression e);

    public String getName();

    public Expression getLeftOperand();

    public Expression getRightOperand();

    boolean isAggregate2();

    void setPosition(int position);

    int getDepth();

    void bindValue(int i, QueryValue value);

    void addChild(TreeNode child);

    void attach(SqlExpressionNode root) throws Exception;

    void setNegated(boolean b);

    SqlExpressionNode copyNode() throws Exception;

    SqlExpressionNode withOperator(int t, SqlSyntax.OperatorGroup.Operator operator) throws Exception;

    int getTypeCode();

    SqlSyntax.OperatorGroup.Operator getOperator();

    StringBuilder appendTo(StringBuilder builder) throws Exception;
}

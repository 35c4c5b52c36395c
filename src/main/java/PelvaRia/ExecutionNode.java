package PelvaRia;

/**
 * A node that gives values once executed: a row source gives its cells, an expression its value
 * for each row of its source (column 0).
 */
public interface ExecutionNode extends TreeNode
{
    /** The value in a row (from 0) and column, or null past the last row. */
    QueryValue evaluateAt(int row, int column);
}

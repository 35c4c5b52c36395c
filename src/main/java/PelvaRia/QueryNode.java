package PelvaRia;

/**
 * A node that is a result value and the parent of other nodes.
 */
public interface QueryNode extends ResultValue, NodeParent
{
    /**
     * Implementations both yield a value and own child nodes.
     */
    boolean isAggregate();

    boolean isGrouped();
}

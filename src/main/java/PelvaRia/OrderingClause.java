/*
 * Represents an ordering clause, plain or windowed, in a query tree: it copies the order items,
 * attaches them and any partition expressions as children, and hands evaluation, reading,
 * preparation and inspection to a SortNode. That SortNode is created on the first replaceChild
 * call, so methods that use it directly need that call to have happened. prepare converts each
 * item into a sort direction and a null placement for the sorter. An itemMap supplied from outside
 * links child nodes to their items for replacement and removal.
 */
package PelvaRia;

import java.util.Hashtable;
import java.util.List;

class OrderingClause extends QueryNodeBase implements QueryNode {
    private SortNode sorter;
    private boolean hasPartitionBy;
    private Hashtable<TreeNode, OrderItem> itemMap;
    private ItemList<OrderItem> orderItems;


    public OrderingClause(ItemList<Expression> partitionBy, ItemList<OrderItem> order, TreeNode parentNode) {
        // Examples: no parent and no partitionBy gives "ORDER BY", and no parent with partitionBy gives
        // "GROUP". With a parent the label is an OVER form.
        super(parentNode == null ? partitionBy == null ? "ORDER BY" : "GROUP" : partitionBy == null ? "OVER(ORDER BY)" : "OVER(PARTITION BY)", parentNode);


        // A non-null but empty list still picks a PARTITION or GROUP label above, yet leaves
        // hasPartitionBy false, so nothing is attached and isGrouped ignores it.
        hasPartitionBy = partitionBy != null && partitionBy.size() > 0;

        // The items are copied into a list owned here, which removeItem later shrinks; a null or
        // empty order leaves orderItems null, meaning not ordered.
        if (order != null && order.size() > 0) {
            orderItems = new ItemList<OrderItem>();

            for (OrderItem orderItem : order)
                orderItems.add(orderItem);
        }


        if (isOrdered()) {
            for (OrderItem orderItem : orderItems) {
                attachChild(orderItem);
            }
        }

        if (hasPartitionBy) {

            for (Expression exp : partitionBy) {
                attachChild(exp);
            }
        }

    }

    public ItemList<OrderItem> getOrderItems() {
        return orderItems;
    }

    @Override
    public List<QueryNode> getChildNodes() {
        return sorter.getChildNodes();
    }

    @Override
    protected QueryValue evaluate(
            int row,
            int column) {
        return sorter.evaluateAt(row, column);
    }

    @Override
    protected ExecutionNode open(ExecutionContext context) throws Exception {
        return sorter.createReader(context);
    }

    @Override
    public void replaceChild(QueryNode oldNode, QueryNode newNode) {
        // The sorter is built lazily here, in partition mode when partition expressions exist.
        if (sorter == null)
            sorter = SortNode.create(hasPartitionBy, getScope(), this, null, null);

        sorter.replaceChild(oldNode, newNode);

        // Rekeying the map keeps removeItem able to find the item through the replacement node.
        if (oldNode != null && itemMap != null && itemMap.containsKey(oldNode)) {
            OrderItem item = itemMap.get(oldNode);
            itemMap.remove(oldNode);
            itemMap.put(newNode, item);
        }
    }

    @Override
    public void prepare(QueryController controller)
            throws Exception {
        // Prepare for sorting

        if (isOrdered()) {
            // Both arrays run parallel to orderItems, one slot per item.
            int[] directions = new int[orderItems.size()];
            int[] nullOrder = new int[orderItems.size()];

            int i = 0;
            for (OrderItem orderItem : orderItems) {
                // Example: DESC NULLS FIRST gives direction -1 and nullOrder 1 * -1 = -1. ASC NULLS LAST
                // gives direction 1 and nullOrder -1.
                directions[i] = orderItem.getDirection().equals(SortDirection.Desc) ? -1 : 1;
                nullOrder[i] = orderItem.isNullsFirst() ? 1 : -1;
                nullOrder[i] *= directions[i++];
            }

            sorter.setSortOrder(directions, nullOrder);
        }

        sorter.prepare(controller);


    }

    @Override
    public ExecutionNode execute(ExecutionContext context)
            throws Exception {
        return sorter.createResult(context);
    }

    @Override
    public boolean isResolved() {
        return sorter.isResolved();
    }

    @Override
    public boolean isGrouped() {
        // && binds tighter than ||, so this is grouped when the parent is grouped or partition
        // expressions exist.
        return getParent() != null && getParent().isGrouped() || hasPartitionBy;
    }

    @Override
    public boolean isOrdered() {
        return orderItems != null;
    }

    @Override
    public boolean isBlocking() {
        // The parent is asked first; the sorter counts only once it has been created.
        return getParent() != null && getParent().isBlocking() ||
                sorter != null && sorter.isBlocking();
    }

    @Override
    public boolean isCorrelated() {
        return getParent() != null && getParent().isCorrelated() ||
                sorter != null && sorter.isCorrelated();
    }

    @Override
    public void accept(NodeVisitor visitor) {

        // Visitors reach only the sorter's children; before the sorter exists nothing is visited.
        if (sorter != null)
            sorter.visitChildren(visitor);

    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public int getRowLimit() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getScanLimit() {
        return Integer.MAX_VALUE;
    }

    void moveToFront(QueryNode node) {

        if (sorter == null)
            return;

        // Each sorter entry is compared by reference against node and its ancestors; the topmost
        // node, having no parent, is never compared. For entries a, b, c with node under b, b
        // moves to index 0, giving b, a, c.
        for (int i = 0; i < sorter.size(); ++i) {
            ExecutionNode order = sorter.get(i);

            TreeNode parent = node;
            while (parent.getParent() != null) {
                if (order == parent) {
                    sorter.remove(i);
                    sorter.add(0, order);
                    return;
                }
                parent = parent.getParent();
            }
        }
    }

    @Override
    public TreeNode[] getSources() {
        return sorter.getSources();
    }

    public void removeItem(final QueryNode node) {
        // Nothing happens unless the clause is ordered, a map is set and the map knows node.
        if (!isOrdered() || itemMap == null || !itemMap.containsKey(node))
            return;

        OrderItem item = itemMap.get(node);
        sorter.remove(node);
        orderItems.remove(item);
        // Removing the last item nulls the list, so isOrdered turns false.
        if (orderItems.size() == 0)
            orderItems = null;
        detachChild(item);
    }

    public void setItemMap(Hashtable<TreeNode, OrderItem> itemMap) {
        this.itemMap = itemMap;
    }
}

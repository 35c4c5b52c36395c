/*
 * A query-tree node with up to two operand nodes. Subclasses supply applyValues and
 * applyDerivatives, and this class handles child replacement, visiting, constancy and evaluation:
 * it evaluates both operands first and then combines the two results. getChildren caches its list,
 * and each setter drops that cache so the next call rebuilds it.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

public abstract class BinaryOperation extends AbstractQueryNode {
	private QueryNode leftOperand;
	private QueryNode rightOperand;
	/**
	 * Cached result of getChildren; null means it must be rebuilt, or that there are no operands.
	 */
	private List<QueryNode> operandList;
	
	protected BinaryOperation(String label, NodeSymbol symbol) {
		super(label, symbol);
	}
	
	void setLeftOperand(QueryNode operand) {
		leftOperand = operand;
		// Drops the cached child list so that getChildren picks up the new operand.
		operandList = null;
	}
	void setRightOperand(QueryNode operand) {
		rightOperand = operand;
		operandList = null;
	}
	
	QueryNode getLeftOperand() {
		return leftOperand;
	}
	QueryNode getRightOperand() {
		return rightOperand;
	}
	
	@Override
	public void replaceChild(QueryNode oldNode, QueryNode newNode) {
		// Compared by reference; if the same node is both operands, both sides are replaced.
		if (leftOperand == oldNode)
			setLeftOperand(newNode);
		if (rightOperand == oldNode)
			setRightOperand(newNode);
	}

	@Override
	public boolean isConstant() {
		// A missing operand counts as constant, so a node with no operands is constant.
		return ((leftOperand == null) || leftOperand.isConstant()) && 
				((rightOperand == null) || rightOperand.isConstant());
	}
	
	@Override
	public void accept(QueryNodeVisitor visitor) throws Exception {
		// Visits the left subtree and then the right one; this node itself is not handed to the
		// visitor here.
		if (leftOperand != null)
			leftOperand.accept(visitor);
		if (rightOperand != null)
			rightOperand.accept(visitor);
	}

	@Override
	public List<QueryNode> getChildren() {
		if (operandList != null)
			return operandList;
		
		// With neither operand set, no list is built and null is returned, not an empty list.
		if ((leftOperand != null) || (rightOperand != null)) {
			operandList = new ArrayList<QueryNode>();
			
			if (leftOperand != null)
				operandList.add(leftOperand);
			if (rightOperand != null)
				operandList.add(rightOperand);
		}
		
		return operandList;
	}
	
	@Override
	protected QueryValue computeValue(
			QueryContext context) throws Exception {
		// Both operands must be set; the left is evaluated before the right.
		QueryAssert.check(
				leftOperand != null && rightOperand != null);
		return applyValues(leftOperand.evaluate(context), rightOperand.evaluate(context));
	}

	@Override
	public QueryValue computeDerivative(QueryContext context) throws Exception {
		QueryAssert.check(
				leftOperand != null && rightOperand != null);
		return applyDerivatives(leftOperand.computeDerivative(context), rightOperand.computeDerivative(context));
	}
	
	protected abstract QueryValue applyValues(QueryValue leftValue, QueryValue rightValue);
	protected abstract QueryValue applyDerivatives(QueryValue leftDerivative, QueryValue rightDerivative);
}

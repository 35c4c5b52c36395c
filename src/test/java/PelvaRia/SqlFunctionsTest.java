/*
 * Checks single pieces of the SQL engine in isolation: binary formulas and predicates over literal
 * operands, the AVG aggregate, time and trim functions, a small binary query node, row ordering
 * and wildcard text. Operands are Values instances that hand out one preset value per evaluation.
 * Each call to calc therefore builds fresh operands, and a test that evaluates one operand several
 * times lists its values in that order. All evaluation shares ctx, whose feature map is empty,
 * except where a test builds its own context to switch a feature on.
 */
package PelvaRia;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.*;
import org.junit.Test;

public class SqlFunctionsTest {
    private final EvalContext ctx = new EvalContext(new HashMap<Feature, Object>());

    /** An operand giving the next of its values on each evaluation. */
    static class Values extends OperandBase {
        final ColumnType type; final Iterator<Object> values;
        /**
         * The column type carries only the SQL type code, with its other three fields zero. Values
         * are served in the given order, and a call past the last one throws
         * NoSuchElementException from the iterator.
         */
        Values(int sqlType, Object... values) {
            type = new ColumnType(sqlType, 0, 0, 0); this.values = Arrays.asList(values).iterator();
        }
        public Object evaluate(EvalContext c, Row r) { return values.next(); }
        public ColumnType resolveType(EvalContext c) { return type; }
    }

    /**
     * Evaluates one binary formula on a single pair of values of the given SQL types; the row is
     * null because Values ignores it.
     */
    private Object calc(int lt, Object l, Operator op, int rt, Object r) throws Exception {
        return new BinaryFormula(new Values(lt, l), op, new Values(rt, r)).evaluate(ctx, null);
    }

    @Test
    public void formulasAndPredicates() throws Exception {
        // Two INTEGER operands keep integer division: 7 / 2 gives 3, not 3.5.
        assertEquals(3, calc(Types.INTEGER, 7, Operator.DIVIDE, Types.INTEGER, 2));
        // SMALLINT keeps 16 bits: 30000 + 30000 = 60000, which wraps to 60000 - 65536 = -5536 as a
        // short.
        assertEquals((short) -5536, calc(Types.SMALLINT, 30000, Operator.PLUS, Types.SMALLINT, 30000));
        // One DOUBLE operand makes the division floating point: 1 / 2.0 = 0.5.
        assertEquals(0.5, calc(Types.INTEGER, 1, Operator.DIVIDE, Types.DOUBLE, 2.0));
        // With a VARCHAR operand, PLUS concatenates the text of both sides.
        assertEquals("7x", calc(Types.INTEGER, 7, Operator.PLUS, Types.VARCHAR, "x"));
        // A DECIMAL operand gives an exact BigDecimal quotient: 3 / 2 = 1.5.
        assertEquals(new BigDecimal("1.5"), calc(Types.DECIMAL, new BigDecimal("3"), Operator.DIVIDE, Types.INTEGER, 2));
        // A quotient that never ends is cut to 34 significant digits, as 1 / 3 shows.
        assertEquals(new BigDecimal("0.3333333333333333333333333333333333"), calc(Types.DECIMAL, BigDecimal.ONE, Operator.DIVIDE, Types.DECIMAL, new BigDecimal("3")));
        // A null operand makes the whole result null rather than throwing.
        assertNull(calc(Types.INTEGER, null, Operator.PLUS, Types.INTEGER, 1));
        try {
            // MODULUS on two DECIMAL operands is refused with FormulaException.
            calc(Types.DECIMAL, BigDecimal.ONE, Operator.MODULUS, Types.DECIMAL, BigDecimal.ONE);
            fail();
        } catch (FormulaException expected) {
        }
        // Three successive evaluations read the three values in turn: true gives false, the text
        // no gives true, and null gives false rather than null.
        NegatingPredicate not = new NegatingPredicate(new Values(Types.VARCHAR, true, "no", null));
        assertEquals(false, not.evaluate(ctx, null));
        assertEquals(true, not.evaluate(ctx, null));
        assertEquals(false, not.evaluate(ctx, null));
    }

    @Test
    public void averageAggregates() throws Exception {
        // The single operand reads 1, null, 2 and 4 in turn, one value per accumulate call.
        AverageFunction avg = new AverageFunction(null, Arrays.<Operand>asList(new Values(Types.INTEGER, 1, null, 2, 4)));
        // AVG over INTEGER resolves to DOUBLE, so the mean keeps its fraction.
        assertEquals(Types.DOUBLE, avg.resolveType(ctx).sqlType);
        // Before anything is accumulated, the average is null.
        assertNull(avg.evaluate(ctx, null));
        for (int i = 0; i < 4; i++) avg.accumulate(ctx, null);
        // The null row is left out of both sum and count: (1 + 2 + 4) / 3 = 7/3, not 7/4.
        assertEquals(7 / 3.0, (Double) avg.evaluate(ctx, null), 1e-12);

        // The second value is an Integer although the operand is typed DECIMAL, and the average is
        // (1.5 + 2) / 2 = 1.75.
        AverageFunction dec = new AverageFunction(null, Arrays.<Operand>asList(new Values(Types.DECIMAL, new BigDecimal("1.5"), 2)));
        dec.accumulate(ctx, null);
        dec.accumulate(ctx, null);
        assertEquals(Types.DECIMAL, dec.resolveType(ctx).sqlType);
        // compareTo is used because BigDecimal.equals also compares scale, so 1.75 with another
        // scale would not count as equal.
        assertEquals(0, new BigDecimal("1.75").compareTo((BigDecimal) dec.evaluate(ctx, null)));
        try {
            // AVG with no argument fails as soon as its type is resolved.
            new AverageFunction(null, new ArrayList<Operand>()).resolveType(ctx);
            fail();
        } catch (FormulaException expected) {
        }
    }

    @Test
    public void timeFunctions() throws Exception {
        TimeDiffFunction diff = new TimeDiffFunction(null);
        // The second time is subtracted from the first and shown as signed hours, minutes and
        // seconds: 11:02:05 minus 10:00:00 on the same day gives +01:02:05.
        assertEquals("+01:02:05", diff.evaluate(ctx, new Object[] {"2024-03-01 11:02:05", "2024-03-01 10:00:00"}));
        // Both DateTimeValue and parsed ISO text are accepted. 10:00 minus 12:00 on the following
        // day is 26 hours back, so hours are not wrapped at 24.
        assertEquals("-26:00:00", diff.evaluate(ctx, new Object[] {
            new DateTimeValue(2024, 3, 1, 10, 0, 0, 0), DateTimeValue.parse("2024-03-02T12:00:00")}));
        // Bare times work too, and the fraction is dropped: 5.250 seconds shows as 05.
        assertEquals("+00:00:05", diff.evaluate(ctx, new Object[] {"10:00:05.250", "10:00:00"}));
        // Thirty days is 30 * 24 = 720 hours, shown in one hour field.
        assertEquals("+720:00:00", diff.evaluate(ctx, new Object[] {"2024-01-31 00:00:00", "2024-01-01 00:00:00"}));
        try {
            // Text that is not a time is refused with IllegalArgumentException.
            diff.evaluate(ctx, new Object[] {"noon", "10:00"});
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // With no argument, the current time comes back as text, with or without milliseconds.
        Object time = new CurrentTimeFunction().evaluate(ctx, new Object[0]);
        assertTrue(time.toString(), time.toString().matches("\\d\\d:\\d\\d:\\d\\d(\\.\\d{3})?"));
        Map<Feature, Object> rsb = new HashMap<Feature, Object>();
        rsb.put(Feature.UseRSBTime, "true");
        // With the UseRSBTime feature set to true, the result is a java.sql.Time instead, and a
        // null argument array is accepted.
        assertTrue(new CurrentTimeFunction().evaluate(new EvalContext(rsb), null) instanceof java.sql.Time);
        try {
            // Any argument at all is refused.
            new CurrentTimeFunction().evaluate(ctx, new Object[] {"x"});
            fail();
        } catch (FormulaException expected) {
        }
        // Spaces, tabs and newlines go from both ends, while the inner space stays.
        assertEquals("a b", new TrimFunction().invoke(" \ta b \n", new String[0]));
    }

    /** A leaf node with a value per row (the first is its value); a variable has derivative 1. */
    static class Leaf extends AbstractQueryNode implements ExecutionNode {
        /**
         * variable decides both the derivative and isConstant. values holds one entry per row for
         * evaluateAt, and only values[0] is used by computeValue.
         */
        final boolean variable; final Object[] values;
        Leaf(boolean variable, Object... values) { super("leaf", null); this.variable = variable; this.values = values; }
        /**
         * A leaf has no children and replaceChild does nothing, so it never changes shape.
         */
        public List<QueryNode> getChildren() { return null; }
        public void replaceChild(QueryNode o, QueryNode n) { }
        protected QueryValue computeValue(QueryContext c) { return new QueryValue(values[0]); }
        public QueryValue computeDerivative(QueryContext c) { return new QueryValue(variable ? 1L : 0L); }
        public boolean isConstant() { return !variable; }
        /**
         * Returns null past the last row, which callers such as sorted use to find the end.
         */
        public QueryValue evaluateAt(int row, int col) { return row < values.length ? new QueryValue(values[row]) : null; }
    }

    static class Sum extends BinaryOperation {
        Sum() { super("sum", new NodeSymbol("+")); }
        /**
         * Adds both operands as longs, so any Number works on either side.
         */
        protected QueryValue applyValues(QueryValue l, QueryValue r) {
            return new QueryValue(((Number) l.getValue()).longValue() + ((Number) r.getValue()).longValue());
        }
        /**
         * The derivative of a sum is the sum of the derivatives, so the same addition serves.
         */
        protected QueryValue applyDerivatives(QueryValue l, QueryValue r) { return applyValues(l, r); }
    }

    @Test
    public void binaryOperationCombinesOperands() throws Exception {
        // A context that resolves every name to null; the leaves never look one up.
        QueryContext q = name -> null;
        Leaf two = new Leaf(false, 2), x = new Leaf(true, 5);
        Sum sum = new Sum();
        sum.setLeftOperand(two);
        sum.setRightOperand(x);
        // 2 + 5 = 7.
        assertEquals(7L, sum.evaluate(q).getValue());
        // The derivatives add up to 0 for the constant plus 1 for the variable.
        assertEquals(1L, sum.computeDerivative(q).getValue());
        // One variable operand is enough to make the sum not constant.
        assertFalse(sum.isConstant());
        // Replaces the right operand x by two, so both children become the same node.
        sum.replaceChild(x, two);
        assertEquals(Arrays.asList(two, two), sum.getChildren());
        assertEquals(4L, sum.evaluate(q).getValue());
        // With x gone, both operands are constant leaves.
        assertTrue(sum.isConstant());
        try {
            // A Sum without operands refuses evaluation with IllegalStateException.
            new Sum().evaluate(q);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    private static String sorted(OrderingClause clause) throws Exception {
        // prepare has to run before execute; here it gets no context.
        clause.prepare(null);
        ExecutionNode result = clause.execute(new ExecutionContext(null, null));
        StringBuilder names = new StringBuilder();
        // Reads column 0 of each row until evaluateAt returns null, joining the row names into one
        // string.
        for (int r = 0; result.evaluateAt(r, 0) != null; r++) names.append(result.evaluateAt(r, 0));
        return names.toString();
    }

    private static OrderingClause clause(ExecutionNode table, Leaf key, OrderItem... items) {
        ItemList<OrderItem> list = new ItemList<OrderItem>();
        list.addAll(Arrays.asList(items));
        OrderingClause clause = new OrderingClause(null, list, table);
        // Passing null as the old child puts the key leaf in as the sort key that the items refer
        // to.
        clause.replaceChild(null, key);
        return clause;
    }

    @Test
    public void orderingClauseSortsRows() throws Exception {
        // Column 0 holds the row names and column 1 the scores. The score leaf gives the same
        // score per row: a 2, b null, c 5, d 2.
        final Object[][] rows = {{"a", 2}, {"b", null}, {"c", 5}, {"d", 2}};
        ExecutionNode table = new ExecutionNode() {
            public TreeNode getParent() { return null; }
            public QueryValue evaluateAt(int r, int c) { return r < rows.length ? new QueryValue(rows[r][c]) : null; }
        };
        Leaf score = new Leaf(true, 2, null, 5, 2);
        // Descending with false puts nulls last: 5 (c), 2 (a), 2 (d), null (b). In every case the
        // tie between a and d keeps table order.
        assertEquals("cadb", sorted(clause(table, score, new OrderItem(SortDirection.Desc, false))));
        // With true, the null row comes first instead.
        assertEquals("bcad", sorted(clause(table, score, new OrderItem(SortDirection.Desc, true))));
        // Ascending follows the same rule for nulls: first with true, last with false.
        assertEquals("badc", sorted(clause(table, score, new OrderItem(SortDirection.Asc, true))));
        assertEquals("adcb", sorted(clause(table, score, new OrderItem(SortDirection.Asc, false))));

        OrderItem item = new OrderItem(SortDirection.Desc, false);
        OrderingClause clause = clause(table, score, item);
        Hashtable<TreeNode, OrderItem> map = new Hashtable<TreeNode, OrderItem>();
        map.put(score, item);
        clause.setItemMap(map);
        // Removes the only order item through the item map. The clause is left with nothing to
        // order by, so rows come out in table order.
        clause.removeItem(score);
        assertFalse(clause.isOrdered());
        assertEquals("abcd", sorted(clause));
        try {
            // The same item listed twice is refused once the clause is prepared and run.
            sorted(clause(table, score, item, item));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void wildcardSelectorText() {
        WildcardSelector star = new WildcardSelector();
        // With no children, the text is empty.
        assertEquals("", star.getText());
        SqlExpression child = new SqlExpression();
        child.setName("c");
        star.addChild(child);
        // The text comes from the children's names.
        assertEquals("c", star.getText());
        SqlExpression table = new SqlExpression();
        table.setName("t");
        star.addPart(table);
        star.setPosition(3, 5);
        // toString shows the parts, not the children, followed by the position in brackets.
        assertEquals("{ t[3,5] }", star.toString());
    }
}

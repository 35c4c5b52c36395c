/*
 * Evaluates a two-operand expression for one row, either joining the operands as text or doing
 * arithmetic on them. If either operand evaluates to null, the result is null. The result type is
 * worked out once by resolveType and cached. That type picks the arithmetic: long for the integer
 * types (cast down afterwards), double for FLOAT and DOUBLE, and BigDecimal for DECIMAL and
 * NUMERIC. CONCAT, and PLUS on a VARCHAR result type, join both operands as strings instead.
 */
package PelvaRia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;

final class BinaryFormula extends OperandBase
{
    private final Operand leftOperand;
    private final Operand rightOperand;
    private final Operator operator;
    /**
     * Stays null until resolveType first runs and is never reset, so later changes to the
     * operands' types are not picked up.
     */
    private ColumnType resultType;
    
    public BinaryFormula(final Operand leftOperand, final Operator operator, final Operand rightOperand) {
        this.leftOperand = leftOperand;
        this.operator = operator;
        this.rightOperand = rightOperand;
    }
    
    @Override
    public Object evaluate(final EvalContext context, final Row row) throws Exception {
        // The left operand is evaluated first, and a null left value returns before the right
        // operand is evaluated at all.
        final Object leftValue = this.leftOperand.evaluate(context, row);
        if (leftValue == null) {
            return null;
        }
        final Object rightValue = this.rightOperand.evaluate(context, row);
        if (rightValue == null) {
            return null;
        }
        final ValueConverter converter = context.getValueConverter();
        if (Operator.CONCAT == this.operator) {
            // CONCAT is tested before resolveType is called, so joining works whatever types the
            // operands resolve to.
            return converter.asString(leftValue, "") + converter.asString(rightValue, "");
        }
        final ColumnType type = this.resolveType(context);
        // '+' on VARCHAR concatenates
        if (Operator.PLUS == this.operator && Types.VARCHAR == type.sqlType) {
            return converter.asString(leftValue, "") + converter.asString(rightValue, "");
        }
        // Integer results are computed in long and then cast, so an overflow wraps silently. For
        // example, SMALLINT 30000 + 30000 gives 60000 as a long, which the short cast turns into
        // -5536.
        switch (type.sqlType) {
            case Types.DECIMAL:
            // NUMERIC and DECIMAL both use BigDecimal arithmetic.
            case Types.NUMERIC: {
                return this.applyDecimal(context, leftValue, rightValue, this.operator);
            }
            case Types.SMALLINT: {
                return (short)this.applyLong(context, leftValue, rightValue, this.operator);
            }
            case Types.INTEGER: {
                return (int)this.applyLong(context, leftValue, rightValue, this.operator);
            }
            case Types.BIGINT: {
                return this.applyLong(context, leftValue, rightValue, this.operator);
            }
            case Types.FLOAT: {
                // FLOAT is computed as double and then narrowed to float.
                return (float)this.applyDouble(context, leftValue, rightValue, this.operator);
            }
            case Types.DOUBLE: {
                return this.applyDouble(context, leftValue, rightValue, this.operator);
            }
            case Types.TINYINT: {
                return (byte)this.applyLong(context, leftValue, rightValue, this.operator);
            }
            // Reached for any other resolved type, including VARCHAR with an operator other than
            // PLUS.
            default: {
                throw FormulaException.create("Formula", "Unable to evaluate the expression.", new Object[0]);
            }
        }
    }
    
    @Override
    public ColumnType resolveType(final EvalContext context) throws Exception {
        // The type is resolved once and cached. It starts as the left operand's type and is
        // replaced by the right operand's type when TypeResolver.shouldPromote says so.
        if (this.resultType == null) {
            this.resultType = this.leftOperand.resolveType(context);
            final ColumnType rightType = this.rightOperand.resolveType(context);
            if (TypeResolver.shouldPromote(this.resultType.sqlType, rightType.sqlType)) {
                this.resultType = rightType;
            }
        }
        return this.resultType;
    }
    
    @Override
    public boolean isDeterministic() throws Exception {
        // A formula is deterministic only when both of its operands are.
        return this.leftOperand.isDeterministic() && this.rightOperand.isDeterministic();
    }
    
    /**
     * Both values are converted to long, with a default of 0. Division truncates toward zero and
     * the remainder takes the sign of the left value: 7 / 2 is 3 and -7 % 2 is -1. A zero divisor
     * for DIVIDE or MODULUS throws ArithmeticException.
     */
    private long applyLong(final EvalContext context, final Object leftOperand, final Object rightOperand, final Operator operator) throws Exception {
        final ValueConverter valueConverter = context.getValueConverter();
        final long left = valueConverter.asLong(leftOperand, 0L);
        final long right = valueConverter.asLong(rightOperand, 0L);
        if (Operator.PLUS == operator) {
            return right + left;
        }
        if (Operator.MINUS == operator) {
            return left - right;
        }
        if (Operator.MODULUS == operator) {
            return left % right;
        }
        if (Operator.MULTIPLY == operator) {
            return left * right;
        }
        if (Operator.DIVIDE == operator) {
            return left / right;
        }
        throw FormulaException.create("Formula", "Unable to evaluate the expression.", new Object[0]);
    }
    
    /**
     * Unlike the long path, a zero divisor does not throw: 1.0 / 0.0 gives Infinity and 0.0 / 0.0
     * or 5.0 % 0.0 give NaN. 7.5 % 2.0 gives 1.5.
     */
    private double applyDouble(final EvalContext context, final Object leftOperand, final Object rightOperand, final Operator operator) throws Exception {
        final ValueConverter valueConverter = context.getValueConverter();
        final double left = valueConverter.asDouble(leftOperand, 0.0);
        final double right = valueConverter.asDouble(rightOperand, 0.0);
        if (Operator.PLUS == operator) {
            return right + left;
        }
        if (Operator.MINUS == operator) {
            return left - right;
        }
        if (Operator.MODULUS == operator) {
            return left % right;
        }
        if (Operator.MULTIPLY == operator) {
            return left * right;
        }
        if (Operator.DIVIDE == operator) {
            return left / right;
        }
        throw FormulaException.create("Formula", "Unable to evaluate the expression.", new Object[0]);
    }
    
    /**
     * Addition, subtraction and multiplication are exact, and the scale grows as needed. For
     * example, 1.5 * 2.25 gives 3.375 with scale 3.
     */
    private BigDecimal applyDecimal(final EvalContext context, final Object leftOperand, final Object rightOperand, final Operator operator) throws Exception {
        final ValueConverter valueConverter = context.getValueConverter();
        final BigDecimal left = valueConverter.asDecimal(leftOperand, null);
        final BigDecimal right = valueConverter.asDecimal(rightOperand, null);
        if (Operator.PLUS == operator) {
            return left.add(right);
        }
        if (Operator.MINUS == operator) {
            return left.subtract(right);
        }
        if (Operator.MULTIPLY == operator) {
            return left.multiply(right);
        }
        if (Operator.DIVIDE == operator) {
            // A quotient that does not terminate, such as 1 / 3, is rounded to 34 digits. A zero
            // divisor throws ArithmeticException.
            return left.divide(right, MathContext.DECIMAL128);
        }
        // MODULUS has no decimal branch, so on DECIMAL or NUMERIC it ends here, as does any other
        // operator.
        throw FormulaException.create("Formula", "Unable to evaluate the expression.", new Object[0]);
    }
}

package PelvaRia;

/**
 * Boolean NOT over another operand: it evaluates that operand for a row and inverts the result,
 * converting non-boolean values through the context's value converter. Its type is always BOOLEAN,
 * and it is constant exactly when the wrapped operand is.
 */
final class NegatingPredicate extends OperandBase
    {
        private final Operand delegate;

        public NegatingPredicate(Operand delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public Object evaluate(EvalContext context, Row row) throws Exception
        {
            Object value = delegate.evaluate(context, row);
            // A null operand yields false rather than null, so negating an unknown value gives
            // false.
            if (value == null)
            {
                return false;
            }
            else
            {
                return !context.getValueConverter().toBoolean(value, false);
            }
        }

        @Override
        public ColumnType resolveType(EvalContext context) throws Exception
        {
            return ColumnType.BOOLEAN;
        }

        @Override
        public boolean isConstant() throws Exception
        {
            return delegate.isConstant();
        }
    }

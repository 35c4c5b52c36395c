/*
 * Keeps a running BigDecimal sum and a count of non-null values. accumulate adds to them one row
 * at a time, and evaluate divides the sum by the count for AVG, the only name it accepts. The
 * result comes back in the operand's SQL type. The rule of exactly one operand is checked every
 * time the operand is used.
 */
package PelvaRia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.List;

/**
 * An aggregate function over the rows of a group. Each row is added with accumulate; evaluate then
 * gives the aggregate of the rows added so far. Null values are skipped, and an aggregate over no
 * values is null.
 */
abstract class BaseAggregate extends OperandBase
{
    protected final FunctionCall call;
    private final String name;
    private final List<Operand> operands;
    /**
     * The sum and count belong to this instance, so one instance serves one group and has no
     * reset.
     */
    private BigDecimal sum = BigDecimal.ZERO;
    private long count;

    protected BaseAggregate(FunctionCall call, String name, List<Operand> operands)
    {
        this.call = call;
        this.name = name;
        this.operands = operands;
    }

    /**
     * Adds the operand's value in one row. Dates and times are added as milliseconds.
     */
    public void accumulate(EvalContext context, Row row) throws Exception
    {
        Object value = operand().evaluate(context, row);
        if (value == null)
        {
            return;
        }
        if (value instanceof DateTimeValue)
        {
            // A DateTimeValue becomes a Date, and the next step turns any Date into epoch
            // milliseconds. That way dates and times are averaged as long values.
            value = ((DateTimeValue) value).toDate();
        }
        if (value instanceof java.util.Date)
        {
            value = ((java.util.Date) value).getTime();
        }
        // Only non-null values reach this point, so nulls change neither the sum nor the count.
        sum = sum.add(context.getValueConverter().asDecimal(value, null));
        count++;
    }

    @Override
    public Object evaluate(EvalContext context, Row row) throws Exception
    {
        // Any name other than AVG throws, even after values have been accumulated.
        if (!"AVG".equals(name))
        {
            throw FormulaException.create("Formula", "Unsupported aggregate function: " + name, new Object[0]);
        }
        if (count == 0)
        {
            return null;
        }
        ColumnType type = resolveType(context);
        // DECIMAL128 rounds to 34 digits, so a quotient that never ends, such as 1/3, does not
        // throw. For example, a sum of 10 over a count of 4 gives 2.5.
        BigDecimal average = sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL128);
        switch (type.sqlType)
        {
            case Types.DECIMAL:
                return average;
            case Types.DATE:
                // longValue truncates: the average of 1000 and 2001 ms is 1500.5, which becomes
                // 1500.
                return new java.sql.Date(average.longValue());
            case Types.TIME:
                return new java.sql.Time(average.longValue());
            case Types.TIMESTAMP:
                return new java.sql.Timestamp(average.longValue());
            default:
                // For any other type, such as INTEGER, the result is a double, so AVG of 1 and 2
                // gives 1.5.
                return average.doubleValue();
        }
    }

    /** The operand's type; subclasses map it to the aggregate's type. */
    @Override
    public ColumnType resolveType(EvalContext context) throws Exception
    {
        return operand().resolveType(context);
    }

    @Override
    public boolean isDeterministic() throws Exception
    {
        return operand().isDeterministic();
    }

    private Operand operand() throws Exception
    {
        // A null list, or a list without exactly one operand, throws each time the operand is
        // needed.
        if (operands == null || operands.size() != 1)
        {
            throw FormulaException.create("Formula", name + " takes exactly one argument.", new Object[0]);
        }
        return operands.get(0);
    }
}

/*
 * Resolves the result type of the AVG aggregate from the type of its operand. DECIMAL, DATE, TIME
 * and TIMESTAMP operands keep their type. Any other operand becomes DOUBLE, with its dimensions
 * taken from TypeResolver. The result is cached after the first call.
 */
package PelvaRia;

import java.sql.Types;
import java.util.List;

final class AverageFunction extends BaseAggregate
{
    private ColumnType cachedType;

    public AverageFunction(FunctionCall call, List<Operand> operands)
    {
        super(call, "AVG", operands);
    }

    @Override
    public ColumnType resolveType(EvalContext context) throws Exception
    {
        // The type is computed once per instance, and later calls return the cached value without
        // consulting the context.
        if (cachedType == null)
        {
            ColumnType operandType = super.resolveType(context);

            // -1 means the operand type is kept; any other value is the SQL type to build. An
            // INTEGER operand, for example, falls to the default case and gets DOUBLE.
            int sqlType = -1;

            switch (operandType.sqlType)
            {
                // These types keep the operand type.
                case Types.DECIMAL:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    break;
                // All other datatypes become double.
                default:
                    sqlType = Types.DOUBLE;
                    break;
            }

            if (sqlType == -1)
            {
                cachedType = operandType;
            }
            else
            {
                // The three returned entries go to the ColumnType constructor, in order, after the
                // SQL type.
                int[] dimensions = TypeResolver.resolveDimensions(context.getSettings(), 
                					sqlType, null, null, null, false);

                cachedType = new ColumnType(sqlType, dimensions[0], 
                						dimensions[1], dimensions[2]);
            }
        }

        return cachedType;
    }
}

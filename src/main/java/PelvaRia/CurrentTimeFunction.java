/*
 * Implements the SQL function CURRENT_TIME. It takes no arguments and returns the current time of
 * day to the millisecond, built either as a time value or as a date-time on a fixed date,
 * depending on the UseRSBTime setting.
 */
package PelvaRia;

import java.sql.Types;

public class CurrentTimeFunction extends BuiltinFunction {
    public CurrentTimeFunction() {
        super("CURRENT_TIME", Types.TIME, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext c, Object[] p) throws Exception {
        checkArguments(p);
        DateTimeValue dtNow = DateTimeValue.now();
        boolean useRSBTime = getBooleanOption(c.getSettings(), Feature.UseRSBTime, false);
        if (useRSBTime) {
            return DateTimeValue.createTime(dtNow.getHour(), dtNow.getMinute(), dtNow.getSecond(), dtNow.getMillisecond());
        }
        // Otherwise the date part is fixed at 0001-01-01 and only the time of day is kept.
        DateTimeValue result = new DateTimeValue(1, 1, 1, dtNow.getHour(), dtNow.getMinute(), dtNow.getSecond(), dtNow.getMillisecond());
        result.setKind(2);
        return result;
    }
}

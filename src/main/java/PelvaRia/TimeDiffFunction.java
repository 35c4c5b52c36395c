/*
 * Implements a two-argument SQL function that returns the signed difference startTime minus
 * endTime as an hours:minutes:seconds string. Each argument may be a string, which is parsed into
 * a DateTimeValue, or a DateTimeValue already. The digits are written by adding offsets to the
 * characters of a template.
 */
package PelvaRia;

import java.sql.Types;

/**
 * <p>Implementation of the TIMEDIFF() function</p>
 * 
 *
 */
class TimeDiffFunction extends BuiltinFunction {
  
  /**
   * <p>Creates a new TimeDiff function object.</p>
   * 
   */
  public TimeDiffFunction(FunctionProvider provider) {
    super(provider, "TIMEDIFF", Types.VARCHAR, 2, 2);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] params) throws Exception {
    // TimeDiff syntax:
    // TimeDiff(startTime, endTime)
    
    DateTimeValue startTime;
    if(params[0] instanceof String) {
      startTime = DateTimeValue.parse((String)params[0]);
    }
    else {
      startTime = (DateTimeValue)params[0];
    }
    DateTimeValue endTime = null;
    if(params[1] instanceof String) {
      endTime = DateTimeValue.parse((String)params[1]);
    }
    else {
      endTime = (DateTimeValue)params[1];
    }
    
    // Milliseconds are truncated toward zero to whole seconds.
    int diffSeconds = (int)((startTime.toDate().getTime() - endTime.toDate().getTime()) / 1000);
    
    // create format string for TIME
    char[] format = new char[] {'+', '0', '0', ':', '0', '0', ':', '0', '0'};
    // The sign is recorded first, so the digit arithmetic below works on a non-negative count.
    if (diffSeconds < 0) {
      format[0] = '-';
      diffSeconds = -diffSeconds;
    }
    
    // seconds operations:
    int diffS = diffSeconds % 60;
    // Adding to '0' gives the digit; for example, 3725 seconds is 1 h, 2 m and 5 s, which gives
    // "+01:02:05".
    format[8] += (diffS % 10);
    if (diffS >= 10) {
      format[7] += (diffS / 10);
    }
    
    int diffM = diffSeconds / 60;
    int diffH = diffM / 60;
    diffM = diffM % 60;
    format[5] += (diffM % 10);
    if (diffM >= 10) {
      format[4] += (diffM / 10);
    }
    format[2] += (diffH % 10);
    if (diffH >= 10) {
      // Only the last two hour digits go into the template; any higher digits are put in front
      // below.
      format[1] += (diffH / 10 % 10);
    }
    
    // Hours past 99 take the digits they need, for example "+100:00:00".
    return format[0] + (diffH >= 100 ? String.valueOf(diffH / 100) : "") + new String(format, 1, 8);
  }
  
}

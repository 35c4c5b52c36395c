/*
 * Wraps a LocalDateTime with a kind that selects what toString prints: date and time, date only,
 * or time only. parse picks the kind from the shape of the text. The constructors and now() always
 * give kind 0, and setKind can change it later.
 */
package PelvaRia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time of day to the millisecond, in local time. Its kind says which part it stands
 * for: 0 date and time, 1 date only, 2 time of day only (the date part is then 0001-01-01).
 */
public class DateTimeValue
{
    private final LocalDateTime value;
    /**
     * Not final, because setKind may change it; the stored date and time stay the same.
     */
    private int kind;

    /** The current date and time. */
    public DateTimeValue()
    {
        // Truncated to milliseconds, so getMillisecond and toString hold the whole value.
        this(LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS), 0);
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond)
    {
        // Multiplying by 1000000 turns milliseconds into nanoseconds: 999 ms becomes 999000000 ns.
        // Out-of-range fields make LocalDateTime.of throw.
        this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000), 0);
    }

    private DateTimeValue(LocalDateTime value, int kind)
    {
        this.value = value;
        this.kind = kind;
    }

    public static DateTimeValue now()
    {
        return new DateTimeValue();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss[.fff]" (or with 'T'), "yyyy-MM-dd" or "HH:mm[:ss[.fff]]".
     */
    public static DateTimeValue parse(String text)
    {
        String s = text.trim();
        try
        {
            // Text with no '-' is read as a time of day; for example "13:05" gives kind 2 on day
            // 0001-01-01.
            if (s.indexOf('-') < 0)
            {
                LocalTime time = LocalTime.parse(s);
                return new DateTimeValue(LocalDateTime.of(LocalDate.of(1, 1, 1), time), 2);
            }
            // Ten characters that include a '-' are read as yyyy-MM-dd; anything longer is a
            // date-time, with ' ' turned into 'T' so that ISO parsing accepts it.
            if (s.length() == 10)
            {
                return new DateTimeValue(LocalDate.parse(s).atStartOfDay(), 1);
            }
            return new DateTimeValue(LocalDateTime.parse(s.replace(' ', 'T')), 0);
        }
        catch (DateTimeParseException e)
        {
            // The parse error is kept as the cause.
            throw new IllegalArgumentException("Not a date or time: " + text, e);
        }
    }

    /** A java.sql.Time for a time of day. */
    public static java.sql.Time createTime(int hour, int minute, int second, int millisecond)
    {
        // clear() drops the current date and time, so only the epoch day plus the given time is
        // set, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return new java.sql.Time(calendar.getTimeInMillis());
    }

    public int getHour()
    {
        return value.getHour();
    }

    public int getMinute()
    {
        return value.getMinute();
    }

    public int getSecond()
    {
        return value.getSecond();
    }

    public int getMillisecond()
    {
        // Nanoseconds divided down; anything below a millisecond is dropped.
        return value.getNano() / 1000000;
    }

    public void setKind(int kind)
    {
        if (kind < 0 || kind > 2)
        {
            throw new IllegalArgumentException("Unknown date/time kind: " + kind);
        }
        this.kind = kind;
    }

    public Date toDate()
    {
        // Read in the system default zone; a kind 2 value becomes an instant in year 1.
        return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Override
    public String toString()
    {
        String date = value.toLocalDate().toString();
        String time = value.toLocalTime().truncatedTo(ChronoUnit.SECONDS).toString();
        // LocalTime.toString leaves out zero seconds, printing 10:30 rather than 10:30:00, so the
        // five-character form gets ":00" appended.
        if (time.length() == 5)
        {
            time += ":00";
        }
        if (getMillisecond() != 0)
        {
            // %03d pads with zeros, so 5 ms prints as ".005".
            time += String.format(".%03d", getMillisecond());
        }
        return kind == 1 ? date : kind == 2 ? time : date + " " + time;
    }
}

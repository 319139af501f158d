// Stand-in for the framework's immutable date-time value. A text that does not parse gives an empty
// value.
package cn.cerc.db.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Datetime implements Comparable<Datetime> {
    public enum DateType {
        Day, Month, Year
    }

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm", "yyyyMMddHHmmss"};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "yyyyMMdd", "yyyy/MM/dd"};
    protected final LocalDateTime value;

    public Datetime() {
        this(LocalDateTime.now().withNano(0));
    }

    public Datetime(LocalDateTime value) {
        this.value = value;
    }

    public Datetime(String text) {
        this(parse(text));
    }

    private static LocalDateTime parse(String text) {
        if (text == null)
            return null;
        String s = text.trim();
        if (s.length() > 19 && s.charAt(19) == '.')
            s = s.substring(0, 19);
        for (String p : PATTERNS) {
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        for (String p : DATE_PATTERNS) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(p)).atStartOfDay();
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        if (s.matches("\\d{6}") || s.matches("\\d{4}-\\d{2}"))
            return parse(s.replace("-", "") + "01");
        return null;
    }

    public Datetime inc(DateType type, int offset) {
        return new Datetime(type == DateType.Day ? value.plusDays(offset)
                : type == DateType.Month ? value.plusMonths(offset) : value.plusYears(offset));
    }

    public String getYearMonth() {
        return format("yyyyMM");
    }

    public Datetime toMonthBof() {
        return new Datetime(value.toLocalDate().withDayOfMonth(1).atStartOfDay());
    }

    public Datetime toMonthEof() {
        return new Datetime(value.toLocalDate().withDayOfMonth(value.toLocalDate().lengthOfMonth()).atTime(23, 59, 59));
    }

    public Datetime toDayStart() {
        return new Datetime(value.toLocalDate().atStartOfDay());
    }

    public Datetime toDayEnd() {
        return new Datetime(value.toLocalDate().atTime(23, 59, 59));
    }

    public boolean after(Datetime other) {
        return compareTo(other) > 0;
    }

    public String getDate() {
        return format("yyyy-MM-dd");
    }

    public int getYear() {
        return value.getYear();
    }

    /** This value less the other, in whole units of the type. */
    public long subtract(DateType type, Datetime other) {
        java.time.temporal.ChronoUnit unit = type == DateType.Day ? java.time.temporal.ChronoUnit.DAYS
                : type == DateType.Month ? java.time.temporal.ChronoUnit.MONTHS : java.time.temporal.ChronoUnit.YEARS;
        return unit.between(other.value.toLocalDate(), value.toLocalDate());
    }

    public boolean isEmpty() {
        return value == null;
    }

    public LocalDateTime asLocalDateTime() {
        return value;
    }

    public String format(String pattern) {
        return value == null ? "" : value.format(DateTimeFormatter.ofPattern(pattern));
    }

    @Override
    public int compareTo(Datetime other) {
        if (value == null || other.value == null)
            return value == null ? (other.value == null ? 0 : -1) : 1;
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Datetime && compareTo((Datetime) other) == 0;
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd HH:mm:ss");
    }
}

package com.syrovia.common;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The base utility functions for date and time.
 */
public abstract class DzTime {

    public static final DzLogger logger = DzLogger.getLogger("DzCommon");

    /**
     * Each constant builds one SimpleDateFormat when the enum is initialised and reuses it for
     * every call, with the default locale and time zone of that moment.
     */
    @SuppressWarnings("SimpleDateFormat")
    public enum TimeFormat {
        /**
         * "yyyy"
         */
        Year("yyyy"),
        /**
         * "yyyy-MM"
         */
        Month("yyyy-MM"),
        /**
         * "yyyy-MM-dd"
         */
        Day("yyyy-MM-dd"),
        /**
         * "yyyy-MM-dd HH:mm"
         */
        Minute("yyyy-MM-dd HH:mm"),
        /**
         * "yyyy-MM-dd HH:mm:ss"
         */
        Second("yyyy-MM-dd HH:mm:ss"),
        /**
         * "yyyy-MM-dd HH:mm:ss.SSS"
         */
        MilliSecond("yyyy-MM-dd HH:mm:ss.SSS"),
        /**
         * "HH:mm"
         */
        Time("HH:mm"),;

        public final SimpleDateFormat formatter;

        private TimeFormat(String format) {
            formatter = new SimpleDateFormat(format);
        }

        @Override
        public String toString() {
            // Returns the pattern, so log messages show e.g. "yyyy-MM-dd" rather than the constant
            // name.
            return formatter.toPattern();
        }
    }

    /**
     * Compare two date&time, you can use {@link #parseTime(String, TimeFormat)} to get the Date type with the same format.<br/>
     * Also, you can compare the values of the {@link TimeFormat#MilliSecond} to compare the date&time with ASC.
     *
     * @param value1 The first value, can be <code>null</null> or <code>empty</code>.
     * @param value2 The second value to compared with the first value, can be <code>null</null> or <code>empty</code>.
     * @param isAsc true means ASC(lowest first), and false DESC(highest first).
     * @param format the all value is in this format, can be <code>null</null>.
     * @return <0 means <code>value1</code> &#060; <code>value2</code>, 0 means <code>value1</code> = <code>value2</code>  and >0 means <code>value1</code> &#062; <code>value2</code>.
     */
    public static int compareTime(String value1, String value2, boolean isAsc, TimeFormat format) {
        // Nulls rank below every non-null value in ascending order and above them in descending;
        // two nulls are equal.
        if (value1 == null)
            return value2 == null ? 0 : isAsc ? -1 : 1;
        if (value2 == null)
            return isAsc ? 1 : -1;

        // With MilliSecond, a value without the ".SSS" part does not parse, so it falls through to
        // the text comparison below.
        if (format == null)
            format = TimeFormat.MilliSecond;

        Date date1 = parseTime(value1, format);
        Date date2 = parseTime(value2, format);
        int r;
        // A parsable value ranks above an unparsable or empty one when ascending, so unparsable
        // values sort first.
        if (date1 != null) {
            if (date2 != null) {
                r = date1.compareTo(date2);
                // The result is always -1, 0 or 1; descending swaps the arguments of
                // Integer.compare instead of negating r.
                return isAsc ? Integer.compare(r, 0) : Integer.compare(0, r);
            } else
                return isAsc ? 1 : -1;
        }
        if (date2 != null)
            return isAsc ? -1 : 1;

        // Both values unparsable: order by their raw text.
        return StringUtils.naturalCompareOrder(value1, value2, isAsc);
    }

    /**
     * Get the current date&time, now, the format is TimeFormat.Second
     */
    public static String getCurrentSecondString() {
        return formatSecond(new Date());
    }

    public static String getCurrentTime() {
        return getCurrentSecondString();
    }

    /**
     * Get the current date&time with the format
     *
     * @param format see {@link TimeFormat}
     * @return the date&time string
     */
    public static String getCurrentTimeFormatted(TimeFormat format) {
        return formatTime(new Date(), format);
    }

    /**
     * Get the current date&time with the format
     *
     * @param format see {@link SimpleDateFormat}
     * @return the date&time string
     */
    public static String getCurrentTimeWithPattern(String format) {
        // The pattern is compiled again on every call.
        return formatTimeWithPattern(new Date(), format);
    }

    /**
     * Format the date&time, the format is TimeFormat.Second
     */
    public static String formatSecond(Date date) {
        return formatTime(date, TimeFormat.Second);
    }

    /**
     * Format the date&time with the format
     *
     * @param date   which date&time to be format
     * @param format see {@link TimeFormat}
     * @return the date&time string
     */
    public static String formatTime(Date date, TimeFormat format) {
        // A null date returns null without logging.
        if (date == null)
            return null;

        try {
            synchronized (format.formatter) {
                return format.formatter.format(date);
            }
        } catch (Exception e) {
            // Any formatting error is logged and turned into null, so callers must check for null.
            logger.errorFormat("", "DzTime.getShownTime(%s, %s) failed for %s", date, format.toString(), e.toString());
            return null;
        }
    }

    /**
     * Format a date&time into a string using the given pattern
     *
     * @param date    Date, may be null
     * @param pattern the pattern describing the date and time format
     * @return the formatted date-time string, or null if the date is null or the formatting fails
     */
    public static String formatTimeWithPattern(Date date, String pattern) {
        if (date == null)
            return null;

        try {
            // An invalid pattern throws here, is logged and gives null.
            return new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            logger.errorFormat("", "DzTime.getShownTime(%s, %s) failed for %s", date, pattern, e.toString());
            return null;
        }
    }

    /**
     * Parse a {@linkplain java.lang.String} into {@linkplain java.util.Date}, you can also use {@link TimeFormat#MilliSecond} to parse it base on format `yyyy-MM-dd HH:mm:ss.SSS`
     *
     * @param value a string in `yyyy-MM-dd HH:mm:ss` format
     * @return the date
     */
    public static Date parseSecond(String value) {
        return parseTime(value, TimeFormat.Second);
    }

    /**
     * Parse a {@linkplain java.lang.String} into {@linkplain java.util.Date}, you can also use {@link TimeFormat#MilliSecond} to parse it base on format `yyyy-MM-dd HH:mm:ss.SSS`
     *
     * @param value  the string
     * @param format see {@link TimeFormat}
     * @return the date
     */
    public static Date parseTime(String value, TimeFormat format) {
        // Null or empty input returns null without logging; a parse failure also returns null, so
        // callers cannot tell the two apart.
        if (TextUtils.isEmpty(value))
            return null;

        try {
            // DateFormat.parse(String) need not consume the whole text, so trailing characters
            // after a full match are ignored.
            synchronized (format.formatter) {
                return format.formatter.parse(value);
            }
        } catch (Exception e) {
            logger.errorFormat("", "DzTime.valueOf(%s, %s) failed for %s", value, format.toString(), e.toString());
            return null;
        }
    }

    /* 同一操作在调用方使用的其它名称 */

    // value1 是否不早于 value2（按 format 比较）
    public static boolean diffDate(String value1, String value2, TimeFormat format) {
        return compareTime(value1, value2, true, format) >= 0;
    }
}

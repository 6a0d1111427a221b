package androidx.core.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the app (kept under this package by its callers).
 */
public class DateUtil {

    /**
     * Whole calendar days from start to end: both are cut to their day first, so 23:00 to 01:00
     * the next morning is 1 day.
     */
    public static int daysBetween(Date start, Date end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long from = format.parse(format.format(start)).getTime();
        long to = format.parse(format.format(end)).getTime();
        return (int) Math.round((to - from) / (24d * 60 * 60 * 1000));
    }
}

package app.device;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * True when both dates fall on the same calendar day in the device's time zone.
     */
    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) return false;
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}

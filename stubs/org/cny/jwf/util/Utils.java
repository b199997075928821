package org.cny.jwf.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** REPLACEMENT for the maker's jwf library, written from its callers: small helpers. */
public final class Utils {
    private Utils() {
    }

    /** The items' texts joined by sep. */
    public static String join(List<?> items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(o);
        }
        return sb.toString();
    }

    /**
     * A message time as shown: "HH:mm" today, "昨天 HH:mm" yesterday, else the date ("MM-dd", or "yyyy-MM-dd" in
     * another year); with full the date always carries the time.
     */
    public static String tmsg(long time, boolean full) {
        Calendar now = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        if (t.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - t.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hm;
            }
            if (days == 1) {
                return "昨天 " + hm;
            }
            String d = new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
            return full ? d + " " + hm : d;
        }
        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
        return full ? d + " " + hm : d;
    }
}

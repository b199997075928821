/*
 * Turns a post timestamp in milliseconds into a relative label by comparing it with the current
 * time and with the calendar fields of both moments.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;

import com.dy.aikexue.csdk.R;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtil {

    public static String formatPostTime(Context context, long time) {
        long currTime = System.currentTimeMillis();
        Calendar cToday = Calendar.getInstance();
        final int currYear = cToday.get(Calendar.YEAR);
        final int currMonth = cToday.get(Calendar.MONTH);
        final int currDay = cToday.get(Calendar.DAY_OF_MONTH);
        final int currHour = cToday.get(Calendar.HOUR_OF_DAY);
        final int currMinute = cToday.get(Calendar.MINUTE);
        final int currSecond = cToday.get(Calendar.SECOND);
        Calendar cc = Calendar.getInstance();
        cc.setTime(new Date(time));
        final int year = cc.get(Calendar.YEAR);
        final int month = cc.get(Calendar.MONTH);
        final int day = cc.get(Calendar.DAY_OF_MONTH);
        final int hour = cc.get(Calendar.HOUR_OF_DAY);
        final int minute = cc.get(Calendar.MINUTE);
        final int second = cc.get(Calendar.SECOND);
        final long timePoor = currTime - time;
        String timtDisplay = "";
        // A timestamp in the future counts as just now.
        if (timePoor < 0) {
            timtDisplay = "刚刚";
        } else {
            int sPoor = (int) (timePoor / 1000);
            if (sPoor <= 60) {
                timtDisplay = "刚刚";
            } else {
                // Example: 150 seconds ago gives 2 whole minutes, shown as "2分前".
                int mi = sPoor / 60;
                if (mi < 60) {
                    timtDisplay = mi + "分前";
                } else {
                    // From one hour on, the same calendar day compares hour-of-day fields rather
                    // than elapsed time: posted at 10:50 and viewed at 12:05 gives 2 hours.
                    if (year == currYear && month == currMonth && currDay == day) {
                        int h = currHour - hour;
                        timtDisplay = String.format(context.getString(R.string.common_many_hour_age), h);
                    } else if (year == currYear && month == currMonth) {
                        int d = currDay - day;
                        timtDisplay = String.format(context.getString(R.string.common_many_days_age), d);
                    } else {
                        // Calendar.MONTH is zero-based
                        timtDisplay = String.format(context.getString(R.string.common_date_format), year, month + 1, day);
                    }
                }
            }
        }
        return timtDisplay;
    }
}

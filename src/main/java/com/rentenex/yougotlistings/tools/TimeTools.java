/*
 * Shifts formatted date-time strings between UTC and the account's time zone by whole hours. Both
 * converters parse and format with the same SimpleDateFormat in the device zone, so only the
 * account offset from ApplicationYgl.mAccount.timezone changes the text. Any failure yields an
 * empty string.
 */
package com.rentenex.yougotlistings.tools;

import android.text.TextUtils;
import android.util.Log;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.fragment.TasksPageFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeTools {

    private TimeTools() {

    }

    /**
     * @param localTime 本地时间
     * @param pattern   样式 yyyy-MM-dd HH:mm:ss
     */
    public static CharSequence getUTCTime(String localTime, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date localDate = sdf.parse(localTime);
            int timezone = getTimeZoneFromAddress(ApplicationYgl.mAccount.timezone);

            Log.e(TasksPageFragment.class.getName(), "timezone = " + timezone);
            // Subtracts the account offset: with offset -5 and pattern HH:mm, "10:00" becomes
            // "15:00".
            long utcMills = localDate.getTime() - timezone * 60 * 60 * 1000;
            return sdf.format(new Date(utcMills));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param utcTime UTC-0时间
     * @param pattern 样式 yyyy-MM-dd HH:mm:ss
     */
    public static CharSequence getAccountLocalTimeFromUTC(String utcTime, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        try {
            Date utcDate = sdf.parse(utcTime);
            int timezone = getTimeZoneFromAddress(ApplicationYgl.mAccount.timezone);
            // 保存当地的时间
            long localMills = utcDate.getTime() + timezone * 60 * 60 * 1000;
            // Adds the offset, the reverse of getUTCTime: offset -5 turns "15:00" back into
            // "10:00".
            return sdf.format(new Date(localMills));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the zone's current offset, including daylight saving, in whole hours truncated
     * toward zero, so a +5:30 zone gives 5; an empty name gives 0, and TimeZone treats an unknown
     * name as GMT, which also gives 0.
     */
    public static int getTimeZoneFromAddress(String timezone) {
        if (TextUtils.isEmpty(timezone)) return 0;

        TimeZone tz = TimeZone.getTimeZone(timezone);
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        return offsetInMillis / 1000 / 60 / 60;
    }

    @SuppressWarnings("unused")
    public static boolean isDateTime(String timeString) {
        if (TextUtils.isEmpty(timeString)) timeString = "";

        // Checks shape only, not ranges: "5-1-2 3:4:5" and "2-99-99 99:99:99" both match, while
        // null or empty input returns false.
        String regex = "\\d{1,4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(timeString);


        return matcher.matches();
    }
}

/*
 * Static helpers shared across the app: converting between date strings and
 * android.text.format.Time values, formatting dollars, file sizes and elapsed time as text,
 * joining and splitting location strings, reading streams and images from the network, turning
 * JSON and name/value pairs into maps or strings, and showing dialogs or toasts. The methods keep
 * no shared state, so any of them may be called on its own. formatDollarRange builds on
 * formatDollars, and JSONToMap(String) parses the text and hands the object to
 * JSONToMap(JSONObject), which fills a new map through populate.
 */
package com.rentenex.yougotlistings.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Tools
{

    /**
     * Returns null for null input; otherwise the string is read as RFC 3339 into a Time that
     * starts in UTC.
     */
    public static Time stringToTime(String dateTime)
    {
        Time time = null;
        if (dateTime != null)
        {
            time = new Time(Time.TIMEZONE_UTC);
            // Every space becomes 'T', turning a "yyyy-MM-dd HH:mm:ss" string into the form
            // parse3339 reads.
            dateTime = dateTime.replaceAll(" ", "T");
            time.parse3339(dateTime);
        }
        return time;
    }

    /**
     * Shows a dialog with one OK button; its listener is empty because an AlertDialog button
     * already dismisses the dialog when clicked.
     */
    public static void messageBox(Context context, String messageStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageStr)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void messageToast(Context context, String messageStr)
    {
        Toast.makeText(context, messageStr, Toast.LENGTH_LONG).show();
    }

    /**
     * Decodes the whole stream as UTF-8 in 1024-char chunks; a null stream gives "". The stream is
     * closed in the finally block even when reading throws, and the exception then propagates.
     */
    public static String convertStreamToString(InputStream is) throws IOException
    {
        String result = "";
        if (is != null)
        {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            }
            finally
            {
                is.close();
            }
            result = writer.toString();
        }
        return result;
    }

    /**
     * Parses a month-first "M/D/YYYY" string. A split into any count other than three parts, or a
     * part that is not an integer, gives null; date must not be null.
     */
    public static Time americanDateToTime(String date)
    {
        Time time = null;
        String[] dateArr = date.split("/");
        if (dateArr.length == 3)
        {
            time = new Time();
            try
            {
                // Time.month counts from 0, so a leading "3" is stored as month 2.
                time.month = new Integer(dateArr[0]) - 1;
                time.monthDay = new Integer(dateArr[1]);
                time.year = new Integer(dateArr[2]);
            }
            catch (Exception e)
            {
                time = null;
            }
        }
        return time;
    }

    public static String timeToAmericanDate(Time time, String notAvailableStr)
    {
        // %m and %d are zero-padded, so month index 2 and day 5 format as 03/05 followed by the
        // year.
        return (time != null) ? time.format("%m/%d/%Y") : notAvailableStr;
    }

    public static String timeToMonthDayString(Time time, String[] months, String notAvailableStr)
    {
        // months is indexed by the 0-based Time.month, so it needs twelve entries; month 0 and day
        // 7 give months[0] + " 7".
        return (time != null) ? months[time.month] + " " + time.monthDay
                : notAvailableStr;
    }

    /**
     * Each bound is formatted on its own and a null bound becomes notAvailableStr; 1200 and null
     * with "N/A" give "$1,200 - N/A".
     */
    public static String formatDollarRange(Integer lower, Integer upper,
                                           String notAvailableStr)
    {
        String result = "";
        result += (lower != null) ? formatDollars(lower) : notAvailableStr;
        result += " - ";
        result += (upper != null) ? formatDollars(upper) : notAvailableStr;
        return result;
    }

    public static String formatDollars(int dollars)
    {
        // The '$' is literal prefix text and digits group by three using the default locale's
        // separator; an int has no fraction, so 1234567 gives "$1,234,567".
        String pattern = "$###,###.###";
        NumberFormat formatter = new DecimalFormat(pattern);
        return formatter.format(dollars);
    }

    /**
     * Joins the non-null entries with separator between them: {"a", null, "b"} with ", " gives "a,
     * b". A separator is added only once the result already holds text, so an empty leading entry
     * is not followed by one.
     */
    public static String uniteStringsSkipNulls(String[] strs, String separator)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < strs.length; i++)
        {
            if (strs[i] != null)
            {
                if (result.toString().length() != 0)
                {
                    result.append(separator);
                }
                result.append(strs[i]);
            }
        }

        return result.toString();
    }

    //重写uniteStringsSkipNulls
    public static String uniteStringsSkipNullsAddState(String states, String[] strs, String separator)
    {
        // Works like uniteStringsSkipNulls, but each kept entry is prefixed with states and a
        // colon: "S", {"x", null, "y"} and "," give "S:x,S:y".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < strs.length; i++)
        {
            if (strs[i] != null)
            {
                if (result.toString().length() != 0)
                {
                    result.append(separator);
                }
                result.append(states+":");
                result.append(strs[i]);
            }
        }
        return result.toString();
    }


    public static boolean hasData(String s)
    {
        return s != null && s.length() > 0;
    }

    /**
     * Picks one of four results from the two flags: neither gives bFalseText, only one gives that
     * flag's text, and both give b1TrueText + joinText + b2TrueText, e.g. "A" + " & " + "B".
     */
    public static String twoBoolsAndToString(boolean b1, boolean b2,
                                             String b1TrueText,
                                             String b2TrueText,
                                             String joinText, String bFalseText)
    {
        if ((!b1) & (!b2))
        {
            return bFalseText;
        }
        else if (b1 & !b2)
        {
            return b1TrueText;
        }
        else if (!b1 & b2)
        {
            return b2TrueText;
        }
        else
        {
            return b1TrueText + joinText + b2TrueText;
        }
    }

    /**
     * Appends each element's toString followed by a newline, including after the last; an empty
     * list gives "".
     */
    public static String listAsString(List<?> list)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            sb.append(list.get(i).toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Drops a trailing ".0" from Java's text for the double: 3.0 gives "3", while 3.5 stays "3.5".
     */
    public static String doubleToStringNoZero(double number)
    {
        String x = number + "";
        if (x.endsWith(".0"))
        {
            x = x.replace(".0", "");
        }
        return x;
    }

    //加载网络图片
    public static Bitmap urlToBitmap(String imageUrl)
    {
        // Returns null when the URL is malformed (MalformedURLException is an IOException) or the
        // connection fails; decodeStream also gives null for data it cannot decode.
        Bitmap bm = null;
        try
        {
            URL aURL = new URL(imageUrl);
            URLConnection conn = aURL.openConnection();
            // Lets the connection use an installed HTTP response cache, if one is present.
            conn.setUseCaches(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        }
        catch (IOException e)
        {
        }
        return bm;
    }

    /** Closes c when it is not null; an IOException from close is ignored. */
    public static void closeQuietly(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException e)
        {
        }
    }

    /** Reads is to its end, closes it, and returns what it held as a stream in memory. */
    public static InputStream readToMemory(InputStream is) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Copies in 1024-byte chunks until read returns -1.
        while ((n = is.read(buf)) != -1)
            bytes.write(buf, 0, n);
        is.close();
        // The returned stream holds every byte in memory, so it can be read after is has been
        // closed and supports mark and reset.
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    //转换尺寸
    public static float dpToPx(Context context, float nDP)
    {
        // Scales nDP by the display density; at density 2.0, 10 dp gives 20.0 px.
        float fPxl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDP, context.getResources().getDisplayMetrics());
        return fPxl;
    }

    public static String timeToString(Time time)
    {
        // Unlike timeToAmericanDate, a null time gives null rather than a placeholder.
        return (time != null) ? time.format("%Y-%m-%d %H:%M:%S") : null;
    }

    //求两个时间差
    public static String timeSpan(String bTime, String eTime)
    {
        // Both strings must match "yyyy-MM-dd HH:mm:ss"; if either fails to parse, the stack trace
        // is printed and "" is returned.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        Date begin = null, end = null;
        try
        {
            begin = formatter.parse(bTime);
            end = formatter.parse(eTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return result;
        }
        if (begin != null)
        {
            Log.i("begin", bTime);
        }
        if (end != null)
        {
            Log.i("end", eTime);
        }
        // Whole seconds from begin to end; the value is negative when end is earlier than begin.
        long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

        // Splits the seconds into days, hours within the day, minutes within the hour and seconds
        // within the minute; 93784 s gives 1 day, 2 h, 3 min and 4 s.
        long day = between / (24 * 3600);
        long hour = between % (24 * 3600) / 3600;
        long minute = between % 3600 / 60;
        long second = between % 60;
        // Only the largest nonzero unit is reported, so 93784 s gives "1 days ago", 3700 s gives
        // "1 hours ago", and zero gives "0 seconds ago".
        if (day != 0)
        {
            result = "" + day + " days ago";
        }
        else if (day == 0 && hour != 0)
        {
            result = "" + hour + " hours ago";
        }
        else if (day == 0 && hour == 0 && minute != 0)
        {
            result = "" + minute + " minutes ago";
        }
        else
        {
            result = "" + second + " seconds ago";
        }
        return result;
    }

    //分离城市和州
    public static String extraState(String cityNeighborhoods)
    {
        // Returns the text before the first ':', or the whole string when it has none; "S:x" gives
        // "S".
        StringBuilder state = new StringBuilder();
        String[] states = cityNeighborhoods.split(":");
        state.append(states[0]);
        return state.toString();
    }

    //分离城市
    public static String extraCities(String cityNeighborhoods)
    {
        // Reads comma-separated entries with colon-separated parts and keeps the second part,
        // adding " - " and the third when there are three; "S:a:b,S:c" gives "a - b, c". Entries
        // with any other part count become empty but still take a ", " slot.
        StringBuilder city = new StringBuilder();
        String[] cities = cityNeighborhoods.split(",");

        for (int i = 0; i < cities.length; i++)
        {
            String[] tempCity = cities[i].split(":");
            if (tempCity.length == 3)
                cities[i] = tempCity[1] + " - " + tempCity[2];
            else if (tempCity.length == 2)
                cities[i] = tempCity[1];
            else
                cities[i] = "";
        }

        // Appends ", " after every entry except the last, which is added on its own after the
        // loop.
        for (int i = 0; i < cities.length - 1; i++)
        {
            city.append(cities[i]);
            city.append(", ");
        }
        city.append(cities[cities.length - 1]);

        return city.toString();
    }

    /**
     * Reorders "MM/DD/YYYY" into "YYYY-MM-DD" without checking or padding the parts; input that
     * does not split into exactly three parts on '/' gives "".
     */
    public static String timeFormat(String oldTimeFormat)
    {
        StringBuilder newTimeFormat = new StringBuilder();
        String[] oldTime = oldTimeFormat.split("/");
        if (oldTime.length == 3)
        {
            newTimeFormat.append(oldTime[2]);
            newTimeFormat.append("-");
            newTimeFormat.append(oldTime[0]);
            newTimeFormat.append("-");
            newTimeFormat.append(oldTime[1]);
        }
        return newTimeFormat.toString();
    }

    /**
     * The reverse of timeFormat: "YYYY-MM-DD" becomes "MM/DD/YYYY", and input that does not split
     * into three parts on '-' gives "".
     */
    public static String timeFormatReverse(String oldTimeFormat)
    {
        StringBuilder newTimeFormat = new StringBuilder();
        String[] oldTime = oldTimeFormat.split("-");
        if (oldTime.length == 3)
        {
            newTimeFormat.append(oldTime[1]);
            newTimeFormat.append("/");
            newTimeFormat.append(oldTime[2]);
            newTimeFormat.append("/");
            newTimeFormat.append(oldTime[0]);
        }
        return newTimeFormat.toString();
    }

    //文件大小
    public static String filesize(long size)
    {
        // Divides by 1024 until the value is below 1024 or the unit reaches PB, then keeps one
        // decimal; 1536 gives "1.5KB" and 1023 gives "1023.0B".
        double temp = (double) size;
        String[] u = {"B", "KB", "MB", "GB", "TB", "PB"};
        int i = 0;

        while (temp >= 1024.0 && i < u.length - 1)
        {
            temp = temp / 1024.0;
            i++;
        }
        // Truncates rather than rounds: 1.99 becomes 19 tenths and prints as 1.9.
        long d = (long) (temp * 10.0);
        return d / 10.0 + u[i];
    }

    /**
     * Null or empty text throws JSONException before any parsing; otherwise the text is parsed as
     * a JSON object and its top-level members are turned into strings by populate.
     */
    public static Map<String, String> JSONToMap(String s) throws JSONException
    {
        if (TextUtils.isEmpty(s))
            throw new JSONException();

        JSONObject jo = new JSONObject(s);
        return JSONToMap(jo);
    }

    public static Map<String, String> JSONToMap(JSONObject jo)
    {
        Map<String, String> map = new HashMap<String, String>();
        return populate(jo, map);
    }

    /**
     * Puts each top-level key into map with its value's toString and returns that same map; nested
     * objects and arrays stay as text and are not expanded. A key whose lookup throws is reported
     * through printStackTrace and skipped, and the loop goes on.
     */
    private static Map<String, String> populate(JSONObject jo, Map<String, String> map)
    {

        Iterator<?> iter = jo.keys();
        String key = null;
        while (iter.hasNext())
        {
            try
            {
                key = (String) iter.next();
                String value = jo.get(key).toString();
                map.put(key, value);
                if (value.startsWith("{"))
                {
                    value.endsWith("}");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Joins the pairs as name=value separated by '&', giving e.g. "a=1&b=2" with no URL encoding;
     * a null or empty list gives "".
     */
    public static String converPairToString(List<NameValuePair> nvps)
    {
        String returnString = "";
        if (nvps != null)
        {
            StringBuilder sb = new StringBuilder();
            for (NameValuePair nvp : nvps)
            {
                sb.append(nvp.getName()).append("=").append(nvp.getValue()).append("&");
            }
            //移除多余的&
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            returnString = sb.toString();
        }
        return returnString;
    }
}

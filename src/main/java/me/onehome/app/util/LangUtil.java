/*
 * Static helpers for strings, numbers and times: regex replacement of the last match, extraction
 * of a group from the first match, readable byte sizes, integer checks and tolerant parsing,
 * relative elapsed-time labels, and UTF-8 URL encoding. Each method is independent and keeps no
 * state apart from the size constants.
 */
package me.onehome.app.util;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LangUtil {

    /**
     * Binary units for fmtSize: K is 1024 bytes and M is 1024*1024 bytes.
     */
    static final int K = 1024;
    private static final long M = K * K;

    /**
     * Only the last match of reg is replaced, because the loop keeps the final start and end. For
     * example, ("a1b2", "\\d", "X") gives "a1bX". With no match, b and e stay 0 and str comes back
     * unchanged; the same happens for an empty last match.
     */
    public static String relaceEnd(String str, String reg, String to) {
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(str);
        int b = 0, e = 0;
        while (mat.find()) {
            b = mat.start();
            e = mat.end();
        }
        return (b >= 0 && e > b) ? str.substring(0, b) + to + str.substring(e) : str;
    }

    /**
     * Returns the requested group of the first match, or null when there is no match. A group
     * index above the pattern's group count throws.
     */
    public static String reg(String body, String reg, int group) {
        Pattern pat = Pattern.compile(reg);
        Matcher match = pat.matcher(body);
        return match.find() ? match.group(group) : null;
    }

    /**
     * Sizes above 1 MiB are shown in M with two decimals, rounded half up; everything else is
     * shown in whole K, truncated. For example, 1572864 gives "1.50M", 1536 gives "1K", and
     * exactly 1048576 gives "1024K".
     */
    public static String fmtSize(long size) {
        String s;
        if (size > M) {
            float z = (float) size / M;
            System.out.println(z);
            BigDecimal bd = new BigDecimal(z);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            s = bd.toString() + "M";
        } else
            s = (size / K) + "K";
        return s;
    }

    /**
     * Allows one optional leading minus followed by digits, with no length limit, so a matching
     * string can still overflow parseLong.
     */
    public static boolean isNum(String str) {
        return str != null && str.matches("[-]{0,1}\\d+");
    }


    /**
     * Integer.TYPE and Long.TYPE are the primitive int and long classes, and their values are
     * parsed, so a bad number throws NumberFormatException. String returns s itself, and any other
     * class yields null.
     */
    public static <E> E toObject(Class<E> cls, String s) {
        Object o;
        if (cls == Integer.TYPE) {
            o = Integer.parseInt(s);
        } else if (cls == Long.TYPE) {
            o = Long.parseLong(s);
        } else if (cls == String.class) {
            o = s;
        } else {
            o = null;
            s = null;
        }
        return (E) o;
    }

    /**
     * 转化某个未知的字符串变量至对象。
     *
     * @param value  变量
     * @param defVal 默认值
     * @return 转化结果
     */
    public static int tryToParseInt(String value, int defVal) {
        // A null or non-numeric value also ends up in the catch block and yields defVal.
        int ret;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ret = defVal;
        }
        return ret;
    }


    /**
     * 转化某个未知的字符串变量至对象。
     *
     * @param value  变量
     * @param defVal 默认值
     * @return 转化结果
     */
    public static int tryToParseInt(String value, int defVal, int max) {
        int ret;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ret = defVal;
        }

        // The result, including defVal, is capped at max, with no lower bound. For example,
        // ("500", 0, 100) gives 100.
        return (ret <= max) ? ret : max;
    }

    /**
     * 格式化时间
     *
     * @param oldDate    原始时间
     */
    public static String fmtTime(SimpleDateFormat format, Date oldDate) {
        // Elapsed minutes are truncated. 0 gives the just-now label, 1 to 59 give minutes, hours
        // from 1 to 47 give hours, and more than 48 hours give whole days. For example, 150
        // minutes gives hour 2 and the hours label. The remaining cases, such as a future date,
        // are printed with format.
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(oldDate);
        Calendar newCal = Calendar.getInstance();
        int minute = (int) ((newCal.getTimeInMillis() - oldCal.getTimeInMillis()) / 60000);
        int hour = minute / 60;

        String time = "";
        if (minute == 0) {
            time = "刚刚";
        } else if (minute > 0 && minute < 60) {
            time = minute + "分钟前";
        } else if (hour > 0 && hour < 48) {
            time = hour + "小时前";
        } else if (hour > 48) {
            time = hour / 24 + "天";
        } else {
            time = format.format(oldDate);
        }
        return time;
    }

    /**
     * 格式化时间
     *
     * @param timeLong 原始时间
     */
    public static String fmtTime(String timeLong) {
        // An unparsable input comes back unchanged. The buckets match the other overload, but
        // cases that fit no bucket return the original string instead of a formatted date.
        String time = timeLong;
        String pattern = "yyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date oldDate = null;
        try {
            oldDate = format.parse(timeLong);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(oldDate);
        Calendar newCal = Calendar.getInstance();
        int minute = (int) ((newCal.getTimeInMillis() - oldCal.getTimeInMillis()) / 60000);
        int hour = minute / 60;
        System.out.println("minute:" + minute + "  hour:" + hour);
        if (minute == 0) {
            time = "刚刚";
        } else if (minute > 0 && minute < 60) {
            time = minute + "分钟前";
        } else if (hour > 0 && hour < 48) {
            time = hour + "小时前";
        } else if (hour > 48) {
            time = hour / 24 + "天";
        }
        return time;
    }

    /**
     * On failure the input is returned unchanged, whereas HttpUtils_2.URLEncoder returns null.
     */
    public static String encode(String str) {
        try {
            str = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}

/*
 * Converts between epoch milliseconds, Date objects and formatted date strings. Most methods build
 * a new SimpleDateFormat per call in the default locale and time zone. Two formatters are shared
 * static instances, and the millisecond one is reached through a synchronized method. Parse
 * helpers differ on failure: some log and return null, "" or the current time, while the parseDate
 * overloads throw ParseException. getTimestampString turns a timestamp string into a relative
 * label such as "just now", "N hours ago" or "yesterday"; the labels are Chinese literals.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hms.petalspeed.speedtest.common.StringBuilderFactory;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 本类提供不同时间格式的转换
 *
 */
public class TimeUtil {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    public static final long ONE_DAY = 1 * 24 * 60 * 60L * 1000L;

    public static final int ONE_SECOND = 1000;

    public static final String TAG = "TimeUtil";

    public static final String TIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";

    public static final String TIME_FORMATTER_TWO = "yyyy/MM/dd HH:mm";

    public static final String TIME_FORMATTER_DATE = "yyyy-MM-dd";

    public static final String TIME_FORMATTER_DOT = "yyyy.MM.dd HH:mm:ss";

    /**
     * Fourteen digits with no separators; getCurrentDate, getCurrentUtcTime and getSeperateDate
     * rely on this layout.
     */
    public static final String TIME_FORMATTER_FILE = "yyyyMMddHHmmss";

    public static final String TIME_FORMATTER_DATE2 = "yyyy-MM-dd HH:mm";

    public static final String TIME_FORMATTER_DOT_2 = "yyyy.MM.dd";

    public static final String TIME_FORMATTER_YEAR = "yyyy";

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is only used inside the
     * synchronized genTimeStampStrIncludeMillionSecondDetail.
     */
    public static final SimpleDateFormat TIME_FORMATTER_MILLIS = new SimpleDateFormat(
        "yyyy-MM-dd HH.mm.ss.SSS");

    /**
     * This instance is shared and SimpleDateFormat is not thread-safe, so callers must not use it
     * concurrently.
     */
    public static final SimpleDateFormat TIME_FORMATTER_COMPACT_DATE = new SimpleDateFormat("yyyyMMdd");

    /**
     * 将字符串转为时间对象
     *
     * @param strDate 待转换为时间对象的参数
     * @param strTime 格式化指定的时间
     * @return 指定字符串转换后的ate对象
     */
    public static Date converStringToDate(String strDate, String strTime) {
        try {
            SimpleDateFormat sb = new SimpleDateFormat(strTime);
            // The formatter is lenient by default, so out-of-range fields roll over instead of
            // failing, and any text after the matched pattern is ignored.
            return sb.parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 将日期型转换为long类型
     *
     * @param dateStr 需要转换的日期型
     * @return 时间的long类型
     */
    public static long dateToLong(String dateStr) {
        Calendar c = Calendar.getInstance();
        try {
            // The pattern needs slashes and seconds. If parsing fails, the Calendar still holds
            // the current time, so the method returns "now" rather than an error value.
            c.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateStr));
        } catch (ParseException e) {
            LogManager.w(TAG, StringBuilderFactory.create("dateToLong Exception: ").append(e.getMessage()).toString());
        }
        return c.getTimeInMillis();
    }

    /**
     * 将要转换的时间对象转换为指定格式的字符串
     *
     * @param date 需要转换的time对象
     * @param strTime 需要指定的时间格式
     * @return 时间格式化后的字符串
     */
    public static String format(Date date, String strTime) {
        String time = "";
        // A null date yields "" instead of an exception.
        if (date != null) {
            SimpleDateFormat sf = new SimpleDateFormat(strTime);
            time = sf.format(date);
        }
        return time;
    }

    /**
     * 生成精确到千分之一秒的时间戳
     *
     * @param time
     *            时间戳
     * @return 时间戳转换为指定格式
     */
    public static synchronized String genTimeStampStrIncludeMillionSecondDetail(Long time) {
        // The Long is unboxed here, so time must be non-null.
        Date date = new Date(time);

        return TIME_FORMATTER_MILLIS.format(date);
    }

    /**
     * 得到指定毫秒时间的格式化字符串
     *
     * @param seconds long
     * @return String
     */
    public static String getAppointDateString(long seconds) {
        // new Date(long) reads the argument as epoch milliseconds.
        Date date = new Date(seconds);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(date);
    }

    /**
     * 获取时间戳
     *
     * @return String
     */
    public static String getCurrentDate() {
        // Uses the default time zone; StringUtil.createSerialNo drops the first two digits of this
        // value.
        SimpleDateFormat sd = new SimpleDateFormat(TIME_FORMATTER_FILE);
        return sd.format(new Date());
    }

    /**
     * 获取精确到分钟时间戳
     *
     * @return String
     */
    public static String getCurrentDate2() {
        SimpleDateFormat sd = new SimpleDateFormat(TIME_FORMATTER_DATE2);
        return sd.format(new Date());
    }

    /**
     * 得到固定格式的当前时间
     *
     * @return String
     */
    public static String getCurrentDateString() {
        SimpleDateFormat sd = new SimpleDateFormat(TIME_FORMATTER);
        return sd.format(new Date());
    }

    /**
     * 得到固定格式的当前时间
     *
     * @return String
     */
    public static String getCurrentDateString2() {
        SimpleDateFormat sd = new SimpleDateFormat(TIME_FORMATTER_DATE2);
        return sd.format(new Date());
    }

    /**
     * 获取开机以来经过的秒数（含休眠时间）
     *
     * @return long
     */
    public static long getCurrentRealTimeSeconds() {
        // elapsedRealtime counts deep sleep too; integer division drops the partial second.
        return SystemClock.elapsedRealtime() / ONE_SECOND;
    }

    /**
     * 获取当前时间(毫秒)
     *
     * @return long
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前时间(秒)
     *
     * @return long
     */
    public static long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / ONE_SECOND;
    }

    /**
     * 获取UTC秒数
     *
     * @return long
     */
    public static long getCurrentUTCSeconds() {
        // Returns the same value as getCurrentTimeSeconds, because epoch seconds do not depend on
        // the time zone.
        return System.currentTimeMillis() / ONE_SECOND;
    }

    /**
     * 获取当前的UTC时间
     *
     * @return String
     */
    public static String getCurrentUtcTime() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMATTER_FILE);
        // "GMT-0" is a custom zone ID with zero offset, so the output is UTC rather than local
        // time.
        TimeZone timeZone = TimeZone.getTimeZone("GMT-0");
        sdf.setTimeZone(timeZone);
        return sdf.format(dt);
    }

    /**
     * 得到固定格式的当前时间
     *
     * @return String
     */
    public static String getDate2String() {
        return getDate2String(new Date());
    }

    /**
     * 得到指定格式的当前时间
     *
     * @param strTime 时间格式
     * @return String
     */
    public static String getDate2String(String strTime) {
        return getDate2String(new Date(), strTime);
    }

    /**
     * 根据时间对象按默认格式获取字符串
     *
     * @param date 时间对象
     * @return 格式化后的时间字符串
     */
    public static String getDate2String(Date date) {
        // Each no-date or no-pattern overload fills in the current Date or TIME_FORMATTER and ends
        // in getDate2String(Date, String).
        return getDate2String(date, TIME_FORMATTER);
    }

    /**
     * 根据时间对象和指定的格式获取字符串
     *
     * @param date    时间对象
     * @param strTime 指定的格式
     * @return 根据时间对象和指定格式获得的字符串
     */
    public static String getDate2String(Date date, String strTime) {
        // Unlike format(Date, String), this overload has no null check on date.
        SimpleDateFormat sd = new SimpleDateFormat(strTime);
        return sd.format(date);
    }

    /**
     * 将yyyyMMddHHmmss格式的时间拆分为日期和时间两部分
     *
     * @param date 时间字符串
     * @return String
     */
    public static String[] getSeperateDate(String date) {
        String str = "";

        try {
            // The yyyyMMddHHmmss input is reformatted as "yyyy.MM.dd HH:mm:ss" so it can be split
            // at a fixed position.
            SimpleDateFormat fmt = new SimpleDateFormat(TIME_FORMATTER_DOT);
            str = fmt.format(new SimpleDateFormat(TIME_FORMATTER_FILE).parse(date));
        } catch (ParseException e) {
            LogManager.w(TAG, StringBuilderFactory.create("getSeperateDate Exception: ").append(e.getMessage()).toString());
        }
        String sliceData = "";
        String sliceTime = "";
        // The first 10 characters are "yyyy.MM.dd" and the rest is " HH:mm:ss", whose leading
        // space is trimmed. If parsing fails, str stays "" and both parts are "".
        if (!TextUtils.isEmpty(str) && str.length() >= 10) {
            sliceData = str.substring(0, 10);
            sliceTime = str.substring(10);
        }
        return new String[] {sliceData.trim(),sliceTime.trim()};
    }

    /**
     * 将指定的字符串转为日期对象
     *
     * @param str
     *            字符串
     * @return Date
     */
    public static Date getStringtoCalendar(String str) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMATTER);
        Date date = null;
        try {
            // Returns null when the text does not match "yyyy-MM-dd HH:mm:ss".
            date = format.parse(str);
        } catch (ParseException e) {
            LogManager.w(TAG, StringBuilderFactory.create("getStringtoCalendar Exception: ").append(e.getMessage()).toString());
        }
        return date;
    }

    /**
     * 获取指定的格式的时间对象
     *
     * @param t 指定的统计时间
     * @param strTime 指定的时间格式
     * @return 指定格式转换后的字符串
     */
    public static String getTic2String(long t, String strTime) {
        SimpleDateFormat sd = new SimpleDateFormat(strTime);
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds.
        return sd.format(t);
    }

    /**
     * 通过给定的指定格式获取系统的时间并且返回
     *
     * @param strTime 指定的时间表达式
     * @return 获取并且返回
     */
    public static String getTimeForString(String strTime) {
        SimpleDateFormat sd = new SimpleDateFormat(strTime);
        return sd.format(new Date());
    }

    /**
     * 将指定字符串按照指定的格式转换为另外一个字符串
     *
     * @param strTime    需要转换的字符串
     * @param strFormat  需要转换的字符串的格式
     * @param formatNext 转换之后的字符串格式
     * @return 指定的格式转换后的字符串
     */
    public static String getTimeForString(String strTime, String strFormat, String formatNext) {
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        String timeStr = "";
        try {
            // The text is parsed with strFormat and re-emitted with formatNext; a parse failure is
            // logged and leaves "".
            timeStr = new SimpleDateFormat(formatNext).format(sdf.parse(strTime));
        } catch (ParseException e) {
            LogManager.w(TAG, StringBuilderFactory.create("getTimeForString Exception: ").append(e.getMessage()).toString());
        }
        return timeStr;
    }

    /**
     * 获得时区
     *
     * @return 时区编号
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset includes daylight saving at the current moment. Integer division drops
        // fractions, so a +5:30 zone (19,800,000 ms) gives "5".
        int timeOffset_ms = timeZone.getOffset(System.currentTimeMillis());
        String timeZoneStr = String.valueOf(timeOffset_ms / (60 * 60 * ONE_SECOND));
        return timeZoneStr;
    }

    /**
     * 获取日期
     *
     * @param str 需要转化为时间对象的字符串
     * @return 转换好的日期字符串
     */
    public static String getTimestampString(final String str) {
        String timestapStr;
        Date nowTime = new Date();
        Date returnTime;
        // 字符串长度小于16时只精确到小时
        String timeFormatter = str.length() < 16 ? "yyyy-MM-dd HH"
                : TIME_FORMATTER_DATE2;
        returnTime = converStringToDate(str, timeFormatter);
        if (returnTime == null) {
            return "";
        }

        Date yesterTime = new Date();
        // Days are compared as yyyy-MM-dd strings, with "yesterday" taken as the current time
        // minus 24 hours.
        String paraStr = getDate2String(returnTime, TIME_FORMATTER_DATE);
        String nowStr = getDate2String(nowTime, TIME_FORMATTER_DATE);
        yesterTime.setTime(nowTime.getTime() - ONE_DAY);
        String yesterStr = getDate2String(yesterTime, TIME_FORMATTER_DATE);
        if (paraStr.equals(nowStr)) {
            // On the same day the gap is below ONE_DAY, so it fits in an int.
            int diff = (int) (nowTime.getTime() - returnTime.getTime());
            // A time later than now on the same day is shown as a date rather than as a relative
            // label.
            if (diff <= 0) {
                timestapStr = getDate2String(returnTime, "MM月dd日 HH:mm");
            } else {
                // Whole hours, truncated: a time 90 minutes ago gives 5,400,000 / 3,600,000 = 1,
                // which yields "1小时前"; gaps under an hour give "刚刚".
                int diffHour = diff / (1000 * 60 * 60);
                if (diffHour == 0) {
                    timestapStr = "刚刚";
                } else {
                    timestapStr = diffHour + "小时前";
                }
            }
        } else if (paraStr.equals(yesterStr)) {
            timestapStr = StringBuilderFactory.create("昨天 ").append(getDate2String(returnTime, "HH:mm")).toString();
        } else {
            timestapStr = getDate2String(returnTime, "MM月dd日 HH:mm");
        }
        return timestapStr;
    }

    /**
     * 给定时间间隔分钟，返回小时间隔时间
     *
     * @param timeInterval long
     * @return 返回小时间隔时间
     */
    public static String minToHour(String timeInterval) {
        // Non-numeric text makes parseInt throw NumberFormatException, which is not caught. For
        // example, "135" gives "2小时15分钟", "120" gives "2小时" and "45" gives "45分钟".
        Integer interval = Integer.parseInt(timeInterval);
        StringBuilder sb;
        if (interval < 60) {
            sb = new StringBuilder().append(interval).append("分钟");
        } else {
            int hour = interval / 60;
            int minute = Math.round(interval - 60 * hour);
            sb = new StringBuilder().append(hour).append("小时").append(minute == 0 ? "" : minute + "分钟");
        }
        return sb.toString();
    }

    /**
     * 判断一个时间段是否已经超过预定的时间段
     *
     * @param start 判断的起始时间
     * @param end 判断的结束时间
     * @param timeLimit 用户自己限定的时间，单位：天
     * @return true/false
     */
    public static boolean isExpired(long start, long end, int timeLimit) {
        // timeLimit is promoted to long before the multiply. The comparison is strict, so a span
        // of exactly one day with timeLimit 1 is not expired.
        return (timeLimit * ONE_DAY) < (end - start);
    }

    /**
     * 将long型转换为指定格式的日期
     *
     * @param longDate 需要转换的long类型的时间数值
     * @return 格式化后的时间字符串
     */
    public static String longToDate(long longDate) {
        Date d = new Date(longDate);
        // The three spaces in the pattern appear literally in the output.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd   HH:mm");
        return f.format(d);
    }

    /**
     * 将给定的long类型参数转换为指定格式的字符串
     *
     * @param longDate  给定的long类型的时间毫秒值参数
     * @param formatter 需要转换的时间表达式
     * @return 返回格式化的时间字符串
     */
    public static String longToDate(long longDate, String formatter) {
        Date d = new Date(longDate);

        // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
        if (TextUtils.isEmpty(formatter)) {
            formatter = TIME_FORMATTER;
        }
        SimpleDateFormat f = new SimpleDateFormat(formatter);
        return f.format(d);
    }

    /**
     * 将时间数值转换为指定表达式的字符串
     *
     * @param longDate 需要转换的时间的longl类型数值
     * @return 格式化的时间字符串
     */
    public static String longToDateNoSpace(long longDate) {
        Date date = new Date(longDate);
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat(TIME_FORMATTER_TWO, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * 将秒数转换为向上取整的分钟数
     *
     * @param timeSlot 秒数
     * @return 分钟数
     */
    public static String secondToMin(int timeSlot) {
        // Anything below 60 seconds, including 0 and negatives, reports one minute.
        if (timeSlot < 60) {
            return "1min";
        }
        // Rounding and then adding one when the remainder is positive gives a ceiling. For
        // example, 61 s rounds to 1 with remainder 1 and becomes "2min", while 90 s rounds to 2
        // with remainder −30 and stays "2min".
        int mins = Math.round((float) timeSlot / 60);
        float resSecond = timeSlot - mins * 60;
        if (Math.round(resSecond) > 0) {
            mins++;
        }
        return new StringBuilder().append(mins).append("min").toString();
    }

    /**
     * 解析时间
     *
     * @param dateStr String
     * @param formatter String
     * @return Date
     */
    public static Date parse(String dateStr, String formatter) {
        Date date = null;
        // Empty input returns null without parsing; parse failures are logged and also return
        // null.
        if (TextUtils.isEmpty(dateStr)) {
            return date;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            LogManager.w(TAG, StringBuilderFactory.create("parse Exception: ").append(e.getMessage()).toString());
        }
        return date;
    }

    /**
     * 解析时间
     *
     * @param dateTime 时间字符串
     * @return Date
     * @throws ParseException 解析时间出错
     */
    public static Date parseDate(String dateTime) throws ParseException {
        // The array overload tries only the first entry, so only "yyyy-MM-dd HH:mm:ss" is accepted
        // here, and other layouts throw ParseException.
        String[] parsePatterns = {TIME_FORMATTER, TIME_FORMATTER_DATE, "yyyy/MM/dd HH:mm;ss",
            "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};
        return parseDate(dateTime, parsePatterns);
    }

    /**
     * 解析时间
     *
     * @param dateTime     时间字符串
     * @param parsePattern 时间表达式
     * @return Date
     * @throws ParseException 解析时间异常
     */
    public static Date parseDate(String dateTime, String parsePattern) throws ParseException {
        return new SimpleDateFormat(parsePattern).parse(dateTime);
    }

    /**
     * 解析时间，只使用第一个时间表达式
     *
     * @param dateTime      时间字符串
     * @param parsePatterns 时间表达式
     * @return Date
     * @throws ParseException 解析异常
     */
    public static Date parseDate(String dateTime, String[] parsePatterns) throws ParseException {
        // An empty pattern array yields null instead of throwing.
        if (parsePatterns.length <= 0) {
            return null;
        } else {
            return parseDate(dateTime, parsePatterns[0]);
        }
    }

    /**
     * 计算距指定时间间隔的分钟数
     *
     * @param time long
     * @return long
     */
    public static long timeInterval(long time) {
        // Whole minutes since time, truncated toward zero. For example, 150,000 ms ago gives 2,
        // and a time in the future gives a negative value.
        return (System.currentTimeMillis() - time) / (60 * ONE_SECOND);
    }

}

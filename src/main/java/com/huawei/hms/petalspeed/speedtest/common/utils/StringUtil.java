/*
 * Static text helpers shared by the speed-test code. One group parses strings into primitives and
 * falls back to a caller default, with a log entry, when the input is empty or malformed. Other
 * helpers join, cut, truncate, mask, re-case and format text, and wrap Base64 and URL encoding.
 * base64UrlEncode URL-encodes and then Base64-encodes, and base64UrlDecode undoes those two steps
 * in reverse order. createSerialNo builds on TimeUtil.getCurrentDate, while getStringRes and
 * formatToPercent need ContextHolder to already hold a Context.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;

import com.huawei.hms.petalspeed.speedtest.common.R;
import com.huawei.hms.petalspeed.speedtest.common.StringBuilderFactory;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.secure.android.common.encrypt.utils.EncryptUtil;
import com.huawei.secure.android.common.util.SafeBase64;
import com.huawei.secure.android.common.util.SafeString;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.IllegalFormatException;
import java.util.Locale;

public class StringUtil {
    public static final String TAG = "StringUtil";

    public static boolean stringToBoolean(String value, boolean def) {
        // The default applies only to null or empty text; any other text that is not "true" in
        // some letter case gives false, so "yes" returns false rather than def.
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            try {
                return Boolean.parseBoolean(value);
            } catch (NumberFormatException ex) {
                LogManager.w(TAG, "String to Integer catch NumberFormatException.", ex);
            }
        }
        return def;
    }

    public static int stringToInteger(String value, int def) {
        // Malformed or out-of-range text, such as "12a" or "3000000000", makes parseInt throw; the
        // exception is logged and def is returned.
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                LogManager.w(TAG, "String to Integer catch NumberFormatException.", ex);
            }
        }
        return def;
    }

    public static double stringToDouble(String value, double def) {
        // Unparsable text is logged and def returned; null and "" never reach parseDouble.
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                LogManager.w(TAG, "String to Double catch NumberFormatException.", ex);
            }
        }
        return def;
    }

    public static float stringToFloat(String value, float def) {
        // Behaves like stringToDouble but parses to float.
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException ex) {
                LogManager.w(TAG, "String to Double catch NumberFormatException.", ex);
            }
        }
        return def;
    }

    /**
     * 使用下划线拼接各参数
     *
     * @param args 可变参数值
     * @return String
     */
    public static String append(String... args) {
        if (isEmptyArray(args)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int i = 0;
        // The separator goes only between items, so ("a","b","c") gives "a_b_c" and a single item
        // comes back unchanged; a null item is appended as the text "null".
        for (String arg : args) {
            if (i != 0) {
                result.append('_');
            }
            result.append(arg);
            i++;
        }
        return result.toString();
    }

    public static boolean isEmptyArray(String[] strArray) {
        return strArray == null || strArray.length == 0;
    }

    public static long stringToLong(String value, long def) {
        // An empty string or any text outside the long range, such as "9223372036854775808",
        // yields def.
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ex) {
                LogManager.w(TAG, "String to Long catch NumberFormatException.", ex);
            }
        }
        return def;
    }

    /**
     * 生成流水号：去掉前两位的当前时间 + 安全随机字符串
     *
     * @return 流水号
     */
    public static String createSerialNo() {
        // getCurrentDate returns the 14-digit yyyyMMddHHmmss form; dropping its first two
        // characters leaves yyMMddHHmmss, and the output of generateSecureRandomStr(2) is appended
        // after it.
        return cutString(TimeUtil.getCurrentDate(), 2) + EncryptUtil.generateSecureRandomStr(2);
    }

    /**
     * 封装SafeString库,实现截取字符串
     *
     * @param str        字符串
     * @param beginIndex 偏移量
     * @return String
     */
    public static String cutString(String str, int beginIndex) {
        // Delegates to SafeString.substring, so out-of-range indexes are handled by that library
        // rather than here.
        return SafeString.substring(str, beginIndex);
    }

    /**
     * 封装SafeStirng库中截取字符串的方法,截取指定位置的字符串
     *
     * @param str        截取的字符串
     * @param startIndex 起始下标
     * @param endIndex   结束下标
     * @return 返回根据起始下标与结束下标截取的字符串
     */
    public static String cutString(String str, int startIndex, int endIndex) {
        return SafeString.substring(str, startIndex, endIndex);
    }

    /**
     * 按对齐方式对过长的文字进行省略号替换
     *
     * @param content   string
     * @param maxLength int
     * @param gravity   int
     * @return string
     */
    public static String ellipsisReplaceMecism(String content, int maxLength, int gravity) {
        // 如果文字为空、长度未超过最大长度或最大长度为0，不需要进行替换
        if (TextUtils.isEmpty(content) || content.length() <= maxLength || maxLength == 0) {
            return content;
        }
        StringBuilder sb;
        // Each branch keeps maxLength characters of content and adds "...", so the result is
        // maxLength + 3 long. With maxLength 5 and "abcdefghij", CENTER keeps 2 leading and 3
        // trailing characters to give "ab...hij". START gives "...fghij" and any other gravity
        // gives "abcde...".
        switch (gravity) {
            case Gravity.CENTER:
                int frontNum = maxLength / 2;
                int endNum = maxLength - frontNum;
                if (endNum == 0) {
                    sb = new StringBuilder().append(content.subSequence(0, frontNum)).append("...");
                } else {
                    sb = new StringBuilder().append(content.subSequence(0, frontNum)).append("...")
                        .append(content.subSequence(content.length() - endNum, content.length()));
                }
                break;
            // Only the relative Gravity.START matches here; Gravity.LEFT and other values fall
            // through to the default, which truncates at the end.
            case Gravity.START:
                sb = StringBuilderFactory.create("...").append(content.subSequence(content.length() - maxLength, content.length()));
                break;
            default:
                sb = new StringBuilder().append(content.subSequence(0, maxLength)).append("...");
                break;
        }
        return sb.toString();
    }

    /**
     * 使用英文Locale格式化字符串。
     *
     * @param pattern 需要格式化的字符串模板
     * @param args    需要填充的字符串参数
     * @return 返回根据格式化模板以及参数格式化后的字符串
     */
    public static String formatByUsLocale(String pattern, Object... args) {
        // Forwards to formatWithLocale, which applies Locale.ENGLISH whatever locale is passed.
        return formatWithLocale(Locale.ENGLISH, pattern, args);
    }

    /**
     * 使用英文Locale格式化字符串。
     *
     * @param locale  本地（未使用，固定使用英文Locale）
     * @param pattern 需要格式化的字符串模板
     * @param args    需要填充的字符串参数
     * @return 返回根据格式化模板以及参数格式化后的字符串
     */
    public static String formatWithLocale(Locale locale, String pattern, Object... args) {
        // An empty pattern gives null rather than "".
        if (TextUtils.isEmpty(pattern)) {
            return null;
        }
        try {
            // A fixed English locale keeps digits and the decimal mark independent of the device
            // language, so 1.5 formats as "1.5" and not "1,5".
            return String.format(Locale.ENGLISH, pattern, args);
        } catch (IllegalFormatException e) {
            LogManager.e("StringUtils", "IllegalFormatException happened.");
            return null;
        }
    }

    /**
     * method used to format decimal with precision.
     *
     * @param srcString String.
     * @return String String.
     */
    public static String formatToPercent(String srcString) {
        if (TextUtils.isEmpty(srcString)) {
            return "";
        }
        // The pattern comes from a string resource. Text that is not a decimal number makes new
        // BigDecimal throw NumberFormatException, which this method does not catch.
        DecimalFormat df = new DecimalFormat(getStringRes(R.string.decimals_patten));
        return df.format(new BigDecimal(srcString));
    }

    /**
     * 为输入的字符串设置粗体显示
     *
     * @param searchString String
     * @param strbuilder   SpannableString
     * @param splite       String
     */
    public static void setBoldSpan(String searchString, SpannableString strbuilder, String splite) {
        // Offsets come from searchString but are applied to strbuilder, so both must hold the same
        // text; only the first occurrence of splite is styled.
        int start = searchString.indexOf(splite);
        int end = start + splite.length();
        if (start == -1) {
            return;
        }
        if (start > searchString.length()) {
            start = searchString.length();
        }

        // The matched range gets white colour, bold style and 1.4x size. The first two spans are
        // inclusive at both ends, so text inserted at the edges inherits them, while the size span
        // does not grow.
        strbuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strbuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strbuilder.setSpan(new RelativeSizeSpan(1.4f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static String getStringRes(int resId) {
        // ContextHolder must already hold a Context before any resource lookup.
        return ContextHolder.getContext().getString(resId);
    }

    /**
     * 返回限定文字的长度
     *
     * @param str     String
     * @param max_len max
     * @return String
     */
    public static String getStringWithLimit(String str, int max_len) {
        // Longer text is cut so the result is exactly max_len long including the "..." suffix. For
        // example, "abcdefgh" with max_len 6 gives "abc...".
        if (isEmpty(str) || str.length() <= max_len) {
            return str;
        }

        return cutString(str, 0, max_len - 3) + "...";
    }

    /**
     * 判断字符串是否为空
     *
     * @param str 输入的字符串
     * @return 如果为null或空串返回为true,否则返回false
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断两个字符串是否相等
     *
     * @param str1 输入第一个字符串，允许为空
     * @param str2 输入第二个字符串，允许为空
     * @return 两个字符串相等时为true，否则为false
     */
    public static boolean isEqual(String str1, String str2) {
        // Null-tolerant comparison: two nulls count as equal, and a null never equals a non-null
        // string.
        if (str1 == null) {
            return str2 == null;
        } else {
            return str1.equals(str2);
        }
    }

    /**
     * 调用SafeString库中的将原字符串的一个子字符串替换为另一个字符序列的方法
     *
     * @param str    原字符串
     * @param target 需要被替换的子字符串
     * @param repStr 替换后的子字符串
     * @return 返回一个新的完成替换后的字符串
     */
    public static String replace(String str, CharSequence target, CharSequence repStr) {
        return SafeString.replace(str, target, repStr);
    }

    /**
     * 字符串转化为大写
     *
     * @param str 待转化的字符串
     * @return 返回转化后的字符串
     */
    public static String str2UpperCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Locale.ENGLISH makes the result independent of the device language; under Turkish rules,
        // for instance, "i" would become a dotted capital İ.
        return str.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 把字符串转换成小写，使用兼容国外的小写转换，英文对象
     *
     * @param str 待转化的字符串
     * @return 转换后的字符串
     */
    public static String toLowerCase(final String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            // Uses the same fixed English rules as str2UpperCase, so lowercasing "I" always yields
            // "i".
            return str.toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * 匿名化用户信息
     *
     * @param msg 用户信息
     * @return 匿名后的信息
     */
    public static String anonymizeMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return msg;
        }
        char[] allChar = msg.toCharArray();
        // Every even index is masked and the length is kept, so "abcdef" becomes "*b*d*f" and a
        // one-character message becomes "*".
        for (int k = 0; k < allChar.length; k++) {
            if (k % 2 == 0) {
                allChar[k] = '*';
            }
        }
        return String.valueOf(allChar);
    }

    /**
     * 使用BASE64规则对字符串进行解码
     *
     * @param b64str 经过BASE64编码的字符串
     * @return 返回使用BASE64解码后的字节数组
     */
    public static byte[] base64Decode(String b64str) {
        if (TextUtils.isEmpty(b64str)) {
            // Empty input gives an empty array, never null.
            return new byte[] {};
        }
        // NO_WRAP means the input is expected without line breaks, matching base64Encode's output.
        return SafeBase64.decode(b64str, Base64.NO_WRAP);
    }

    /**
     * 使用BASE64规则对字节数组进行编码
     *
     * @param input 待编码的字节数组
     * @return 返回使用BASE64编码后的字符串
     */
    public static String base64Encode(byte[] input) {
        if (input == null || input.length == 0) {
            return "";
        }
        // NO_WRAP keeps the output on one line with no trailing newline.
        return SafeBase64.encodeToString(input, Base64.NO_WRAP);
    }

    /**
     * 反编码URL与base64
     *
     * @param src 要反编码的字符串
     * @return 解码后字符串
     */
    public static String base64UrlDecode(String src) {
        if (isEmpty(src)) {
            return "";
        }
        try {
            // The Base64 bytes are read as UTF-8 and then URL-decoded, the reverse of
            // base64UrlEncode. A malformed escape such as "%zz" raises IllegalArgumentException
            // and the method returns "".
            return URLDecoder.decode(new String(StringUtil.base64Decode(src), StandardCharsets.UTF_8),
                "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LogManager.e(TAG, "the named decoding is not supported");
        }
        return "";
    }

    /**
     * 编码URL并base64
     *
     * @param src String
     * @return 编码后字符串
     */
    public static String base64UrlEncode(String src) {
        if (isEmpty(src)) {
            return "";
        }
        try {
            // URL-encoding first makes the text ASCII before Base64. For example, "a b" becomes
            // "a+b", which encodes to "YSti".
            return StringUtil.base64Encode(URLEncoder.encode(src, "UTF-8").getBytes(StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            LogManager.e(TAG, "the named encoding is not supported");
        }
        return "";
    }

    /**
     * URL解码
     *
     * @param src String
     * @return String
     */
    public static String urlDecode(String src) {
        if (isEmpty(src)) {
            return "";
        }
        // 转换为utf-8
        try {
            // '+' decodes to a space and "%xx" escapes to UTF-8 characters. Because failures also
            // return "", an empty result does not tell a bad input apart from an empty one.
            return URLDecoder.decode(src, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LogManager.e(TAG, "the URLDecoding is not supported");
        }
        return "";
    }

    /**
     * URL编码
     *
     * @param src String
     * @return String
     */
    public static String urlEncode(String src) {
        if (isEmpty(src)) {
            return "";
        }
        // 转换为utf-8
        try {
            // Encodes with application/x-www-form-urlencoded rules, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogManager.e(TAG, "the URLEncoding is not supported");
        }
        return "";
    }
}

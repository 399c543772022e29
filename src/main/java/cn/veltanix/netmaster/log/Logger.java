package cn.veltanix.netmaster.log;

import android.content.Context;

import cn.veltanix.netmaster.utils.ALog;

/**
 * 日志记录者
 */
public class Logger {
    /**
     * 最大日志文件大小 5M
     */
    private static final int MAXFILESIZE = 5 * 1024 * 1024;

    /**
     * 默认的tag
     */
    private static final String DEFAULT_TAG = "best";

    /**
     * 日志名称
     */
    private static final String DEFAULT_LOG_NAME = "multi.log";

    /**
     * 日志是否写入文件的开关
     */
    private static boolean logWrite2FileSwitch = true;

    /**
     * 所有日志的总开关
     */
    private static boolean logTotalSwitch = true;

    /**
     * 在构造函数中传入的tag标记
     */
    private String tag;

    /**
     * The tag given here is passed to ALog on every call from this instance.
     */
    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * 基础日志信息
     *
     * @param msg 格式化后的日志信息
     */
    public void info(String msg) {
        // msg is passed on unchanged, so a '%' in it needs no escaping, unlike in the format
        // overloads.
        ALog.i(tag, msg);
    }

    /**
     * 简化版info信息
     *
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void info(String format, Object... args) {

        // Uses the default locale. A format that does not match args throws IllegalFormatException
        // before anything is logged.
        String msg = String.format(format, args);

        ALog.i(tag, msg);
    }

    /**
     * 简化版info信息包含异常
     *
     * @param t      异常内容
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void info(Throwable t, String format, Object... args) {

        String msg = String.format(format, args);

        // The throwable goes to ALog as its own argument and is not added to the formatted text.
        ALog.i(tag, msg, t);
    }

    /**
     * 基础警告日志信息
     *
     * @param msg 格式化后的警告日志信息
     */
    public void warn(String msg) {

        ALog.w(tag, msg);

    }

    /**
     * 简化版警告日志信息
     *
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void warn(String format, Object... args) {

        // The same format rules as info apply to the warn, debug and error overloads that take a
        // format.
        String msg = String.format(format, args);

        ALog.w(tag, msg);
    }

    /**
     * 简化版警告信息加异常
     *
     * @param t      异常内容
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void warn(Throwable t, String format, Object... args) {

        String msg = String.format(format, args);

        ALog.w(tag, msg, t);

    }

    /**
     * 调试信息
     *
     * @param msg 格式化后的调试信息
     */
    public void debug(String msg) {
        ALog.d(tag, msg);
    }

    /**
     * 简化调试信息
     *
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void debug(String format, Object... args) {

        String msg = String.format(format, args);

        ALog.d(tag, msg);
    }

    /**
     * 以异常作为调试信息
     *
     * @param t      异常内容
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void debug(Throwable t, String format, Object... args) {

        String msg = String.format(format, args);

        ALog.d(tag, msg, t);
    }

    /**
     * 错误信息
     *
     * @param msg 格式化后的错误信息
     */
    public void error(String msg) {
        ALog.e(tag, msg);
    }

    /**
     * 简化版错误信息
     *
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void error(String format, Object... args) {

        String msg = String.format(format, args);

        ALog.e(tag, msg);

    }

    /**
     * 以异常作为错误信息
     *
     * @param t      异常内容
     * @param format 日志信息格式字符串
     * @param args   与格式对应的参数
     */
    public void error(Throwable t, String format, Object... args) {

        String msg = String.format(format, args);

        ALog.e(tag, msg, t);
    }

    /**
     * 日志配置
     *
     * @param context 上下文
     */
    public static void configureLog4J(Context context) {

    }

}

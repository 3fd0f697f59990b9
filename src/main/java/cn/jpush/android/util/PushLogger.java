/*
 * Logging front end over android.util.Log. Each two-argument method writes under the fixed tag
 * strings[0], with the caller's tag and the separator strings[1] put before the message. Output
 * happens only when PushService.debugMode is on and isLoggable passes the level, comparing it with
 * PushService.retryMode. The strings come from decode while the class initialises. The
 * parameterless methods have empty bodies, so calls to them do nothing.
 */
package cn.jpush.android.util;

import android.util.Log;

import cn.jpush.android.service.PushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class PushLogger {

    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded when the class loads
    static {
        // This block must stay above the dateFormat initializer: Java runs static initializers in
        // text order, and dateFormat reads strings[2], which would still be null if this ran
        // later.
        strings = new String[] {decode(""), decode(""), decode("")};
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(strings[2]);
    private static ArrayList<String> pendingLogs = new ArrayList<String>();

    private static boolean enabled = false;
    private static boolean ready = false;

    public static void noop1() {}

    public static void noop2() {}

    public static void noop3() {}

    public static void noop4() {}

    public static void noop5() {}

    public static void noop6() {}

    public static void noop7() {}

    public static void noop8() {}

    public static void noop9() {}

    public static void logError() {}

    public static void d() {}

    public static void debug() {}

    public static void e() {}

    public static void error() {}

    public static void exception() {}

    public static void i() {}

    public static void ii() {}

    public static void info() {}

    public static void v() {}

    public static void verbose() {}

    public static void w() {}

    public static void warn() {}

    public static void ww() {}

    public static void debugMark() {}

    public static void errorMark() {}

    public static void exceptionMark() {}

    public static void failureMark() {}

    public static void infoMark() {}

    public static void warnMark() {}

    /**
     * Plain log calls are sent at INFO level.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        // Both checks run before the message is concatenated, so a call that is filtered out
        // builds no string.
        if (PushService.debugMode && isLoggable(Log.DEBUG))
            Log.d(strings[0], tag + strings[1] + msg);
    }

    public static void verbose(String tag, String msg) {
        if (PushService.debugMode && isLoggable(Log.VERBOSE))
            Log.v(strings[0], tag + strings[1] + msg);
    }

    public static void info(String tag, String msg) {
        if (PushService.debugMode && isLoggable(Log.INFO))
            Log.i(strings[0], tag + strings[1] + msg);
    }

    public static void warn(String tag, String msg) {
        if (PushService.debugMode && isLoggable(Log.WARN))
            Log.w(strings[0], tag + strings[1] + msg);
    }

    public static void warn(String tag, String msg, Throwable throwable) {
        if (PushService.debugMode && isLoggable(Log.WARN))
            Log.w(strings[0], tag + strings[1] + msg, throwable);
    }

    public static void error(String tag, String msg) {
        if (PushService.debugMode && isLoggable(Log.ERROR))
            Log.e(strings[0], tag + strings[1] + msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (PushService.debugMode && isLoggable(Log.ERROR))
            Log.e(strings[0], tag + strings[1] + msg, throwable);
    }

    /**
     * XORs each character with one of five keys chosen by its index mod 5; index 7 gives mod 2 and
     * so key 27. XOR undoes itself, so the same routine turns plain text into stored form and
     * back. intern returns the pooled instance of the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mod = index % 5;
            chars[index] = (char) (chars[index]
                    ^ (mod == 0 ? 46 : mod == 1 ? 106 : mod == 2 ? 27 : mod == 3 ? 16 : 43));
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Android levels run from VERBOSE 2 to ERROR 6, so with retryMode 4, info, warn and error pass
     * while debug and verbose are dropped.
     */
    private static boolean isLoggable(int level) {
        return level >= PushService.retryMode;
    }
}

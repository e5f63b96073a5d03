/*
 * Wraps android.util.Log so that output happens only when the static enabled flag is true and the
 * message is non-empty. Each level has one overload that takes a caller's tag and one that uses
 * the fixed "XLog" tag, and debugBytes prints a byte array as hex. enabled is a public static
 * field shared by every caller, so setting it anywhere turns logging on or off for the whole
 * process.
 */
package lorritro.hearing.core.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志输出工具类
 *
 */
public class LogUtil {
    private static final String TAG = "XLog";
    /** 是否输出日志，默认为false */
    public static boolean enabled = false;


    public static void debug(String tag, String message) {
        // TextUtils.isEmpty treats null and "" alike, so a null message is silently dropped rather
        // than causing an exception.
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.d(tag, message);
        }
    }

    public static void debugBytes(String tag, byte[] data) {
        if (enabled && data != null && data.length > 0) {
            // Each byte becomes two uppercase hex digits followed by a space. Example: {0x0A,
            // (byte)0xFF} logs "0A FF ". Negative bytes print as two unsigned digits because %X
            // formats a Byte within 8 bits.
            StringBuilder builder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                builder.append(String.format("%02X ", byteChar));
            }
            Log.d(tag, builder.toString());
        }
    }

    public static void debug(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.d(TAG, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.w(tag, message);
        }
    }

    public static void warn(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.w(TAG, message);
        }
    }

    public static void error(String tag, String message, Throwable exception) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, message);
            // The stack trace goes to standard error through printStackTrace, not through Log
            // under the tag. exception must be non-null here, or this line throws
            // NullPointerException.
            exception.printStackTrace();
        }
    }

    public static void error(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }
    }

    public static void error(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.e(TAG, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.i(tag, message);
        }
    }

    public static void info(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.i(TAG, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.v(tag, message);
        }
    }

    public static void verbose(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.v(TAG, message);
        }
    }
}

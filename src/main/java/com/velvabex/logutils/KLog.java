/*
 * Thin wrappers over android.util.Log at debug and error level.
 */
package com.velvabex.logutils;

import android.util.Log;

// 日志输出，只有带参数时才格式化消息
public class KLog {
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    private static String format(String msg, Object[] args) {
        // Without args the message is logged verbatim, so a literal % in it cannot make
        // String.format fail.
        return args.length == 0 ? msg : String.format(msg, args);
    }
}

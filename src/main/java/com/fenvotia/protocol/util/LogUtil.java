/*
 * A thin wrapper over android.util.Log. String.valueOf turns a null message into the text "null"
 * before it is logged.
 */
package com.fenvotia.protocol.util;

import android.util.Log;

/**
 * 日志工具：转到 android.util.Log
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}

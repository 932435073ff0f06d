/*
 * Logs an exception with its stack trace at error level and swallows it.
 */
package cn.bradalio.tonglian.utils;

import android.util.Log;

public class ExceptionUtil {
	public static void handleException(Exception e) {
		Log.e("tonglian", "出错", e);
	}
}

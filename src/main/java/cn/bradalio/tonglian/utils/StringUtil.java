/*
 * Formats epoch milliseconds in the device's default time zone; for example, 0 gives 1970-01-01 in
 * UTC.
 */
package cn.bradalio.tonglian.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	// 毫秒转为yyyy-MM-dd
	public static String toDateYYMMDD(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}

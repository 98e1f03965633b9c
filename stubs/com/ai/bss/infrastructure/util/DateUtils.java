// Stand-in for the platform's infrastructure module: date text helpers.
package com.ai.bss.infrastructure.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The current time as yyyyMMddHHmmss, used in file names. */
	public static String getCurFullDateString() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}

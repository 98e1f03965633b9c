// Stand-in for the platform's core framework (abc) module: date-time text to Timestamp.
package com.ai.abc.util.datatype;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.ai.abc.exception.BaseException;

public class TimestampUtils {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static Timestamp dateTimeStringToTimestamp(String dateTime) {
		try {
			return new Timestamp(new SimpleDateFormat(DATE_TIME_PATTERN).parse(dateTime).getTime());
		} catch (ParseException e) {
			throw new BaseException("时间格式错误，应为" + DATE_TIME_PATTERN + "：" + dateTime);
		}
	}
}

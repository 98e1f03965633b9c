// Stand-in for the platform's infrastructure module: parameter assertions that throw BaseException.
package com.ai.bss.infrastructure.util;

import java.lang.reflect.Array;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;

public class CheckParamsUtils {

	public static void isEmpty(Object obj, String name) {
		if (obj == null || (obj instanceof String && ((String) obj).isEmpty())
				|| (obj.getClass().isArray() && Array.getLength(obj) == 0)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull(name));
		}
	}

	public static void isExist(Object obj, String code, String name) {
		if (obj == null) {
			throw new BaseException(code, ExceptionMsgConsts.paramNotExist(name));
		}
	}
}

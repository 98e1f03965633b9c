// Stand-in for the platform's infrastructure module: builders for the standard parameter error messages.
package com.ai.bss.infrastructure.constant;

public class ExceptionMsgConsts {

	public static String duplicateParam(String name) {
		return name + "重复";
	}

	public static String paramNotExist(String name) {
		return name + "不存在";
	}

	public static String paramNotNull(String name) {
		return name + "不能为空";
	}

	public static String paramNotPermissions(String name) {
		return "无权限操作该" + name;
	}
}

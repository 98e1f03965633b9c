// Stand-in for the platform's IoT auth module: reads the sign-in headers of a request.
package com.ai.bss.iot.auth.util;

import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestUtils {

	public static String getSessionId(HttpServletRequest request) {
		return request.getHeader("session-id");
	}

	public static String getSign(HttpServletRequest request) {
		return request.getHeader("sign");
	}
}

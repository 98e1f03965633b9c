// Stand-in for the platform's infrastructure module: the JSON response envelope.
package com.ai.bss.infrastructure.protocol;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResponseResult<T> {

	private boolean success;

	private String message;

	private T data;

	private Long total;

	public static <T> ResponseResult<T> sucess() {
		return sucess(null, null);
	}

	public static <T> ResponseResult<T> sucess(T data) {
		return sucess(null, data);
	}

	public static <T> ResponseResult<T> sucess(Number total, T data) {
		ResponseResult<T> result = new ResponseResult<>();
		result.success = true;
		result.data = data;
		result.total = total == null ? null : total.longValue();
		return result;
	}

	public static <T> ResponseResult<T> error(String message) {
		ResponseResult<T> result = new ResponseResult<>();
		result.message = message;
		return result;
	}
}

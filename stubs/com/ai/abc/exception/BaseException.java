// Stand-in for the platform's core framework (abc) module: the unchecked business exception.
package com.ai.abc.exception;

import lombok.Getter;

@Getter
public class BaseException extends RuntimeException {

	private final String code;

	public BaseException(String message) {
		this(null, message);
	}

	public BaseException(String code, String message) {
		super(message);
		this.code = code;
	}
}

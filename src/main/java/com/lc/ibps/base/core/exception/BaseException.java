/*
 * Unchecked exception with an optional numeric code beside its message; the code stays null unless
 * it is given directly or copied from a wrapped BaseException.
 */
package com.lc.ibps.base.core.exception;

public class BaseException extends RuntimeException {

	private final Integer code;

	public BaseException(String message) {
		this(null, message, null);
	}

	// Wrapping a BaseException keeps its code and text
	public BaseException(Throwable cause) {
		// A null cause throws NullPointerException here.
		this(cause instanceof BaseException ? ((BaseException) cause).code : null, cause.getMessage(), cause);
	}

	public BaseException(Integer code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}

}

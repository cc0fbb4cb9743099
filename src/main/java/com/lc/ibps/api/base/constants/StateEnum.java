/*
 * Error states, each pairing a fixed numeric code with its message text; tests match both against
 * a thrown BaseException.
 */
package com.lc.ibps.api.base.constants;

public enum StateEnum {

	ERROR_SQL_INITIALIZE(6010001, "SQL script initialize failed");

	private final int code;

	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

}

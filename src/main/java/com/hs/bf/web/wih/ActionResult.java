/*
 * Holds the outcome of a work-item action as a one-character code, S, E or X, plus a message, an
 * optional message resource id and an arbitrary extra object. A new instance means success with no
 * message, while the Throwable constructor stores the printed stack trace.
 */
package com.hs.bf.web.wih;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ActionResult {
	public static final char EXCEPTION = 'X';
	public static final char ERROR = 'E';
	public static final char SUCCESS = 'S';

	/**
	 * Longer stack traces keep their first 500 characters followed by "...", so the stored message
	 * can be up to 503 characters.
	 */
	private static final int STACK_TRACE_LENTH = 500;

	private String message = null;
	private char result = SUCCESS;
	private Object extraInfo = null;
	private String messageResId = null;

	public ActionResult() {
	}

	public ActionResult(char result, String message) {
		this.result = result;
		this.message = message;
	}

	public ActionResult(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));

		this.result = EXCEPTION;
		this.message = sw.toString();
		if (STACK_TRACE_LENTH < this.message.length()) {
			this.message = this.message.substring(0, STACK_TRACE_LENTH) + "...";
		}
	}

	public boolean isException() {
		return EXCEPTION == result;
	}

	public boolean isError() {
		return ERROR == result;
	}

	public boolean isSuccess() {
		return SUCCESS == result;
	}

	public Object getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Object extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setError(String message) {
		this.result = ERROR;
		this.message = message;
	}

	public void setSuccess(String message) {
		this.result = SUCCESS;
		this.message = message;
	}

	public char getResult() {
		return result;
	}

	public String getMessageResId() {
		return messageResId;
	}

	public void setMessageResId(String messageResId) {
		this.messageResId = messageResId;
	}
}

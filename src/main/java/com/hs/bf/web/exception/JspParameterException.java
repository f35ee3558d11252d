package com.hs.bf.web.exception;

/**
 * 페이지의 요청 파라미터 값이 허용되지 않을 때
 */
public class JspParameterException extends Exception {

	public JspParameterException(String message) {
		super(message);
	}
}

package com.hs.bf.web.admin.organization;

/**
 * 조직 관리에서 허용되지 않는 작업. 번호로 이유를 나타낸다.
 */
public class OrgException extends Exception {

	private int number;

	public OrgException(int number, String message) {
		super(message);
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}

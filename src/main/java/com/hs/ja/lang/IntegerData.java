package com.hs.ja.lang;

/**
 * 값을 바꿀 수 있는 int (메소드에서 위치 등을 돌려받을 때 쓴다)
 */
public class IntegerData {

	private int value;

	public IntegerData(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}

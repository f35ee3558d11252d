package com.hs.frmwk.web.util;

/**
 * 디버그 출력 수준. 0 이면 출력하지 않는다.
 */
public class DebugUtil {

	public static int level = 0;
}

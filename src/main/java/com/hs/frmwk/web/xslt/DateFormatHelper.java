package com.hs.frmwk.web.xslt;

import java.util.Date;

import com.hs.frmwk.web.util.DateFormatUtil;

/**
 * XSLT 와 페이지에서 쓰는 날짜 형식 도우미
 */
public class DateFormatHelper {

	/**
	 * @return 주어진 시간대의 pattern 형식 날짜
	 */
	public String formatDate(Date date, String pattern, String zoneID) {
		return DateFormatUtil.formatDate(date, pattern, zoneID, "en");
	}
}

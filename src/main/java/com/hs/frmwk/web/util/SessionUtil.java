package com.hs.frmwk.web.util;

import com.hs.frmwk.common.ini.IniFile;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Kept in the HTTP session. Unbinding calls dispose, after which every method throws
 * NullPointerException.
 */
public class SessionUtil implements Serializable, HttpSessionBindingListener  {
	Hashtable<String, String> sortColumns = null; // 비즈니스 커버별 정렬 컬럼
	
	/**
	 * SessionUtil 생성자
	 */
	public SessionUtil() {
		sortColumns = new Hashtable<String, String>();
	}
	
	/**
	 * IniFile 로부터 비즈니스커버와 관계된 정보를 읽어 생성 
	 * 
	 * @param hwini
	 */
	public SessionUtil(IniFile hwini) {
		sortColumns = new Hashtable<String, String>();
		if (hwini.containsKey("BizCove", "SortColumn")) {
			String value = hwini.getValue("BizCove", "SortColumn");
			// The value holds alternating id and column tokens, for example "b1$name$b2$date". An
			// odd token count throws at bcs[i + 1].
			String[] bcs = StringUtility.getTokens(value, "$");
			for (int i = 0; i < bcs.length; i += 2) {
				sortColumns.put(bcs[i], bcs[i + 1]);
			}
		}
	}
	
	/**
	 * BizCove 사용시 데이터 정렬에 필요한 컬럼에 대한 정보를 추가
	 * 
	 * @param bizcoveID
	 * @param value
	 */
	public void addColumn(String bizcoveID, String value) {
		sortColumns.put(bizcoveID, value);
	}
	
	/**
	 * BizCove 사용시 데이터 정렬에 필요한 컬럼에 대한 정보를 반환
	 * 
	 * @param bizcoveID
	 * @return
	 */
	public String getColumn(String bizcoveID) {
		String value = "";
		// An unknown id returns "" rather than null.
		if (sortColumns.containsKey(bizcoveID)) {
			value = (String) sortColumns.get(bizcoveID);
		}
		
		return value;
	}
	
	/**
	 * IniFile 의 BizCove 항목을 현재의 데이터 정렬정보로 갱신
	 * 
	 * @param hwini
	 */
	public void updateIni(IniFile hwini) {
		StringBuffer sb = new StringBuffer();
		// Hashtable key order is not defined, so the saved order can vary. The string ends with
		// '$', for example "b1$name$".
		Enumeration e = sortColumns.keys();
		while (e.hasMoreElements()) {
			String bizcoveID = (String) e.nextElement();
			sb.append(bizcoveID).append("$");
			String value = (String) sortColumns.get(bizcoveID);
			sb.append(value).append("$");
		}
		hwini.setValue("BizCove", "SortColumn", sb.toString());
	}
	
	// for HttpSessionBindingListener
	
	public void valueBound(HttpSessionBindingEvent e) {
	}

	public void valueUnbound(HttpSessionBindingEvent e) {
		dispose();
	}
	
	public void dispose() {
		sortColumns.clear();
		sortColumns = null;
	}
}

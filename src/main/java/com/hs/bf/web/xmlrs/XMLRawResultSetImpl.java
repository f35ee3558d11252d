package com.hs.bf.web.xmlrs;

/**
 * ...ExFile 로 받은 파일을 읽는 XMLResultSet. 이름은 parse(InputStream, String) 으로 받고,
 * setEncodingInfo 로 지정한 문자셋 변환을 값에 적용한다.
 */
public class XMLRawResultSetImpl extends XMLResultSetImpl {
}

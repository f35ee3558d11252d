/*
 * Defines a record set of named string fields and rows that can be parsed from XML, edited, merged
 * with another set and serialized back. Row numbers passed to these methods count only the rows
 * whose dirty state passes the current filter. Changing the filter or a row's state can therefore
 * renumber the rows. Field dirty flags, a lookup field and per-row extra objects are kept beside
 * the values.
 */
package com.hs.bf.web.xmlrs;

import java.io.InputStream;
import java.io.OutputStream;

import com.hs.bf.web.beans.HWException;

/**
 * BizFlow 서버와 주고받는 XML record set.
 * <p>
 * 행마다 dirty 상태 ('N' 그대로, 'A' 추가, 'M' 수정, 'D' 삭제) 를 가지며, 필터 (1 N, 2 A, 4 M, 8 D 의 합)
 * 에 맞는 행만 행 번호, 개수와 출력에 보인다. 기본 필터는 7 이다.
 */
public interface XMLResultSet {

	/**
	 * The four values are distinct bits, so filters combine with |; 15 also shows deleted rows.
	 */
	public static final int FILTER_NONE = 1;
	public static final int FILTER_ADDED = 2;
	public static final int FILTER_MODIFIED = 4;
	public static final int FILTER_DELETED = 8;

	public void parse(InputStream in) throws HWException;

	public void parse(InputStream in, String setName) throws HWException;

	public void setEncodingInfo(boolean encode, String fromCharset, String toCharset);

	public void createResultSet(String setName, String recordName);

	public String getProperty(String name);

	public void addField(String fieldName);

	public void addFields(String[] fieldNames);

	public int getFieldCount();

	public String getFieldName(int index);

	public String[] getFieldNames();

	public void setFieldDataType(String fieldName, char type);

	public void setFilter(int filter);

	public int getFilter();

	public int getRowCount();

	public int add();

	public void remove(int row);

	public void remove(int row, boolean force);

	public String getFieldValueAt(int row, String fieldName);

	public String getFieldValueAt(int row, int fieldIndex);

	public void setFieldValueAt(int row, String fieldName, String value);

	public char getRowDirty(int row);

	public void setRowDirty(int row, char dirty);

	public char getFieldDirty(int row, String fieldName);

	public char getFieldDirty(int row, int fieldIndex);

	public void setFieldDirty(int row, String fieldName, char dirty);

	public void setFieldDirty(int row, int fieldIndex, char dirty);

	public void setLookupField(String fieldName);

	public int lookupField(String fieldName, String value);

	public String getLookupFieldValueAt(String keyField, String keyValue, String fieldName);

	public void merge(XMLResultSet other);

	public void merge(XMLResultSet other, int filter);

	public void setExtraInfoAt(int row, String key, Object value);

	public Object getExtraInfoAt(int row, String key);

	public void serialize(OutputStream out);

	public byte[] toByteArray();
}

/*
 * Views one row of an XMLResultSet by holding the set and a row index, and reads the row's dirty
 * state from the set. getSingleResultSet copies that row's values and dirty flags into a new
 * one-row XMLResultSetImpl with the same NAME and RECORD properties.
 */
package com.hs.bf.web.xmlrs;

/**
 * record set 의 한 행
 */
public class XMLResultSetRecordItem {

	protected XMLResultSet resultSet;
	protected int rowIndex;

	public XMLResultSetRecordItem(XMLResultSet resultSet, int rowIndex) {
		this.resultSet = resultSet;
		this.rowIndex = rowIndex;
	}

	public char getRowDirty() {
		return resultSet.getRowDirty(rowIndex);
	}

	/**
	 * @return 이 행 하나만 가진 record set (값과 dirty 상태를 옮긴 사본)
	 */
	public XMLResultSet getSingleResultSet() {
		XMLResultSetImpl single = new XMLResultSetImpl();
		single.createResultSet(resultSet.getProperty("NAME"), resultSet.getProperty("RECORD"));
		single.setFilter(XMLResultSet.FILTER_NONE | XMLResultSet.FILTER_ADDED | XMLResultSet.FILTER_MODIFIED | XMLResultSet.FILTER_DELETED);
		single.addFields(resultSet.getFieldNames());
		int index = single.add();
		int fieldCount = resultSet.getFieldCount();
		for (int i = 0; i < fieldCount; i++) {
			String fieldName = resultSet.getFieldName(i);
			// Each field's dirty flag is copied separately from the source row, by field name,
			// after its value is set, so the copy mirrors the source's per-field state.
			single.setFieldValueAt(index, fieldName, resultSet.getFieldValueAt(rowIndex, i), false);
			single.setFieldDirty(index, fieldName, resultSet.getFieldDirty(rowIndex, i));
		}
		single.setRowDirty(index, getRowDirty());
		return single;
	}
}

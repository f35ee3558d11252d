/*
 * Declares a pager over an XMLResultSet. Callers name the record set and record, set the start row
 * and row length, and build a list of sort columns by inserting at the front, appending or
 * removing. Calling extract then returns the page as a stream. The sort column getters read that
 * list back by index: its name, whether it is descending, and whether it is numeric.
 */
package com.hs.bf.web.pagination;

import java.io.InputStream;
import java.io.Serializable;

import com.hs.bf.web.xmlrs.XMLResultSet;

/**
 * record set 에서 한 페이지의 행을 정렬하여 뽑아낸다.
 */
public interface PageExtractor extends Serializable {

	public void setName(String name);

	public void setRecordName(String recordName);

	public void setStartRow(int startRow);

	public int getStartRow();

	public void setRowLength(int rowLength);

	public int getRowLength();

	public String getName();

	public void setXMLResultSet(XMLResultSet resultSet);

	public void setSortColumnCountLimit(int sortColumnCountLimit);

	public void insertFirstSortColumn(String columnName, String direction, String dataType);

	public void addSortColumn(String columnName, String direction, String dataType);

	public void removeSortColumn(String columnName);

	public void removeAllSortColumns();

	public InputStream extract();

	public void setSortInfo(String sortInfo);

	public int getSortColumnCount();

	public String getSortColumn(int index);

	public boolean getSortColumnDescending(int index);

	public boolean getSortColumnNumeric(int index);
}

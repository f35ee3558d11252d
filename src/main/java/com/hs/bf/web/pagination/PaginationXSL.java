/*
 * Declares a serializable contract for an object that holds a record element name and an ordered
 * list of sort columns, with an optional cap on that list, and hands back XSL stylesheets as
 * Readers for paging, searching and counting the records.
 */
package com.hs.bf.web.pagination;

import com.hs.bf.web.beans.HWFilter;

import java.io.Reader;
import java.io.Serializable;

public interface PaginationXSL extends Serializable {
    public void setRecordName(String recordName);
    public String getRecordName();

    public int getSortColumnCount();
    public String getSortColumn(int index);
    public boolean getSortColumnDescending(int index);
    public boolean getSortColumnNumeric(int index);
    public void addSortColumn(String columnName, String direction, String dataType);
    public void removeSortColumn(String columnName);
    public void removeAllSortColumns();
    public Reader getPaginationXSL();
    public Reader getSearchXSL(HWFilter searchFilter);
    public Reader getRecordCountXSL();

    public void setSortColumnCountLimit(int sortColumnCountLimit);
    public int getSortColumnCountLimit();
    public void insertFirstSortColumn(String columnName, String direction,
        String dataType);

}

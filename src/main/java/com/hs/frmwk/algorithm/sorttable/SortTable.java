package com.hs.frmwk.algorithm.sorttable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * SortTable
 * 
 *         This class provides a DTO data structure for a table data. It is
 *         capable of sorting on multiple keys(columns). A key column is
 *         compared with the comparator set for that column; if none is set,
 *         the data's own java.lang.Comparable ordering is used, and data that
 *         is not Comparable is treated as equal.
 * 
 */
public class SortTable implements Serializable,
		HttpSessionBindingListener {
	/**
	 * Kept equal to rows.size() by addRow, removeRow and removeAllRows. toString loops on this
	 * count.
	 */
	private int rowCount = 0; // number of rows
	private int columnCount = 0; // number of columns
	private ArrayList rows = new ArrayList(); // rows
	private Comparator[] columnComparators = null; // comparator for columns

	public SortTable(int columnCount) {
		this.columnCount = columnCount;
		// One comparator slot per column. A null slot means the column's default ordering is used.
		columnComparators = new Comparator[this.columnCount];
	}

	/**
	 * Set a comparator for a column.
	 * 
	 * @param columnIndex
	 *            column index
	 * @param comparator
	 *            new comparator
	 */
	public void setColumnComparator(int columnIndex, Comparator comparator) {
		// columnIndex must be in 0..columnCount-1, or ArrayIndexOutOfBoundsException is thrown.
		columnComparators[columnIndex] = comparator;
	}

	/**
	 * Get row count this table has.
	 * 
	 * @return row count
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Get iterator from this table.
	 * 
	 * @param rowIndex
	 *            starting row index
	 * @return iterator can be used to travelse the whole table from starting
	 *         row to the end row.
	 */
	public ListIterator rowIterator(int rowIndex) {
		// The iterator walks the internal list itself, not a copy.
		return rows.listIterator(rowIndex);
	}

	/**
	 * Get row at the index.
	 * 
	 * @param rowIndex
	 *            row index
	 * @return the row object
	 */
	public SortTableRow getRow(int rowIndex) {
		return (SortTableRow) rows.get(rowIndex);
	}

	/**
	 * Add one row to the end of this table.
	 * 
	 * @param columns
	 *            row data fill each column
	 */
	public void addRow(Object[] columns) {
		rows.add(new SortTableRow(columns));
		rowCount++;
	}

	/**
	 * Remove one row at the index.
	 * 
	 * @param rowIndex
	 *            row index that will be removed from this table.
	 */
	public void removeRow(int rowIndex) {
		rows.remove(rowIndex);
		rowCount--;
	}

	/**
	 * Remove all rows.
	 */
	public void removeAllRows() {
		rows.clear();
		rowCount = 0;
	}

	/**
	 * Sort table.
	 * 
	 * @param columnIndexes
	 *            column index array, for multiple, use and array.
	 *            Sort on first keys, if equals then compare on second keys...
	 */
	public void sort(int[] columnIndexes) {
		// Sorts the rows in place, so row indexes change. Collections.sort is stable: rows equal
		// on every key keep their insertion order.
		Collections.sort(rows, new SortTableRowComparator(columnIndexes,
				columnComparators));
	}

	/**
	 * String representation for this table.
	 * 
	 * @return String in the table format.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i != rowCount; i++)
			sb.append(getRow(i).toString()).append('\n');
		return sb.toString();
	}

	// <<< Implementation of HttpSessionBindingListener interface
	public void valueBound(HttpSessionBindingEvent e) {
	}

	/**
	 * After the table leaves the session it is disposed. Further calls that touch rows then throw
	 * NullPointerException.
	 */
	public void valueUnbound(HttpSessionBindingEvent e) {
		dispose();
	}

	// >>>

	/**
	 * Dispose method. Should always be called after use. For example, in JSP
	 * try, finally block.
	 */
	public void dispose() {
		// rowCount is left as it was.
		rows = null;
		columnComparators = null;
	}
}

package com.hs.frmwk.algorithm.sorttable;

import java.util.Comparator;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * SortTableRowComparator
 * 
 *         This class provides implementation for java.util.Comparator in order
 *         to sort a table row. This comparator is in charge for comparing rows
 *         from a SortTable structure with multiple sorting keys(columns).
 * 
 */
class SortTableRowComparator implements Comparator,
		HttpSessionBindingListener {
	private int[] columnIndexes = null; // columns to be compared
	private Comparator[] columnComparators = null; // corresponding comparators
													// for columns. If an
													// entry is null, use
													// default comparison
													// method on the data

	/**
	 * Constructor.
	 * 
	 * @param columnIndexes
	 *            a list of columns, for multiple, use single index value.
	 *            Sort on first keys, if equals then compare on second keys. ..
	 * @param columnComparators
	 *            set of comparators; a null entry uses the default comparison
	 *            method on the data
	 */
	public SortTableRowComparator(int[] columnIndexes,
			Comparator[] columnComparators) {
		this.columnIndexes = columnIndexes;
		this.columnComparators = columnComparators;
	}

	/**
	 * Comparison method.
	 * 
	 * @param o1
	 *            a SortTableRow.
	 * @param o2
	 *            another SortTableRow.
	 * @return integer value same as java.util.Comparator.compare().
	 */
	public int compare(Object o1, Object o2) {
		int compRet = 0;
		SortTableRow row1 = (SortTableRow) o1;
		SortTableRow row2 = (SortTableRow) o2;
		// Keys are compared in the order given. An empty columnIndexes makes every pair of rows
		// equal.
		int columnCount = columnIndexes.length;
		// for each key (column)
		for (int i = 0; i != columnCount; i++) {
			Object val1 = row1.getColumn(columnIndexes[i]);
			Object val2 = row2.getColumn(columnIndexes[i]);
			// Comparators are looked up by column number, not by position in columnIndexes. The
			// array is shared with the owning SortTable, so comparators set on the table later are
			// also seen here.
			Comparator comparator = columnComparators[columnIndexes[i]];
			// A null value is never an instance of Comparable, so it ties with anything when the
			// column has no comparator. Two Comparable values of different types can throw
			// ClassCastException.
			if (null != comparator)
				compRet = comparator.compare(val1, val2);
			else if (val1 instanceof Comparable && val2 instanceof Comparable)
				compRet = ((Comparable) val1).compareTo(val2);
			else
				compRet = 0;
			// if this key(column) makes difference then return it
			if (0 != compRet)
				return compRet;
		}
		// This is 0 only when every key tied.
		return compRet;
	}

	// <<< Implementation interface HttpSession
	public void valueBound(HttpSessionBindingEvent e) {
	}

	public void valueUnbound(HttpSessionBindingEvent e) {
		dispose();
	}

	// >>>

	/**
	 * Dispose method. Should always be called after use. For example, in JSP
	 * try, finally block.
	 */
	public void dispose() {
		// compare throws NullPointerException after this. columnIndexes is kept.
		columnComparators = null;
	}
}

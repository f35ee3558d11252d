/*
 * Keeps an ordered set of SortColumn objects keyed by name. It is built from a comma-separated
 * list of SortColumn strings or from a PaginationList, and is written back out as the same string
 * form or as an ORDER BY style list. A map gives lookup by name and a parallel list keeps
 * insertion order; addSortColumn(SortColumn) updates both together, so a name appears at most
 * once. String input is filtered: names must be word characters and, when a columns element is
 * given, must be marked sortable there.
 */
package com.hs.bf.web.bizcove.sort;

import com.hs.bf.web.pagination.PaginationList;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.util.XPathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortColumns {
    private Map sortColumnMap = new HashMap();
    private List sortColumnList = new ArrayList();

    public static String Delimiter = ",";

    public SortColumns() {
    }

    public SortColumns(String s) {
        unmarshal(s, null);
    }

    public SortColumns(String s, Element e) {
        unmarshal(s, e);
    }

    public SortColumns(PaginationList paginationList) {
        unmarshal(paginationList);
    }

    /**
     * A repeated name replaces the earlier column at its old list position instead of moving it to
     * the end; adding "a", "b", then a new "a" leaves the order a, b.
     */
    public void addSortColumn(SortColumn sc) {
        int oldIndex = -1;
        SortColumn oldSC = (SortColumn) sortColumnMap.get(sc.getName());

        sortColumnMap.put(sc.getName(), sc);

        if (null != oldSC) oldIndex = sortColumnList.indexOf(oldSC);

        if (oldIndex >= 0)
            sortColumnList.set(oldIndex, sc);
        else
            sortColumnList.add(sc);
    }

    /**
     * For an existing name only the sort order is copied, so its sort type and type stay as first
     * set; malformed strings are printed and ignored, and names with non-word characters are
     * dropped silently.
     */
    public void addSortColumn(String s) {
        if (null != s && s.length() > 0) {
            try {
                SortColumn sc = new SortColumn(s);
                String name = sc.getName();
                if (!isColumnName(name)) return;
                SortColumn oldSortColumn = getSortColumn(name);
                if (null != oldSortColumn) {
                    oldSortColumn.setSortOrder(sc.getSortOrder());
                } else {
                    addSortColumn(sc);
                }
            } catch (SortColumnUnmarshalException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSize() {
        return sortColumnList.size();
    }

    public SortColumn getSortColumn(String name) {
        return (SortColumn) sortColumnMap.get(name);
    }

    /**
     * Out-of-range indexes return null rather than throwing.
     */
    public SortColumn getSortColumn(int i) {
        int size = getSize();
        if (i >= 0 && i < size)
            return (SortColumn) sortColumnList.get(i);
        else
            return null;
    }

    public boolean isSortColumn(String name) {
        return sortColumnMap.containsKey(name);
    }

    public String marshal() {
        StringBuffer sb = new StringBuffer();
        int size = getSize();
        for (int i = 0; i < size; i++) {
            SortColumn sc = getSortColumn(i);
            if (null != sc) {
                if (sb.length() > 0) sb.append(Delimiter);
                sb.append(sc.marshal());
            }
        }
        return sb.toString();
    }

    /**
     * Produces, for example, "price desc,name asc", always joined with a comma whatever Delimiter
     * holds.
     */
    public String marshalForDatabase() {
        StringBuffer sb = new StringBuffer();
        int size = getSize();
        for (int i = 0; i < size; i++) {
            SortColumn sc = getSortColumn(i);
            if (null != sc) {
                if (sb.length() > 0) sb.append(",");
                sb.append(sc.marshalForDatabase());
            }
        }
        return sb.toString();
    }

    public void unmarshal(String articleString, Element columnsElement) {
        if (null != articleString && articleString.length() > 0) {
            // Example: "price|n|desc,bad-name|s|a" keeps price and drops bad-name, whose hyphen
            // fails the word-character check.
            String tokens[] = articleString.split("\\" + Delimiter);
            for (int i = 0; i < tokens.length; i++) {
                try {
                    SortColumn sc = new SortColumn(tokens[i]);
                    boolean sortable = isColumnName(sc.getName());

                    //check if the column is available for sort
                    if (sortable && null != columnsElement) {
                        // The name is put into the XPath string literal only after the
                        // word-character check, so it cannot hold a quote that would end that
                        // literal.
                        Element e = XPathUtil.selectSingleElement(columnsElement,
                                "data/columns/column[@colname='" + sc.getName() + "']");
                        if (null != e) {
                            sortable = "yes".equalsIgnoreCase(e.getAttribute("sortable"));
                        } else
                            //column is not defined in data/columns
                            sortable = false;
                    }
                    // Columns that are unknown or not marked sortable are skipped without error.
                    if (sortable) addSortColumn(sc);
                } catch (SortColumnUnmarshalException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private static boolean isColumnName(String name) {
        return null != name && name.matches("\\w+");
    }

    /**
     * Names from the list are taken as given, without the word-character check; descending maps to
     * "desc" and numeric to sort type "n".
     */
    public void unmarshal(PaginationList pl) {
        if (null != pl) {
            int size = pl.getSortColumnCount();
            for (int i = 0; i < size; i++) {
                String name = pl.getSortColumn(i);
                String sortClause = pl.getSortColumnDescending(i) ? "desc" : "asc";
                String sortType = pl.getSortColumnNumeric (i) ? "n" : "s";

                SortColumn sc = new SortColumn(name, sortType, sortClause);
                addSortColumn(sc);
            }
        }
    }

    /**
     * Joins each SortColumn.toString() with " ,".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        int size = getSize();
        for (int i = 0; i < size; i++) {
            SortColumn sc = getSortColumn(i);
            if (null != sc) {
                if (sb.length() > 0) sb.append(" ,");
                sb.append(sc.toString());
            }
        }
        return sb.toString();
    }

}

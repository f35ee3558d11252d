/*
 * Builds XSLT 1.0 stylesheets as text for paging and counting the records of an HWRECORDSET
 * document. Sort columns are kept in two parallel lists: one holds column names and the other
 * holds a ready-made xsl:sort element for each column, at the same index. The add, insert and
 * remove methods keep both lists aligned and trim them to the optional limit. getPaginationXSL
 * then writes the sort elements, in list order, inside the apply-templates for the records. The
 * object must not be used after dispose, which nulls both lists.
 */
package com.hs.bf.web.pagination;

import com.hs.bf.web.beans.HWFilter;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

class PaginationXSLImpl
    implements PaginationXSL, HttpSessionBindingListener {

    private String recordName = null; // element for pagination
    /**
     * Holds one xsl:sort string per sort column; for example, adding AMT as descending and number
     * stores <xsl:sort order="descending" data-type="number" select="AMT"/>.
     */
    private Vector sortInfoVector = new Vector();
    /**
     * Column names in sort priority order, with index 0 as the primary key; entry i matches entry
     * i of sortInfoVector.
     */
    private ArrayList sortColList = new ArrayList();
    /**
     * A value of zero or less, such as the default -1, turns off trimming in addSortColumn and
     * insertFirstSortColumn.
     */
    private int sortColumnCountLimit = -1;

    public PaginationXSLImpl() {}

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordName() {
        return this.recordName;
    }


    public int getSortColumnCount() {
        return sortColList.size();
    }
    public String getSortColumn(int index) {
        return (String)sortColList.get(index);
    }
    public boolean getSortColumnDescending(int index) {
        String sortInfo = (String)sortInfoVector.elementAt(index);
        // Each stored string begins with "<xsl:sort ", so a match is never at index 0, and a test
        // for an index above zero is enough; ascending columns carry no order attribute at all.
        return (sortInfo.indexOf("order=\"descending") > 0);
    }
    public boolean getSortColumnNumeric(int index) {
        String sortInfo = (String)sortInfoVector.elementAt(index);
        // The data-type attribute is written only for numeric columns; string columns leave it
        // out, which XSLT treats as a text sort.
        return (sortInfo.indexOf("data-type=\"number") > 0);
    }

    public void setSortColumnCountLimit(int sortColumnCountLimit) {
        this.sortColumnCountLimit=sortColumnCountLimit;
    }

    public int getSortColumnCountLimit() {
        return this.sortColumnCountLimit;
    }

    public void insertFirstSortColumn(String columnName, String direction,
        String dataType) {
        sortColList.add(0,columnName);

        StringBuffer sortInfoBuffer = new StringBuffer();
        sortInfoBuffer.append("<xsl:sort ");
       // Direction and type are matched ignoring case, and any other value, including null, gives
       // an ascending text sort.
       if ("descending".equalsIgnoreCase(direction)) {
            sortInfoBuffer.append("order=\"descending\" ");
        }
        if ("number".equalsIgnoreCase(dataType)) {
            sortInfoBuffer.append("data-type=\"number\" ");
        }
        sortInfoBuffer.append("select=\"");
        sortInfoBuffer.append(columnName);
        sortInfoBuffer.append("\"/>");
        sortInfoVector.add(0,sortInfoBuffer.toString());
        // Trims from the tail: with limit 2 and three entries, index 2 is removed, so the column
        // just put at the front is kept and the old last column drops.
        if (0< this.sortColumnCountLimit){
            int size = sortColList.size();
            for ( int i=size-1; i>=this.sortColumnCountLimit; i--){
                sortInfoVector.remove(i);
                sortColList.remove(i);
            }
        }
    }

    public void addSortColumn(String columnName, String direction,
        String dataType) {
        sortColList.add(columnName);

        StringBuffer sortInfoBuffer = new StringBuffer();
        sortInfoBuffer.append("<xsl:sort ");
        if ("descending".equalsIgnoreCase(direction)) {
            sortInfoBuffer.append("order=\"descending\" ");
        }
        if ("number".equalsIgnoreCase(dataType)) {
            sortInfoBuffer.append("data-type=\"number\" ");
        }
        sortInfoBuffer.append("select=\"");
        sortInfoBuffer.append(columnName);
        sortInfoBuffer.append("\"/>");
        sortInfoVector.addElement(sortInfoBuffer.toString());
        // Because the new column was appended, it is the one trimmed once the list is already at
        // the limit; for example, with limit 2 and two columns present, the third is added and
        // then removed at i=2.
        if (0< this.sortColumnCountLimit){
            int size = sortColList.size();
            for ( int i=size-1; i>=this.sortColumnCountLimit; i--){
                sortInfoVector.remove(i);
                sortColList.remove(i);
            }
        }
    }
    public void removeSortColumn(String columnName) {
        int size = sortInfoVector.size();
        // Walks backwards so that removing element i does not shift the indexes still to be
        // visited, and removes the same index from sortColList to keep the lists aligned.
        for (int i = size - 1; i >= 0; i--) {
            String sortInfo = (String)sortInfoVector.elementAt(i);
            if (sortInfo.indexOf("select=\"" + columnName + "\"/>") > 0) {
                sortInfoVector.removeElementAt(i);
                sortColList.remove(i);
            }
        }
        sortColList.remove(columnName);
    }
    public void removeAllSortColumns() {
        sortInfoVector.removeAllElements();
        sortColList.clear();
    }

    public Reader getPaginationXSL() {
        try {
            StringWriter writer = new StringWriter(1024);
            writer.write("<?xml version=\"1.0\" ?>");
            writer.write(
                "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" ");
            writer.write("version=\"1.0\">");
            // Both parameters default to 1 and 10 unless the transformer supplies values, so a
            // page covers records start to end inclusive; for example, start 11 and end 20 give
            // the second page of ten.
            writer.write("<xsl:param name=\"start\" select=\"1\"/>");
            writer.write("<xsl:param name=\"end\" select=\"10\"/>");

            writer.write("<xsl:template match=\"/\">");
            writer.write("<xsl:apply-templates select=\"HWRECORDSET\"/>");
            writer.write("</xsl:template>");

            writer.write("<xsl:template match=\"HWRECORDSET\">");
            writer.write("<HWRECORDSET NAME=\"{@NAME}\" RECORD=\"{@RECORD}\">");
            writer.write("<xsl:apply-templates select=\"HWRECBODY\"/>");
            writer.write("</HWRECORDSET>");
            writer.write("</xsl:template>");

            writer.write("<xsl:template match=\"HWRECBODY\">");
            writer.write("<HWRECBODY>");

            writer.write("<xsl:apply-templates select=\"");
            writer.write(recordName);
            writer.write("\">");
            int size = sortInfoVector.size();
            // Emitting the sort elements in list order makes the first sort column the primary key
            // and each later one a tie-breaker.
            for (int i = 0; i < size; i++) {
                writer.write((String)sortInfoVector.elementAt(i));
            }
            writer.write("</xsl:apply-templates>");

            writer.write("</HWRECBODY>");
            writer.write("</xsl:template>");

            writer.write("<xsl:template match=\"");
            writer.write(recordName);
            writer.write("\">");
            // position() counts within the sorted node list from the apply-templates above, so the
            // page window is applied after sorting.
            writer.write("<xsl:if test=\"position() >= $start\">");
            writer.write("<xsl:if test=\"$end >= position()\">");

            writer.write("<xsl:copy-of select=\".\"/>");

            writer.write("</xsl:if>");
            writer.write("</xsl:if>");
            writer.write("</xsl:template>");

            writer.write("</xsl:stylesheet>");

            StringReader reader = new StringReader(writer.toString());
            writer.close();
            return reader;
        } catch (Exception e) {
            return null;
        }
    }

    public Reader getSearchXSL(HWFilter searchFilter) {
        return null;
    }

    public Reader getRecordCountXSL() {
        try {
            StringWriter writer = new StringWriter(512);
            writer.write("<?xml version=\"1.0\" ?>");
            writer.write(
                "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" ");
            writer.write("version=\"1.0\">");

            writer.write("<xsl:template match=\"/\">");
            writer.write(
                "<xsl:apply-templates select=\"HWRECORDSET/HWRECBODY\"/>");
            writer.write("</xsl:template>");

            writer.write("<xsl:template match=\"HWRECBODY\">");
            // Produces a single COUNT element holding the number of recordName children of
            // HWRECBODY.
            writer.write("<COUNT><xsl:value-of select=\"count(");
            writer.write(recordName);
            writer.write(")\"/></COUNT>");
            writer.write("</xsl:template>");

            writer.write("</xsl:stylesheet>");

            StringReader reader = new StringReader(writer.toString());
            writer.close();
            return reader;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * HttpSessionBindingListener -- called to add instance to session
     * @param e
     *  HttpSession Binding Event
     */
    public void valueBound(HttpSessionBindingEvent e) {}

    /**
     * HttpSessionBindingListener -- called necessary for cleanup
     * @param e
     *  HttpSession Binding Event
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        // Unbinding from the HTTP session releases the lists through dispose.
        dispose();
    }


    public void dispose() {
        recordName = null;
        sortInfoVector = null;
        sortColList = null;
    }
}

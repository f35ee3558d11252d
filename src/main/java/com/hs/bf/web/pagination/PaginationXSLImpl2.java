/*
 * Builds XSLT 1.0 stylesheets as text that copy one named recordset and sort its records. A caller
 * first sets the record name and the ordered sort columns, then asks for either a paging
 * stylesheet or a search stylesheet. Each sort column is kept twice, at the same index: as its
 * name and as a ready-made xsl:sort fragment. Both stylesheet builders write those fragments, in
 * list order, inside the apply-templates over the records. When the object is removed from an HTTP
 * session, its state is released.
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

import org.apache.log4j.Category;

class PaginationXSLImpl2 implements PaginationXSL, HttpSessionBindingListener
{
    static Category cat = Category.getInstance(PaginationXSLImpl2.class.getName());

	/**
	 * Name of the recordset the stylesheets act on; it becomes the default of their $name
	 * parameter.
	 */
	private String recordName = null;
    /**
     * Parallel to sortColList: entry i here is the xsl:sort fragment for column i there, so every
     * add, insert and remove changes both lists at the same index.
     */
    private Vector sortInfoVector = new Vector();
    private ArrayList sortColList = new ArrayList();
    /**
     * A value of zero or less, including the default -1, means the number of sort columns is not
     * capped.
     */
    private int sortColumnCountLimit = -1;

	public PaginationXSLImpl2 ()
	{
	}

	public void setRecordName(String name)
	{
		recordName = name;
	}

	public String getRecordName()
	{
		return recordName;
	}
	
	public int getSortColumnCount()
	{
		return sortColList.size();
	}

	public String getSortColumn(int index)
	{
		return (String)sortColList.get(index);
	}

	public boolean getSortColumnDescending(int index)
	{
		// The test is "> 0" and not ">= 0" because every fragment starts with "<xsl:sort ", so the
		// attribute can never sit at position 0. Both flag getters read the flag back from the
		// fragment text.
		String item = (String) sortInfoVector.elementAt(index);
		return (item.indexOf("order=\"descending") > 0);
	}
	public boolean getSortColumnNumeric(int index)
	{
        String item = (String) sortInfoVector.elementAt(index);
        return (item.indexOf("data-type=\"number") > 0 );
	}

    public void setSortColumnCountLimit(int limit)
    {
        sortColumnCountLimit = limit;
    }

    public int getSortColumnCountLimit()
    {
        return sortColumnCountLimit;
    }

    public void insertFirstSortColumn(String columnName, String orderType, String dataType)
    {
        // The new column becomes the primary sort key. An existing entry with the same name is not
        // removed, so one column can appear twice.
        sortColList.add(0, columnName);

        StringBuffer buf = new StringBuffer();
        buf.append("<xsl:sort ");
        if ("descending".equalsIgnoreCase(orderType))
            buf.append("order=\"descending\" ");
        if ("number".equalsIgnoreCase(dataType))
            buf.append("data-type=\"number\" ");
        appendSortSelect(buf, columnName, dataType);
        sortInfoVector.add(0, buf.toString());
        // Entries past the cap are cut from the end. For example, with a limit of 2 and columns
        // [b, c], inserting a gives [a, b, c], and index 2 (c) is then dropped.
        if (0 < sortColumnCountLimit)
        {
            int size = sortColList.size();
            for (int i = size - 1; i >= sortColumnCountLimit; i--)
            {
                sortInfoVector.remove(i);
                sortColList.remove(i);
            }
        }
    }

    public void addSortColumn(String columnName, String orderType, String dataType)
    {
		// Appends the column as the lowest-priority key. When the cap is already reached, the
		// column just added is the one cut off again. For example, with a limit of 2, adding a
		// third column leaves the list unchanged.
		sortColList.add(columnName);
        StringBuffer buf = new StringBuffer();
        buf.append("<xsl:sort ");
        if ("descending".equalsIgnoreCase(orderType))
            buf.append("order=\"descending\" ");
        if ("number".equalsIgnoreCase(dataType))
            buf.append("data-type=\"number\" ");
        appendSortSelect(buf, columnName, dataType);

        sortInfoVector.addElement(buf.toString());

        if (0 < sortColumnCountLimit)
        {
            int size = sortColList.size();
            for (int i = size - 1; i >= sortColumnCountLimit; i--)
            {
                sortInfoVector.remove(i);
                sortColList.remove(i);
            }
        }
    }

    /** the select of a sort column: its field's value, or a process variable's from rlvntdatalist */
    private void appendSortSelect(StringBuffer buf, String columnName, String dataType)
    {
        // A plain column name selects the @val of the bf:fld whose id matches. For a text sort,
        // translate() turns each space in that value into '!' before comparing.
        if( !columnName.startsWith("pv:") ) {
            // The name is made into an XPath literal and then XML-escaped, so that any quote or
            // '&' in it cannot end the select attribute early.
            String idLiteral = encodeXMLString(xpathLiteral(columnName));
            if ("number".equalsIgnoreCase(dataType))
                buf.append("select=\"bf:fld[@id=").append(idLiteral).append("]/@val" ).append("\" />\n");
            else
                buf.append("select=\"translate(bf:fld[@id=").append(idLiteral).append("]/@val, ' ','!')\" />\n");
        } else {
            // A "pv:" column drops the prefix and adds "=" to form a key. The sort value is the
            // text that follows that key inside the rlvntdatalist field's value, up to the next
            // delimiter.
            buf.append("select=\"substring-before(substring-after(bf:fld[@id='rlvntdatalist']/@val, ");
            buf.append(encodeXMLString(xpathLiteral(columnName.substring(3) + "="))).append("), '~\\_')\"/>\n");
        }
    }
	public void removeSortColumn(String columnName)
	{
        cat.debug("start");
		int size = sortInfoVector.size();
		// Removes every entry with this name, not just the first one. The loop walks backwards so
		// that removing an entry does not shift the indices still to be visited.
		for (int i = size - 1 ; i >= 0 ; i--)
		{
            if (columnName.equals(sortColList.get(i)))
            {
				sortInfoVector.removeElementAt(i);
				sortColList.remove(i);
            }
        }
        cat.debug("end");
	}
    public void removeAllSortColumns()
    {
        sortInfoVector.removeAllElements();
        sortColList.clear();
    }
        
	/**
	 * Paging stylesheet: the record list with the matching name is sorted, and only positions
	 * $start through $end are kept.
	 */
	public Reader getPaginationXSL()
	{
        cat.debug("start");
		try{
			StringWriter writer = new StringWriter(1024) ;
			writer.write("<?xml version=\"1.0\" ?>\n") ;
			writer.write("<xsl:stylesheet\n") ;
			writer.write("xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n");
			writer.write("xmlns:bf=\"http://www.handysoft.com/bizflow\"\n");
			writer.write("version=\"1.0\">\n");
			writer.write("<xsl:param name=\"name\" select=\"");
			// The caller's transformer can override $name; it defaults to recordName, which
			// becomes the literal 'null' when no name was set.
			writer.write(encodeXMLString(xpathLiteral(recordName)));
			writer.write("\"/>\n");
			// By default the window covers records 1 to 10. Both ends are inclusive, as the two
			// tests below show.
			writer.write("<xsl:param name=\"start\" select=\"1\"/>\n");
			writer.write("<xsl:param name=\"end\" select=\"10\"/>\n");
			writer.write("<xsl:template match=\"/\">\n");
			writer.write("<xsl:apply-templates select=\"bf:recordset\"/>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:recordset\">\n");
			writer.write("<bf:recordset name=\"{@name}\">\n");
			writer.write("<xsl:apply-templates select=\"bf:fields[@name=$name]\"/>\n");
			writer.write("<xsl:apply-templates select=\"bf:recs[@name=$name]\"/>\n");
			writer.write("</bf:recordset>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:fields\">\n");
			writer.write("<bf:fields name=\"{@name}\" count=\"{@count}\">\n");
			writer.write("<xsl:apply-templates/>\n");
			writer.write("</bf:fields>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:recs\">\n");
			writer.write("<bf:recs name=\"{@name}\" count=\"{@count}\">\n");
			writer.write("<xsl:apply-templates select=\"bf:rec\">\n");
			String token;
			int size = sortInfoVector.size();
			// Fragments are written in list order, so index 0 is the primary key and later ones
			// only break ties.
			for (int i = 0 ; i < size ; i++) {
				token = (String) sortInfoVector.elementAt(i);
				writer.write(token);
			}
			writer.write("</xsl:apply-templates>\n");
			writer.write("</bf:recs>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:rec\">\n");
			writer.write("<xsl:choose>\n");
			writer.write("<xsl:when test=\"../@name = $name\">\n");
			// position() here counts records in the sorted order, because these rules run under
			// the sorted apply-templates.
			writer.write("<xsl:if test=\"position() >= $start\">\n");
			writer.write("<xsl:if test=\"$end >= position()\">\n");
			writer.write("<bf:rec>\n");
			writer.write("<xsl:apply-templates/>\n");
			writer.write("</bf:rec>\n");
			writer.write("</xsl:if>\n");
			writer.write("</xsl:if>\n");
			writer.write("</xsl:when>\n");
			// Records whose parent list has another name are copied whole. The bf:recs and
			// bf:fields templates only reach lists whose name matches, though.
			writer.write("<xsl:otherwise>\n");
			writer.write("<bf:rec>\n");
			writer.write("<xsl:apply-templates/>\n");
			writer.write("</bf:rec>\n");
			writer.write("</xsl:otherwise>\n");
			writer.write("</xsl:choose>\n");
			writer.write("</xsl:template>\n");

			// Identity template at priority -1: it copies every node the more specific templates
			// do not handle.
			writer.write("<xsl:template match=\"@*|*|text()|processing-instruction()\" priority=\"-1\">\n");
			writer.write("<xsl:copy>\n");
			writer.write("<xsl:apply-templates select=\"@*|*|text()|processing-instruction()\"/>\n");
			writer.write("</xsl:copy>\n");
			writer.write("</xsl:template>\n");

			writer.write("</xsl:stylesheet>\n");
			StringReader reader = new StringReader(writer.toString()) ;
			writer.close() ;
			return reader ;
		} catch(Exception e) {
            // Any failure while building makes the method return null instead of a reader.
            cat.debug("end");
			return null ;
		}
	}

	/**
	 * Search stylesheet: the same sorted copy, except that records are kept only if every filter
	 * item matches, and there is no paging window. A null filter ends up in the catch block and
	 * returns null.
	 */
	public Reader getSearchXSL(HWFilter filter)
	{
        cat.debug("start");
		try{
			StringWriter writer = new StringWriter(1024) ;
			writer.write("<?xml version=\"1.0\" ?>\n") ;
			writer.write("<xsl:stylesheet\n") ;
			writer.write("xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n");
			writer.write("xmlns:bf=\"http://www.handysoft.com/bizflow\"\n");
			writer.write("version=\"1.0\">\n");
            writer.write("<xsl:param name=\"name\" select=\"");
			writer.write(encodeXMLString(xpathLiteral(recordName)));
			writer.write("\"/>\n");
			writer.write("<xsl:template match=\"/\">\n");
			writer.write("<xsl:apply-templates select=\"bf:recordset\"/>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:recordset\">\n");
			writer.write("<bf:recordset name=\"{@name}\">\n");
			writer.write("<xsl:apply-templates select=\"bf:fields[@name=$name]\"/>\n");
			writer.write("<xsl:apply-templates select=\"bf:recs[@name=$name]\"/>\n");
			writer.write("</bf:recordset>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:fields\">\n");
			writer.write("<bf:fields name=\"{@name}\" count=\"{@count}\">\n");
			writer.write("<xsl:apply-templates/>\n");
			writer.write("</bf:fields>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:recs\">\n");
			writer.write("<bf:recs name=\"{@name}\" count=\"{@count}\">\n");
			writer.write("<xsl:apply-templates select=\"bf:rec\">\n");

            cat.debug("will build sortInfos...");
			String token;
			int size = sortInfoVector.size();
            for (int i = 0 ; i < size ; i++) {
				token = (String) sortInfoVector.elementAt(i);
				writer.write(token);
			}

			writer.write("</xsl:apply-templates>\n");
			writer.write("</bf:recs>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"bf:rec\">\n");
			writer.write("<xsl:choose>\n");
			writer.write("<xsl:when test=\"../@name = $name\">\n");
			int i;
			int filterItemCount = filter.getFilterItemCount();

            cat.debug("will build filterInfo...");
            // Each filter item opens one more nested xsl:if, so a record must match all items. For
            // example, items (status, open) and (owner, x) give two tests, and a record is kept
            // only if its status field's @val = 'open' and its owner field's @val = 'x'. With zero
            // items, every record is kept.
            for(i=0;i<filterItemCount;i++)
			{
				writer.write("<xsl:if test=\"bf:fld[@id = ");
				writer.write(encodeXMLString(xpathLiteral(filter.getFilterItemName(i))));
				writer.write("]/@val ");
				writer.write("=");
				writer.write(" ");
				writer.write(encodeXMLString(xpathLiteral(filter.getFilterItemValue(i))));
				writer.write("\">\n");
			}

			writer.write("<bf:rec>\n");
			writer.write("<xsl:apply-templates/>\n");
			writer.write("</bf:rec>");

			// Closes exactly as many xsl:if elements as were opened above, so the output stays
			// well-formed.
			for(i=0;i<filterItemCount;i++)
			{
				writer.write("</xsl:if>\n");
			}
			writer.write("</xsl:when>\n");
			writer.write("<xsl:otherwise>\n");
			writer.write("<bf:rec>\n");
			writer.write("<xsl:apply-templates/>\n");
			writer.write("</bf:rec>\n");
			writer.write("</xsl:otherwise>\n");
			writer.write("</xsl:choose>\n");
			writer.write("</xsl:template>\n");
			writer.write("<xsl:template match=\"@*|*|text()|processing-instruction()\" priority=\"-1\">\n");
			writer.write("<xsl:copy>\n");
			writer.write("<xsl:apply-templates select=\"@*|*|text()|processing-instruction()\"/>\n");
			writer.write("</xsl:copy>\n");
			writer.write("</xsl:template>\n");

			writer.write("</xsl:stylesheet>\n");
			StringReader reader = new StringReader(writer.toString()) ;
			writer.close() ;
			return( reader );
		} catch(Exception ex) {
			ex.printStackTrace();
            cat.debug("end");
			return null ;
		}

	}

    public Reader getRecordCountXSL()
    {
        return null;
    }
    

	private static String xpathLiteral(String value)
	{
		// Turns a string into an XPath string literal. abc gives 'abc', it's gives "it's", and
		// a'b"c, which holds both quote kinds, gives concat('a', "'", 'b"c'). Null becomes the
		// literal 'null'.
		String s = String.valueOf(value);
		if (s.indexOf('\'') < 0)
			return "'" + s + "'";
		if (s.indexOf('"') < 0)
			return "\"" + s + "\"";
		StringBuffer sb = new StringBuffer("concat(");
		int start = 0;
		int idx;
		while ((idx = s.indexOf('\'', start)) >= 0)
		{
			sb.append('\'').append(s.substring(start, idx)).append("', \"'\", ");
			start = idx + 1;
		}
		sb.append('\'').append(s.substring(start)).append("')");
		return sb.toString();
	}

	private static String encodeXMLString(String in_strData)
	{
		// Escapes &, <, > and the double quote so that the text can sit inside a double-quoted
		// attribute. The apostrophe is left alone, since these attributes are always
		// double-quoted.
		StringBuffer SB_strData = new StringBuffer(in_strData.length());
		
		int intSize = in_strData.length();

		for(int i=0;i< intSize;i++)
		{
			char Tempchar = in_strData.charAt(i);
			switch(Tempchar)
			{
				case '&' :
					SB_strData.append("&amp;");
					break;
				case '<' :
					SB_strData.append("&lt;");
					break;
				case '>' :
					SB_strData.append("&gt;");
					break;
				case '"' :
					SB_strData.append("&quot;");
					break;
				default :
					SB_strData.append(Tempchar);
					break;
			}

		}
		return SB_strData.toString();

	}

    public void valueBound(HttpSessionBindingEvent event)
    {
    }
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        // Once the object leaves the session, dispose() drops its references.
        dispose();
    }
    public void dispose()
    {
        // Nulls the lists, so after this call the sort-column methods and both stylesheet builders
        // no longer work on this instance.
        recordName = null;
        sortInfoVector = null;
        sortColList = null;
    }
}

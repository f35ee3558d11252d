package com.hs.bf.web.pagination;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.algorithm.sorttable.DoubleComparator;
import com.hs.frmwk.algorithm.sorttable.SortTable;
import com.hs.frmwk.algorithm.sorttable.SortTableRow;
import com.hs.frmwk.algorithm.sorttable.StringComparator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Extracts one page of rows from an XMLResultSet as XML, sorted by the
 * configured sort columns when any are set.
 */

public class PageExtractorImpl
    implements PageExtractor, HttpSessionBindingListener {
    /**
     * Shared by all instances; used only for debug output.
     */
    static Logger logger = Logger.getLogger(PageExtractorImpl.class);
    /**
     * Ends each name, type and direction in getSortInfo(), so changing it changes every key
     * compared against sortInfo.
     */
    private static final char SEPARATOR = '|';

    // Pagination / sorting related variables
    private transient XMLResultSet resultSet = null;
    private String name = null; //root element
    private String recordName = null; // element for Sorting
    /**
     * Kept equal to the size of columnNames, directions and dataTypes. The three lists are
     * parallel: index i of each describes the same sort column.
     */
    private int columnCount = 0;
    private ArrayList columnNames = new ArrayList();
    private ArrayList directions = new ArrayList();
    private ArrayList dataTypes = new ArrayList();
    /**
     * The getSortInfo() key that the cached table was last built with.
     */
    private String sortInfo = null;
    /**
     * Sorted copy of the sort keys plus original row indexes, reused across page requests until
     * the result set or the sort columns change.
     */
    private SortTable table = null;
    /**
     * 1-based: row 1 is index 0 of the result set or of the sorted table.
     */
    private int startRow = 0;
    private int rowLength = 0;
    /**
     * Zero or negative, as the default -1 is, means no limit on the number of sort columns.
     */
    private int sortColumnCountLimit = -1;

    public PageExtractorImpl() {}

    /**
     * Set the name of the root XML element
     * @param name
     *  root XML element name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the root XML element name
     * @return
     *  String name
     *      the root XML element name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the XML element to base pagination on
     * @param recordName
     *  XML element
     */
    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    /**
     * Get the XML element to pagination on
     * @return
     *  String recordName
     *      recordset name
     */
    public String getRecordName() {
        return this.recordName;
    }

    /**
     * Set the starting position
     * @param startRow
     *  beginning position
     */
    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    /**
     * Get the starting position
     * @return
     *  starting position
     */
    public int getStartRow() {
        return this.startRow;
    }

    /**
     * Set the length of the dataset
     * @param rowLength
     *  number of rows to extract
     */
    public void setRowLength(int rowLength) {
        this.rowLength = rowLength;
    }

    /**
     * Get the length of the dataset
     * @return
     *  length of dataset
     */
    public int getRowLength() {
        return this.rowLength;
    }

    /**
     * Set the XMLResultSet
     * @param resultSet
     *  new update XMLResultSet
     */
    public void setXMLResultSet(XMLResultSet resultSet) {
        this.resultSet = resultSet;
        // The sort key alone would not change with a new result set, so the cached table must be
        // dropped to force a rebuild.
        this.table = null;
    }

    /**
     * Get the XMLResultSet
     * @return
     *  XMLResultSet
     */
    public XMLResultSet getXMLResultSet() {
        return this.resultSet;
    }

    /**
     * Set the sortColumnCountLimit
     * @param sortColumnCountLimit
     */
    public void setSortColumnCountLimit(int sortColumnCountLimit) {
        this.sortColumnCountLimit=sortColumnCountLimit;
    }
    /**
     * Get the sortColumnCountLimit
     * @return sortColumnCountLimit
     */
    public int getSortColumnCountLimit() {
        return this.sortColumnCountLimit;
    }
    /**
     * Insert a sort column to the beginning of the list
     * @param columnName
     *  sort column name
     * @param direction
     *  ascending or descending
     * @param dataType
     *  "string" or "number"
     */
    public void insertFirstSortColumn(String columnName, String direction,
        String dataType) {
        // An existing column is moved to the front with its new type and direction, so a name
        // never appears twice.
        int index=columnNames.indexOf(columnName);
        if ( -1 == index){
            columnNames.add(0, columnName);
            dataTypes.add(0, dataType);
            directions.add(0, direction);
            columnCount++;
        }else{
            columnNames.remove(index);
            dataTypes.remove(index);
            directions.remove(index);
            columnNames.add(0, columnName);
            dataTypes.add(0, dataType);
            directions.add(0, direction);
        }

        // Trims from the end, so the last columns in the list are dropped. Example: limit 2 and
        // [a, b]; inserting c gives [c, a, b], then b is removed.
        if (0< this.sortColumnCountLimit){
            for ( int i= columnCount-1; i>=this.sortColumnCountLimit; i--){
                    columnCount--;
                    columnNames.remove(i);
                    dataTypes.remove(i);
                    directions.remove(i);
            }
        }
    }


    /**
     * Add a sort column
     * @param columnName
     *  sort column name
     * @param direction
     *  ascending or descending
     * @param dataType
     *  "string" or "number"
     */
    public void addSortColumn(String columnName, String direction,
        String dataType) {
        // An existing column keeps its position; only its type and direction are replaced.
        int index=columnNames.indexOf(columnName);
        if ( -1 == index){
            columnNames.add(columnName);
            dataTypes.add(dataType);
            directions.add(direction);
            columnCount++;
        }else{
            columnNames.set(index, columnName);
            dataTypes.set(index, dataType);
            directions.set(index, direction);
        }
        // A column appended past the limit is removed at once. Example: limit 2 and [a, b]; adding
        // c leaves [a, b].
        if (0< this.sortColumnCountLimit){
            for ( int i= columnCount-1; i>=this.sortColumnCountLimit; i--){
                    columnCount--;
                    columnNames.remove(i);
                    dataTypes.remove(i);
                    directions.remove(i);
            }
        }

    }

    /**
     * Remove a sort column
     * @param columnName
     *  sort column name
     */
    public void removeSortColumn(String columnName) {
        // A name that is not a sort column is ignored.
        int index=columnNames.indexOf(columnName);
        if ( -1 != index){
            columnNames.remove(index);
            dataTypes.remove(index);
            directions.remove(index);
            columnCount--;
        }
    }

    /**
     * remove all sort columns
     */
    public void removeAllSortColumns() {
        directions.clear();
        dataTypes.clear();
        columnNames.clear();
        // The cached table stays; with no columns extract() writes rows unsorted.
        columnCount=0;
    }

    /**
     * Extract a portion of the resultSet and sort according to pagination
     * parameters
     * @return
     *  InputStream pageXMLByteStream
     *      an UTF-8 byte input stream of pagination XML
     */
    public InputStream extract() {
        // Stays null if anything below throws, so callers can receive null.
        ByteArrayInputStream pageXMLByteStream = null;
        try {
            ByteArrayOutputStream pageXMLStream=new ByteArrayOutputStream(2048);
            OutputStreamWriter pageXMLWriter=new OutputStreamWriter(
                pageXMLStream, "UTF-8");
            // No sort columns: rows are written in result set order.
            if (0 != columnCount) {
                if (logger.isDebugEnabled()) {
                    logger.debug("will call sortAndExtractPart...");
                }
                sortAndExtractPart(pageXMLWriter);
            }
            else {
                if (logger.isDebugEnabled()) {
                    logger.debug("will call extractPart...");
                }
                extractPart(pageXMLWriter);
            }
            // Flush first, or characters still buffered in the writer would be missing from the
            // byte array.
            pageXMLWriter.flush();
            byte[] pageXMLBytes=pageXMLStream.toByteArray();
            pageXMLWriter.close();
            pageXMLStream.close();
            pageXMLByteStream=new ByteArrayInputStream(pageXMLBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageXMLByteStream;
    }

    /**
     * Sorts a portion of the resultSet
     * @param writer
     *  Writer of pagination XML
     */
    private void sortAndExtractPart(Writer writer) {
        int rowCount=resultSet.getRowCount();
        String newSortInfo=getSortInfo();
        // The sort runs only when there is no cached table or the sort columns differ from those
        // it was built with.
        if (null == table || !newSortInfo.equals(sortInfo)) {
            sortInfo=newSortInfo;
            // One column per sort key plus a last column holding the original row index, which
            // maps each sorted row back to the result set.
            table=new SortTable(columnCount+1);
            String[] fieldNames=new String[columnCount];
            boolean[] isNumbers=new boolean[columnCount];
            boolean[] isAscendings=new boolean[columnCount];
            if (logger.isDebugEnabled()) {
                logger.debug("rowCount: " + rowCount);
                logger.debug("columnCount: " + columnCount);
            }
            for (int i=0;i != columnCount;i++) {
                fieldNames[i]=(String)columnNames.get(i);
                // Any type other than exactly "number" compares as a string.
                isNumbers[i]="number".equals(dataTypes.get(i));
                // Any direction other than exactly "descending" sorts ascending.
                isAscendings[i]=!"descending".equals(directions.get(i));
                if (logger.isDebugEnabled()) {
                    logger.debug("fieldNames[" + i + "]: " + fieldNames[i]);
                    logger.debug("isNumbers[" + i + "]: " + isNumbers[i]);
                    logger.debug("directions[" + i + "]: " +
                        directions.get(i));
                    logger.debug("isAscendings[" + i + "]: " +
                        isAscendings[i]);
                }
                if (isNumbers[i])
                    table.setColumnComparator(i, new DoubleComparator(
                        isAscendings[i]));
                else
                    table.setColumnComparator(i, new StringComparator(
                        isAscendings[i], true));
            }
            for (int i=0;i != rowCount;++i) {
                Object[] row=new Object[columnCount + 1];
                for (int j=0;j != columnCount;j++) {
                    if (isNumbers[j]) {
                        Double value=null;
                        // Missing or unparsable numbers (Double.valueOf throws on null or bad
                        // text) sort as 0.
                        try {
                            value=Double.valueOf(resultSet.getFieldValueAt(i,
                                fieldNames[j]));
                        }catch (Exception e) {
                            value=new Double(0);
                        }
                        row[j]=value;
                    }
                    else {
                        String value=resultSet.getFieldValueAt(i,
                            fieldNames[j]);
                        row[j]=value;
                    }
                }
                row[columnCount]=new Integer(i);
                table.addRow(row);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("tablee:\n" + table.toString());
            }

            // Keys are passed in list order, so position in the column list sets their order in
            // the sort.
            int[] columnIndexes=new int[columnCount];
            for (int i=0;i != columnCount;i++)
                columnIndexes[i]=i;
            table.sort(columnIndexes);
            if (logger.isDebugEnabled()) {
                logger.debug("table:\n" + table.toString());
            }
        }
        // Write failures on the header are ignored.
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.write("<HWRECORDSET NAME=\"");
            // Name and record name are written as-is, not escaped.
            writer.write(name);
            writer.write("\" RECORD=\"");
            writer.write(recordName);
            writer.write("\">");

            writer.write("<HWRECBODY>");
        } catch (Exception e) {}

        // Example: 25 rows, startRow 21, rowLength 10: the iterator starts at sorted index 20 and
        // runs out after five rows.
        if (rowCount >= startRow) {
            int cnt = 0;
            for (ListIterator rowIterator=table.rowIterator(startRow - 1);
                rowIterator.hasNext();
                ) {
                cnt++;
                // Counted before next(), so at most rowLength rows are written.
                if ( cnt > rowLength || cnt > rowCount) break;
                SortTableRow row=(SortTableRow)rowIterator.next();
                // Rows are read back from the result set by original index, so every field is
                // written, not just the sort keys.
                int rowIndex=((Integer)row.getColumn(columnCount)).intValue();
                generateRow(writer, rowIndex);
            }
        }
        try {
            writer.write("</HWRECBODY>");
            writer.write("</HWRECORDSET>");
        } catch (Exception e) {}
    }

    /**
     * Extracts a portion of the resultSet based on rowLength
     * and startRow
     * @param writer
     *  Writer of pagination XML
     */
    private void extractPart(Writer writer) {
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.write("<HWRECORDSET NAME=\"");
            writer.write(name);
            writer.write("\" RECORD=\"");
            writer.write(recordName);
            writer.write("\">");

            writer.write("<HWRECBODY>");
            // Example: startRow 21, rowLength 10, 25 rows gives endRow 25, so indexes 20 to 24.
            // Any exception stops the rest, including the closing tags.
            int endRow=Math.min(startRow - 1 + rowLength,
                resultSet.getRowCount());
            for (int i=startRow - 1;i < endRow;i++) {
                generateRow(writer, i);
            }
            writer.write("</HWRECBODY>");
            writer.write("</HWRECORDSET>");
        } catch (Exception e) {}
    }

    /**
     * Generate a single row of pagination XML
     * @param writer
     *  Writer of pagination XML
     * @param row
     *  row of interest
     */
    private void generateRow(Writer writer, int row) {
        try {
            writer.write('<');
            writer.write(recordName);
            writer.write('>');

            int fieldCount=resultSet.getFieldCount();
            for (int i=0;i != fieldCount;i++) {
                String fieldName=resultSet.getFieldName(i);
                String fieldValue=resultSet.getFieldValueAt(row, i);
                writer.write('<');
                writer.write(fieldName);
                // Null and empty values become an empty element such as <NAME/>.
                if ((null == fieldValue) || ("".equals(fieldValue))) {
                    writer.write('/');
                    writer.write('>');
                }
                else {
                    writer.write('>');
                    // Only the value is escaped; the field name is written as the element name
                    // unchanged.
                    writer.write(encodeXMLString(fieldValue));
                    writer.write('<');
                    writer.write('/');
                    writer.write(fieldName);
                    writer.write('>');
                }
            }
            writer.write('<');
            writer.write('/');
            writer.write(recordName);
            writer.write('>');
            // Flushed after each row.
            writer.flush();
        } catch (Exception e) {}
    }

    /**
     * encode based on XML specs.  Field values are treated as
     * element text since attribute value is no in use
     * @param source
     *  String input to be converted
     * @return
     *  String converted text
     */
    private static String encodeXMLString(String source) {
        // Escapes only <, > and &; quotes are left as-is because values go into element text,
        // never attributes. Callers must not pass null.
        StringBuffer sb=new StringBuffer(source.length());

        int len=source.length();
        for (int i=0;i < len;i++) {
            char ch=source.charAt(i);
            switch (ch) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            default:
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Set sort information for this sortAgent.  Should always use
     * setXXXXColumn() methods to manipulate sort columns.
     * @param sortInfo
     *  sort information encoded.
     */
    public void setSortInfo(String sortInfo) {
        // Changes only the cached key, not the sort columns; a value different from getSortInfo()
        // makes the next sorted extract rebuild the table.
        this.sortInfo=sortInfo;
    }

    /**
     * Return sort information encoded.  Use getSortColumnXXXXX() method
     * to get individual columns
     * @return
     *  String sortInfo
     *      sort information
     */
    public String getSortInfo() {
        // Example: column AMOUNT, "number", "descending" gives "AMOUNT|number|descending|". Empty
        // when there are no sort columns.
        StringBuffer sb=new StringBuffer();
        for (int i=0;i != columnCount;i++) {
            sb.append(columnNames.get(i).toString());
            sb.append(SEPARATOR);
            sb.append(dataTypes.get(i).toString());
            sb.append(SEPARATOR);
            sb.append(directions.get(i).toString());
            sb.append(SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Return number of sorting columns
     * @return
     *  number of sort columns
     */
    public int getSortColumnCount() {
        return columnCount;
    }

    /**
     * Return sort column name for the specified position
     * @param index
     *  position in sort vector
     * @return
     *  sort column name
     */
    public String getSortColumn(int index) {
        return (String)columnNames.get(index);
    }

    /**
     * Return true if sort direction is descending
     * at the specified position
     * @param index
     *  position in sort vector
     * @return
     *  true or false
     */
    public boolean getSortColumnDescending(int index) {
        // Case-sensitive match, the same test sortAndExtractPart uses.
        return "descending".equals(directions.get(index));
    }

    /**
     * Returns whether or not sort vector is of type numeric at
     * specified position
     * @param index
     *  position in sort vector
     * @return
     *  true for numeric
     *  false for string
     */
    public boolean getSortColumnNumeric(int index) {
        return "number".equals(dataTypes.get(index));
    }

    /**
     * HttpSessionBindingListener -- called when bound to a session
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
        dispose();
    }

    /**
     * used to destroy this object.
     */
    public void dispose() {
        // After dispose() the lists are null, so any further sort-column call throws
        // NullPointerException.
        resultSet=null;
        name=null;
        recordName=null;
        columnNames=null;
        directions=null;
        dataTypes=null;
        sortInfo=null;
        table=null;
    }
}

/*
 * Sorts the rows of a parsed XML result set in memory by an ordered list of columns, and exposes
 * the result as an array of original row indices. The sort columns are held in three parallel
 * lists of name, data type and direction. sortList() builds a SortTable in which each row holds
 * one value per sort column plus the original row index. It then sorts that table and reads the
 * indices back into sortedIndex. A signature string of the current columns is compared on each
 * call, so the sort is redone only when the columns change or a new result set is set.
 */
package com.hs.bf.web.pagination;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.algorithm.sorttable.SortTableRow;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class RSGridModel implements HttpSessionBindingListener, Serializable
{
    /**
     * Written after every field in the signature built by getSortInfo().
     */
    private static final String SEPARATOR = "~|_";
    /**
     * Lookup field set on each result set this class parses itself.
     */
    private static final String eID = "ID";
    /**
     * The result set and the sort table are not serialized with the model.
     */
    private transient com.hs.bf.web.xmlrs.XMLResultSet xrs = null;
    /**
     * These three lists always have the same length, and index i in each describes the same sort
     * column.
     */
    private java.util.ArrayList columnNames = new java.util.ArrayList();
    private java.util.ArrayList directions = new java.util.ArrayList();
    private java.util.ArrayList dataTypes = new java.util.ArrayList();
    /**
     * Signature of the columns used for the last sort. An empty string means no sort has been done
     * since the last reset.
     */
    private String sortInfo = "";
    private transient com.hs.frmwk.algorithm.sorttable.SortTable table = null;
    /**
     * Entry k holds the original row number of the row at sorted position k. It stays null until
     * the first sort runs.
     */
    private int[] sortedIndex = null;

    public RSGridModel()
    {
    }

    public RSGridModel(java.io.InputStream is) throws Exception
    {
        xrs = new com.hs.bf.web.xmlrs.XMLResultSetImpl();
        xrs.setLookupField(eID);
        xrs.parse(is);
    }

    public RSGridModel(XMLResultSet xrs)
    {
        this.xrs = xrs;
    }

    public void setXRS(com.hs.bf.web.xmlrs.XMLResultSet xrs)
    {
        this.xrs = xrs;
        // Clearing the signature makes the next sortList() sort again, even with unchanged
        // columns.
        sortInfo = "";
    }

    public void setXRS(java.io.InputStream is) throws Exception
    {
        xrs = new com.hs.bf.web.xmlrs.XMLResultSetImpl();
        xrs.setLookupField(eID);
        xrs.parse(is);
        sortInfo = "";
    }

    public com.hs.bf.web.xmlrs.XMLResultSet getXRS()
    {
        return xrs;
    }

    public void addSortColumn(String name, String dataType, String direction)
    {
        // A name already in the list is ignored, so the existing type and direction are kept. The
        // argument order here is (name, dataType, direction).
        if (-1 == columnNames.indexOf(name))
        {
            columnNames.add(name);
            dataTypes.add(dataType);
            directions.add(direction);
        }
    }

    public void removeSortColumn(String name)
    {
        int index = columnNames.indexOf(name);
        if (-1 != index)
        {
            columnNames.remove(index);
            dataTypes.remove(index);
            directions.remove(index);
        }
    }

    public void removeAllSortColumns()
    {
        columnNames.clear();
        dataTypes.clear();
        directions.clear();
        sortInfo = "";
    }

    public void setFirstSortColumn(String name, String dataType, String direction)
    {
        int index = columnNames.indexOf(name);
        // An existing column is moved to the front with its new type and direction, for example
        // [a, b, c] with b gives [b, a, c]. A new column replaces the last one when the list is
        // not empty, so the count stays the same: [a, b, c] with d gives [d, a, b].
        if (-1 != index)
        {
            columnNames.remove(index);
            dataTypes.remove(index);
            directions.remove(index);
            columnNames.add(0, name);
            dataTypes.add(0, dataType);
            directions.add(0, direction);
        }
        else
        {
            if (!columnNames.isEmpty())
            {
                index = columnNames.size() - 1;
                columnNames.remove(index);
                dataTypes.remove(index);
                directions.remove(index);
            }
            columnNames.add(0, name);
            dataTypes.add(0, dataType);
            directions.add(0, direction);
        }
    }

    public String getFirstSortColumnName()
    {
        // ArrayList.get(0) throws IndexOutOfBoundsException when no sort column is set.
        return (columnNames.get(0)).toString();
    }

    public String getFirstSortColumnDirection()
    {
        return (directions.get(0)).toString();
    }

    private String getSortInfo()
    {
        // For a single column amount/number/descending, this gives
        // "amount~|_number~|_descending~|_". With no columns it gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i != columnNames.size(); i++)
        {
            sb.append((columnNames.get(i)).toString());
            sb.append(SEPARATOR);
            sb.append((dataTypes.get(i)).toString());
            sb.append(SEPARATOR);
            sb.append((directions.get(i)).toString());
            sb.append(SEPARATOR);
        }
        return sb.toString();
    }

    public void sortList()
    {
        int rowCount = xrs.getRowCount();
        int columnCount = columnNames.size();
        String newSortInfo = getSortInfo();
        // With no columns the signature is "", which equals a cleared sortInfo, so no sort runs
        // and sortedIndex keeps its earlier value.
        if (!newSortInfo.equals(sortInfo))
        {
            sortInfo = newSortInfo;
            table = new com.hs.frmwk.algorithm.sorttable.SortTable(columnCount + 1);
            String[] fieldNames = new String[columnCount];
            boolean[] isNumbers = new boolean[columnCount];
            boolean[] isAscendings = new boolean[columnCount];
            for (int i = 0; i != columnCount; i++)
            {
                fieldNames[i] = (String) columnNames.get(i);
                // Only the exact values "number" and "descending" are recognized. Any other type
                // sorts as text, and any other direction sorts ascending.
                isNumbers[i] = ("number".equals(dataTypes.get(i)));
                isAscendings[i] = (!("descending".equals(directions.get(i))));
                if (isNumbers[i])
                {
                    table.setColumnComparator(i, new com.hs.frmwk.algorithm.sorttable.DoubleComparator(isAscendings[i]));
                }
                else
                {
                    table.setColumnComparator(i, new com.hs.frmwk.algorithm.sorttable.StringComparator(isAscendings[i], true));
                }
            }
            for (int i = 0; i != rowCount; i++)
            {
                Object[] row = new Object[columnCount + 1];
                for (int j = 0; j != columnCount; j++)
                {
                    if (isNumbers[j])
                    {
                        Double value = null;
                        try
                        {
                            // For numbers, the field value is tried first, then the extra info,
                            // and 0.0 is used when both fail to parse. For text, the extra info is
                            // used only when reading the field throws.
                            value = Double.valueOf(xrs.getFieldValueAt(i, fieldNames[j]));
                        }
                        catch (Exception e)
                        {
                            //fall back to the extra info value
                            try{
                                value = Double.valueOf((String)xrs.getExtraInfoAt(i, fieldNames[j]));
                            }
                            catch(Exception ee){
                            value = new Double(0.0);
                            }
                        }
                        row[j] = value;
                    }
                    else
                    {
                        String value = "";
                        try
                        {
                            value = xrs.getFieldValueAt(i, fieldNames[j]);
                        }
                        catch (Exception e)
                        {
                            //fall back to the extra info value
                            value = (String)xrs.getExtraInfoAt(i, fieldNames[j]);
                        }
                        row[j] = value;
                    }
                }
                // The extra last column carries the original row number through the sort, so the
                // sorted order can be mapped back.
                row[columnCount] = new Integer(i);
                table.addRow(row);
            }
            int[] columnIndexes = new int[columnCount];
            for (int i = 0; i != columnCount; i++)
            {
                columnIndexes[i] = i;
            }
            // The keys are passed as 0..n-1, so the first column in the list is the primary key.
            table.sort(columnIndexes);
            sortedIndex = new int[rowCount];
            SortTableRow row;
            java.util.ListIterator rowIterator = table.rowIterator(0);
            for(int i = 0; i < rowCount; i++)
            {
                // Positions the iterator cannot fill are set to row 0.
                if( rowIterator.hasNext() )
                {
                    row = (SortTableRow)rowIterator.next();
                    sortedIndex[i] = ((Integer)row.getColumn(columnCount)).intValue();
                }
                else
                {
                    sortedIndex[i] = 0;
                }
            }
        }
    }

    public int[] getSortedIndex()
    {
        return sortedIndex;
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
        this.dispose();
    }

    public void dispose()
    {
        // Nulls the lists and the result set, so this instance cannot sort again after being
        // unbound from the session.
        xrs = null;
        columnNames = null;
        directions = null;
        dataTypes = null;
        sortInfo = null;
        table = null;
    }
}

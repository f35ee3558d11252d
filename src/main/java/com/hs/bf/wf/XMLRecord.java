/*
 * Presents one row of an XMLResultSet, picked by rowIndex, as an editable record. Each
 * setFieldValue overload turns its value into a string and holds it in an edit buffer. Reads check
 * that buffer first and then fall back to the result set. update() writes the buffered values into
 * the result set and cancel() throws them away. The typed getters parse the stored strings and
 * return 0 or null when parsing fails. Dirty flags are read and set directly on the result set,
 * and removing the record from an HTTP session clears its references.
 */
package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Category;

/**
 * This class represents one row of an <code>XMLResultSet</code>.
 * <p/>
 * It also provide methods such as <code>get()</code>, <code>set()</code>, ...
 * to modify the row; edits are buffered until <code>update()</code> writes them back.
 * <p/>
 *
 */
public class XMLRecord implements Serializable, HttpSessionBindingListener {

    static Category cat = Category.getInstance(XMLRecord.class.getName());

    /**
     * Every read, write, delete and dirty-flag call goes to this result set at rowIndex; it is
     * null after dispose().
     */
    protected XMLResultSet xrsSource = null;

    /**
     * Starts at -1 until the constructor or setRowIndex() gives it a row of xrsSource; it is
     * passed to xrsSource unchecked.
     */
    protected int rowIndex = -1;

    /**
     * Copied once in the three-argument constructor; setXMLResultSet() does not refresh it, and
     * the no-arg constructor leaves it null.
     */
    protected String[] fieldNames = null;

    /**
     * True when tempFields may hold unsaved edits; getFieldValue() looks at the buffer only while
     * this is set.
     */
    protected boolean editMode = false;

    /**
     * Edits keyed by field name; a Hashtable rejects null values, so setting a null String throws
     * NullPointerException.
     */
    protected Hashtable tempFields = null;

    /**
     * Set by either delete() method and never reset.
     */
    protected boolean deleted = false;

    /**
     * Blocks setFieldValue, update and delete, but not the dirty-flag setters or
     * setExtraFieldValue.
     */
    protected boolean readOnly = false;

    /**
     * Kept apart from the result set: update() never writes these values back and cancel() does
     * not clear them.
     */
    protected Hashtable extraFields = null;

    public XMLRecord() {
    }

    /**
     * xrsSource must be non-null, because its field names are read at once.
     */
    public XMLRecord(XMLResultSet xrsSource, int rowIndex, boolean readOnly) {
        this.xrsSource = xrsSource;
        this.fieldNames = this.xrsSource.getFieldNames();
        this.rowIndex = rowIndex;
        this.readOnly = readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setXMLResultSet(XMLResultSet xrsSource) {
        this.xrsSource = xrsSource;
    }

    public XMLResultSet getXMLResultSet() {
        return this.xrsSource;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * @return the field names taken from the XMLResultSet when this record was created.
     */
    public String[] getFieldNames() {
        return this.fieldNames;
    }

    public void setFieldValue(String fieldName, String fieldValue) {
        // A read-only record drops the edit silently and leaves editMode unchanged.
        if (this.readOnly) return;
        if (null == tempFields) tempFields = new Hashtable();
        tempFields.put(fieldName, fieldValue);
        editMode = true;
    }

    public void setFieldValue(String fieldName, char fieldValue) {
        setFieldValue(fieldName, new Character(fieldValue).toString());
    }

    public void setFieldValue(String fieldName, int fieldValue) {
        setFieldValue(fieldName, Integer.toString(fieldValue));
    }

    public void setFieldValue(String fieldName, long fieldValue) {
        setFieldValue(fieldName, Long.toString(fieldValue));
    }

    public void setFieldValue(String fieldName, double fieldValue) {
        setFieldValue(fieldName, Double.toString(fieldValue));
    }

    /**
     * DateUtil formats the date in GMT and returns "" on failure, for example with a null date, so
     * a failed conversion stores an empty string instead of skipping the field.
     */
    public void setFieldValue(String fieldName, Date fieldValue) {
        try {
            setFieldValue(fieldName, DateUtil.getGMTDateStringFromLocalDate(fieldValue));
        } catch (Exception e) {
        }
    }

    /**
     * The time zone id is added after the string and the result is parsed with a zone-aware
     * pattern; if parsing fails, "" is stored.
     */
    public void setFieldValue(String fieldName, String fieldValue, String timeZoneId) {
        try {
            setFieldValue(fieldName, DateUtil.getGMTDateStringFromLocalDateString(fieldValue, timeZoneId));
        } catch (Exception e) {
        }
    }

    /**
     * A buffered value takes priority over the stored one; fields that were not edited still come
     * from the result set.
     */
    public String getFieldValue(String fieldName) {
        String fieldValue = null;
        if (editMode) {
            if (null != tempFields) fieldValue = (String) tempFields.get(fieldName);
            if (null == fieldValue) fieldValue = xrsSource.getFieldValueAt(rowIndex, fieldName);
        } else {
            fieldValue = xrsSource.getFieldValueAt(rowIndex, fieldName);
        }
        return fieldValue;
    }

    /**
     * A null or empty value makes charAt throw; the exception is caught, so the result is char 0.
     */
    public char getCharFieldValue(String fieldName) {
        char fieldValue = (char) 0;
        try {
            fieldValue = getFieldValue(fieldName).charAt(0);
        } catch (Exception e) {
        }
        return fieldValue;
    }

    /**
     * Any parse failure, such as null, "" or "12.5", returns 0, which looks the same as a stored
     * "0".
     */
    public int getIntFieldValue(String fieldName) {
        int fieldValue = 0;
        try {
            fieldValue = Integer.parseInt(getFieldValue(fieldName));
        } catch (Exception e) {
        }
        return fieldValue;
    }

    public long getLongFieldValue(String fieldName) {
        long fieldValue = 0;
        try {
            fieldValue = Long.parseLong(getFieldValue(fieldName));
        } catch (Exception e) {
        }
        return fieldValue;
    }

    public double getDoubleFieldValue(String fieldName) {
        double fieldValue = 0;
        try {
            fieldValue = Double.parseDouble(getFieldValue(fieldName));
        } catch (Exception e) {
        }
        return fieldValue;
    }

    /**
     * Returns null when the stored string does not match the GMT pattern.
     */
    public Date getDateFieldValue(String fieldName) {
        Date dt = null;
        try {
            dt = DateUtil.getLocalDateFromGMTDateString(getFieldValue(fieldName));
        } catch (Exception e) {
        }
        return dt;
    }

    /**
     * stores a value kept beside the result set's fields.
     */
    public void setExtraFieldValue(String extraFieldName, String extraFieldValue) {
        if (null == extraFields) extraFields = new Hashtable();
        extraFields.put(extraFieldName, extraFieldValue);
    }

    public String getExtraFieldValue(String extraFieldName) {
        String value = null;
        if (null != extraFields) value = (String) extraFields.get(extraFieldName);
        return value;
    }

    /**
     * Only the buffer is dropped; the result set was never changed by setFieldValue, so nothing
     * needs undoing there.
     */
    public void cancel() {
        if (null != tempFields) tempFields.clear();
        editMode = false;
    }

    public void update() {
        update(false);
    }

    /**
     * With forceUpdate, every buffered field is written; otherwise only fields that differ from
     * the stored value are written. For example, a buffered "5" over a stored "5" is skipped. The
     * buffer is cleared on both paths.
     */
    public void update(boolean forceUpdate) {
        if (this.readOnly) return;
        if (editMode) {
            if (null != tempFields) {
                Enumeration keys = tempFields.keys();
                String fieldName, fieldValue, oldFieldValue;
                if (forceUpdate) {
                    while (keys.hasMoreElements()) {
                        fieldName = (String) keys.nextElement();
                        fieldValue = (String) tempFields.get(fieldName);
                        xrsSource.setFieldValueAt(rowIndex, fieldName, fieldValue);
                    }
                } else {
                    while (keys.hasMoreElements()) {
                        fieldName = (String) keys.nextElement();
                        fieldValue = (String) tempFields.get(fieldName);
                        oldFieldValue = xrsSource.getFieldValueAt(rowIndex, fieldName);
                        // fieldValue cannot be null here because the Hashtable cannot hold nulls,
                        // so this equals call is safe against NullPointerException.
                        if (!fieldValue.equals(oldFieldValue)) {
                            xrsSource.setFieldValueAt(rowIndex, fieldName, fieldValue);
                        }
                    }
                }
                tempFields.clear();
            }
            editMode = false;
        }
    }

    /**
     * Buffered edits are discarded and isDeleted() turns true, but rowIndex keeps its old value.
     */
    public void delete() {
        if (this.readOnly) return;
        xrsSource.remove(rowIndex);
        if (null != tempFields) tempFields.clear();
        deleted = true;
    }

    /**
     * Same as delete(), except forceDelete is passed on to the result set's remove.
     */
    public void delete(boolean forceDelete) {
        if (this.readOnly) return;
        xrsSource.remove(rowIndex, forceDelete);
        if (null != tempFields) tempFields.clear();
        deleted = true;
    }

    /**
     * set one field is dirty
     *
     * @param fieldName String
     * @param dirty     char
     */
    public void setFieldDirty(String fieldName, char dirty) {
        // Works on the stored row, not the edit buffer.
        xrsSource.setFieldDirty(rowIndex, fieldName, dirty);
    }

    /**
     * return the field's dirty
     *
     * @param fieldName String
     * @return char
     */
    public char getFieldDirty(String fieldName) {
        return xrsSource.getFieldDirty(rowIndex, fieldName);
    }

    /**
     * set all the field is dirty
     *
     * @param dirty char
     */
    public void setAllFieldsDirty(char dirty) {
        int fieldCount = xrsSource.getFieldCount();
        for (int c = 0; c != fieldCount; c++) {
            // Sets each field by its position, from 0 up to one less than the result set's field
            // count.
            xrsSource.setFieldDirty(rowIndex, c, dirty);
        }
    }

    /**
     * Set the row's dirty flag
     *
     * @param dirty char
     */
    public void setRowDirty(char dirty) {
        xrsSource.setRowDirty(rowIndex, dirty);
    }

    /**
     * Return the row's dirty flag
     *
     * @return char
     */
    public char getRowDirty() {
        return xrsSource.getRowDirty(rowIndex);
    }

    public boolean isDeleted() {
        return deleted;
    }


    /**
     * return the one Record XML
     *
     * @return String
     */
    public String getSingleRecordXML() {

        //a result set holding a single row is returned as is
        if (xrsSource instanceof XMLResultSetImpl) {
            // If the source holds a single row, the whole set's XML is returned without checking
            // rowIndex against it.
            if (1 == xrsSource.getRowCount()) {
                return xrsSource.toString();
            } else {
                // Otherwise a new one-row set is built by copying the NAME and RECORD properties,
                // the field names, each value and field dirty flag of this row, and the row dirty
                // flag. Values come straight from xrsSource, so buffered edits are left out.
                XMLResultSetImpl xrs = new XMLResultSetImpl();
                xrs.createResultSet(xrsSource.getProperty("NAME"), xrsSource.getProperty("RECORD"));
                xrs.addFields(xrsSource.getFieldNames());
                int index = xrs.add();
                int fieldCount = xrsSource.getFieldCount();
                for (int i = 0; i != fieldCount; i++) {
                    String fieldName = xrsSource.getFieldName(i);
                    String fieldValue = xrsSource.getFieldValueAt(rowIndex, i);
                    char fieldDirty = xrsSource.getFieldDirty(rowIndex, i);
                    xrs.setFieldValueAt(index, fieldName, fieldValue, true);
                    xrs.setFieldDirty(index, fieldName, fieldDirty);
                }
                xrs.setRowDirty(index, getRowDirty());
                return xrs.toString();
            }
        } else {
            // Any other XMLResultSet implementation leads to this exception.
            throw new RuntimeException("Not Implemented");
        }
    }

    /**
     * Writes one "name=value" line for each field through getFieldValue(), so buffered edits are
     * shown. An exception, such as null fieldNames after dispose() or on a record built with the
     * no-arg constructor, cuts the output short and returns whatever was already built.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        try {
            int fieldCount = fieldNames.length;
            for (int i = 0; i != fieldCount; i++) {
                sb.append(fieldNames[i]);
                sb.append('=');
                sb.append(getFieldValue(fieldNames[i]));
                sb.append('\n');
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    public void valueBound(HttpSessionBindingEvent e) {

    }

    /**
     * Runs when the record is removed from a session; after that, reading fields or calling
     * update() throws NullPointerException because xrsSource is null.
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        dispose();
    }

    /**
     * Only references are cleared; rowIndex, readOnly, editMode and deleted keep their values.
     */
    public void dispose() {
        xrsSource = null;
        fieldNames = null;
        tempFields = null;
        extraFields = null;
    }


}

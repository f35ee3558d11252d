/*
 * Keeps the record set in memory as an ordered list of field names and a list of Row objects, each
 * with a value map, a field dirty map and optional extra objects. Every method that takes a row
 * index goes through view(), a cached list of the rows whose dirty state passes the filter. Any
 * change to rows, to a row's state or to the filter calls changed() to drop that cache. parse
 * fills fields and rows from an HWRECORDSET document, the setters and remove keep the dirty
 * states, merge and cloneXRS copy rows, and toString writes the visible rows back in the same
 * format.
 */
package com.hs.bf.web.xmlrs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.hs.bf.web.beans.HWException;
import com.hs.frmwk.util.StringUtils;
import com.hs.frmwk.xml.dom.SerializerImpl;

/**
 * HWRECORDSET 형식의 XMLResultSet.
 * <pre>
 * &lt;HWRECORDSET NAME="HWWorkitems" RECORD="HWWORKITEM"&gt;
 *   &lt;HWRECHEADER&gt;&lt;FIELD NAME="SERVERID"/&gt;&lt;/HWRECHEADER&gt;   (빈 record set 일 때만)
 *   &lt;HWRECBODY&gt;
 *     &lt;HWWORKITEM DIRTY="M"&gt;&lt;SERVERID DIRTY="T"&gt;0000001001&lt;/SERVERID&gt;&lt;STATE/&gt;&lt;/HWWORKITEM&gt;
 *   &lt;/HWRECBODY&gt;
 * &lt;/HWRECORDSET&gt;
 * </pre>
 * 행의 dirty 상태는 레코드 요소의 DIRTY 속성 (없으면 'N'), 필드의 dirty 상태는 필드 요소의
 * DIRTY="T" (없으면 'F') 로 나타낸다.
 */
public class XMLResultSetImpl implements XMLResultSet, Serializable {

	/** parse 오류 번호 */
	public static final int ERROR_PARSE = 1001;

	/** 한 행 */
	protected static class Row implements Serializable {
		/**
		 * A row starts unchanged. A value missing from the map reads as an empty string and is
		 * written as an empty element.
		 */
		char dirty = 'N';
		Map values = new HashMap();
		Map fieldDirty = new HashMap();
		Map extraInfo;

		/**
		 * Copies the maps, so edits to the copy's values, dirty flags or extra info do not reach
		 * the source row; the objects held in the maps are shared.
		 */
		Row copy() {
			Row row = new Row();
			row.dirty = dirty;
			row.values.putAll(values);
			row.fieldDirty.putAll(fieldDirty);
			if (null != extraInfo) row.extraInfo = new HashMap(extraInfo);
			return row;
		}
	}

	protected String setName = "";
	protected String recordName = "";
	/**
	 * Field order decides the element order in the output. Names are unique because addField skips
	 * duplicates.
	 */
	protected List fields = new ArrayList();
	protected List rows = new ArrayList();
	protected Map dataTypes = new HashMap();
	protected String lookupField;
	/**
	 * With the default of 7, rows marked 'D' stay hidden until the filter includes FILTER_DELETED.
	 */
	protected int filter = FILTER_NONE | FILTER_ADDED | FILTER_MODIFIED;

	/**
	 * Conversion applies only while encode is true and both charset names are set; see convert.
	 */
	protected boolean encode = false;
	protected String fromCharset;
	protected String toCharset;

	/** 필터에 맞는 행들 (rows 가 바뀌면 다시 만든다) */
	private transient List view;

	public XMLResultSetImpl() {
	}

	/* ---------------- parse ---------------- */

	public void parse(InputStream in) throws HWException {
		Document document = parseDocument(in);
		Element root = document.getDocumentElement();
		// clear runs only after the document has parsed, so a parse error leaves the previous
		// contents in place.
		clear();
		setName = root.getAttribute("NAME");
		recordName = root.getAttribute("RECORD");
		for (Node part = root.getFirstChild(); null != part; part = part.getNextSibling()) {
			if (!(part instanceof Element)) continue;
			// Header fields are added first, and body rows add any further names they use, so
			// fields holds the union in first-seen order.
			if ("HWRECHEADER".equals(part.getNodeName())) {
				for (Node f = part.getFirstChild(); null != f; f = f.getNextSibling()) {
					if (f instanceof Element) addField(((Element) f).getAttribute("NAME"));
				}
			} else if ("HWRECBODY".equals(part.getNodeName())) {
				for (Node rec = part.getFirstChild(); null != rec; rec = rec.getNextSibling()) {
					if (rec instanceof Element) rows.add(readRow((Element) rec));
				}
			}
		}
		changed();
	}

	public void parse(InputStream in, String setName) throws HWException {
		parse(in);
		// A non-empty setName overrides the document's NAME. A record name is derived from it only
		// when the document gave none, so HWWorkitems gives HWWORKITEM.
		if (null != setName && setName.length() > 0) {
			this.setName = setName;
			if (recordName.length() == 0) recordName = XMLRecordProperties.getRecordName(setName);
		}
	}

	protected Document parseDocument(InputStream in) throws HWException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The factory is set not to resolve external general or parameter entities and not to
			// load an external DTD. Any parser or feature failure becomes HWException ERROR_PARSE
			// with the parser's message.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new HWException(ERROR_PARSE, "Invalid record set: " + e.getMessage());
		}
	}

	private Row readRow(Element rec) {
		Row row = new Row();
		String dirty = rec.getAttribute("DIRTY");
		// Only the first character of DIRTY counts; a missing attribute reads as empty and leaves
		// 'N'.
		if (dirty.length() > 0) row.dirty = dirty.charAt(0);
		for (Node f = rec.getFirstChild(); null != f; f = f.getNextSibling()) {
			if (!(f instanceof Element)) continue;
			String name = f.getNodeName();
			addField(name);
			row.values.put(name, convert(f.getTextContent()));
			// Only DIRTY="T" is recorded, so any other value reads back as 'F'.
			if ("T".equals(((Element) f).getAttribute("DIRTY"))) row.fieldDirty.put(name, Character.valueOf('T'));
		}
		return row;
	}

	/** setEncodingInfo 로 지정한 문자셋 변환 */
	protected String convert(String value) {
		if (!encode || null == fromCharset || null == toCharset) return value;
		try {
			// Re-decodes the text by turning it into bytes with fromCharset and reading those
			// bytes as toCharset. An unknown charset name throws UnsupportedEncodingException, an
			// IOException, and the value is then returned unchanged.
			return new String(value.getBytes(fromCharset), toCharset);
		} catch (IOException e) {
			return value;
		}
	}

	public void setEncodingInfo(boolean encode, String fromCharset, String toCharset) {
		this.encode = encode;
		this.fromCharset = fromCharset;
		this.toCharset = toCharset;
	}

	/* ---------------- structure ---------------- */

	private void clear() {
		// Drops fields and rows but keeps dataTypes, lookupField, the filter and the charset
		// settings.
		fields.clear();
		rows.clear();
		changed();
	}

	public void createResultSet(String setName, String recordName) {
		clear();
		this.setName = setName;
		this.recordName = recordName;
	}

	public String getProperty(String name) {
		// Names are matched ignoring case; any other property gives null.
		if ("NAME".equalsIgnoreCase(name)) return setName;
		if ("RECORD".equalsIgnoreCase(name)) return recordName;
		return null;
	}

	public void addField(String fieldName) {
		if (!fields.contains(fieldName)) fields.add(fieldName);
	}

	public void addFields(String[] fieldNames) {
		for (int i = 0; null != fieldNames && i < fieldNames.length; i++) {
			addField(fieldNames[i]);
		}
	}

	public int getFieldCount() {
		return fields.size();
	}

	public String getFieldName(int index) {
		return (String) fields.get(index);
	}

	public String[] getFieldNames() {
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	/** 'R' 이면 값을 CDATA 로 쓴다 */
	public void setFieldDataType(String fieldName, char type) {
		// Types are keyed by field name and need not match an existing field. Only 'R' changes the
		// output.
		dataTypes.put(fieldName, Character.valueOf(type));
	}

	/* ---------------- rows and filter ---------------- */

	public void setFilter(int filter) {
		this.filter = filter;
		changed();
	}

	public int getFilter() {
		return filter;
	}

	protected void changed() {
		view = null;
	}

	protected static int mask(char dirty) {
		// Any state other than A, M or D, including one set through setRowDirty, counts as
		// unchanged for filtering.
		switch (dirty) {
		case 'A': return FILTER_ADDED;
		case 'M': return FILTER_MODIFIED;
		case 'D': return FILTER_DELETED;
		default: return FILTER_NONE;
		}
	}

	/**
	 * The view keeps rows in list order and is rebuilt on first use after changed(). Because it is
	 * transient, a deserialized set also rebuilds it.
	 */
	protected List view() {
		if (null == view) {
			view = new ArrayList();
			for (int i = 0; i < rows.size(); i++) {
				Row row = (Row) rows.get(i);
				if ((mask(row.dirty) & filter) != 0) view.add(row);
			}
		}
		return view;
	}

	protected Row row(int index) {
		// Indexes count visible rows only. With rows N, D and A and filter 7, index 1 is the added
		// row.
		return (Row) view().get(index);
	}

	public int getRowCount() {
		return view().size();
	}

	public int add() {
		Row row = new Row();
		row.dirty = 'A';
		rows.add(row);
		changed();
		// Returns the new row's index in the view, which is -1 when the filter hides added rows.
		return view().indexOf(row);
	}

	public void remove(int index) {
		remove(index, false);
	}

	/**
	 * 추가된 ('A') 행이나 force 이면 행을 없애고, 아니면 'D' 로 표시한다.
	 */
	public void remove(int index, boolean force) {
		Row row = row(index);
		// An 'A' row, or any row when force is set, is taken out of rows. Any other row becomes
		// 'D', which under filter 7 leaves the view and shifts later indexes down by one.
		if (force || 'A' == row.dirty) {
			rows.remove(row);
		} else {
			row.dirty = 'D';
		}
		changed();
	}

	/* ---------------- values ---------------- */

	public String getFieldValueAt(int index, String fieldName) {
		// An unknown field gives null, while a known field with no value in this row gives an
		// empty string.
		if (!fields.contains(fieldName)) return null;
		String value = (String) row(index).values.get(fieldName);
		return null == value ? "" : value;
	}

	public String getFieldValueAt(int index, int fieldIndex) {
		return getFieldValueAt(index, getFieldName(fieldIndex));
	}

	/**
	 * 값을 바꾸고 필드를 'T', 'N' 행을 'M' 으로 표시한다. 없는 필드는 추가한다.
	 */
	public void setFieldValueAt(int index, String fieldName, String value) {
		setFieldValueAt(index, fieldName, value, true);
	}

	/**
	 * @param markDirty false 이면 dirty 상태를 바꾸지 않는다
	 */
	public void setFieldValueAt(int index, String fieldName, String value, boolean markDirty) {
		addField(fieldName);
		Row row = row(index);
		row.values.put(fieldName, value);
		if (markDirty) {
			row.fieldDirty.put(fieldName, Character.valueOf('T'));
			// Only an 'N' row turns 'M', since 'A' and 'D' rows keep their state. changed() runs
			// only here because only this step can change the row's visibility.
			if ('N' == row.dirty) {
				row.dirty = 'M';
				changed();
			}
		}
	}

	public char getRowDirty(int index) {
		return row(index).dirty;
	}

	public void setRowDirty(int index, char dirty) {
		row(index).dirty = dirty;
		changed();
	}

	public char getFieldDirty(int index, String fieldName) {
		Character dirty = (Character) row(index).fieldDirty.get(fieldName);
		// Fields never marked read as 'F'.
		return null == dirty ? 'F' : dirty.charValue();
	}

	public char getFieldDirty(int index, int fieldIndex) {
		return getFieldDirty(index, getFieldName(fieldIndex));
	}

	public void setFieldDirty(int index, String fieldName, char dirty) {
		// No changed() call is made, since field flags do not affect which rows are visible.
		row(index).fieldDirty.put(fieldName, Character.valueOf(dirty));
	}

	public void setFieldDirty(int index, int fieldIndex, char dirty) {
		setFieldDirty(index, getFieldName(fieldIndex), dirty);
	}

	/* ---------------- lookup ---------------- */

	public void setLookupField(String fieldName) {
		this.lookupField = fieldName;
	}

	public String getLookupField() {
		return lookupField;
	}

	/**
	 * @return 필드 값이 value 인 첫번째 행의 번호. 없으면 -1
	 */
	public int lookupField(String fieldName, String value) {
		if (!fields.contains(fieldName)) return -1;
		int count = getRowCount();
		for (int i = 0; i < count; i++) {
			// Only visible rows are searched. Because getFieldValueAt returns "" for a row missing
			// the value, an empty value matches an empty string, while a null value argument never
			// matches.
			if (getFieldValueAt(i, fieldName).equals(value)) return i;
		}
		return -1;
	}

	public String getLookupFieldValueAt(String keyField, String keyValue, String fieldName) {
		int index = lookupField(keyField, keyValue);
		// A missing key field or key value gives null, and so does an unknown fieldName on a found
		// row.
		return -1 == index ? null : getFieldValueAt(index, fieldName);
	}

	/* ---------------- merge and copy ---------------- */

	/**
	 * other 의 보이는 행들을 상태와 함께 덧붙인다.
	 */
	public void merge(XMLResultSet other) {
		// Takes other's visible rows, so other's filter decides, and the mask of 15 then accepts
		// them all. Both merges need other to be an XMLResultSetImpl, or the cast throws
		// ClassCastException.
		merge((XMLResultSetImpl) other, ((XMLResultSetImpl) other).view(), FILTER_NONE | FILTER_ADDED | FILTER_MODIFIED | FILTER_DELETED);
	}

	/**
	 * other 의 행 중 (other 의 필터와 관계없이) dirty 상태가 filter 에 맞는 것을 상태와 함께 덧붙인다.
	 */
	public void merge(XMLResultSet other, int filter) {
		merge((XMLResultSetImpl) other, ((XMLResultSetImpl) other).rows, filter);
	}

	private void merge(XMLResultSetImpl source, List sourceRows, int filter) {
		// An empty set with no name takes the source's set and record names; otherwise its own
		// names stay.
		if (fields.isEmpty() && setName.length() == 0) {
			setName = source.setName;
			recordName = source.recordName;
		}
		// Source fields are appended after the existing ones in order. Rows are added as copies,
		// so later value edits on either set stay separate.
		addFields(source.getFieldNames());
		for (int i = 0; i < sourceRows.size(); i++) {
			Row row = (Row) sourceRows.get(i);
			if ((mask(row.dirty) & filter) != 0) rows.add(row.copy());
		}
		changed();
	}

	/**
	 * @return 보이는 행들의 사본
	 */
	public XMLResultSet cloneXRS() {
		// The clone gets the default filter 7 and no charset settings, and only this set's visible
		// rows are copied, with their dirty states. 'D' rows copied under filter 15 are therefore
		// hidden in the clone until its filter is changed.
		XMLResultSetImpl clone = new XMLResultSetImpl();
		clone.setName = setName;
		clone.recordName = recordName;
		clone.fields.addAll(fields);
		clone.dataTypes.putAll(dataTypes);
		clone.lookupField = lookupField;
		List visible = view();
		for (int i = 0; i < visible.size(); i++) {
			clone.rows.add(((Row) visible.get(i)).copy());
		}
		return clone;
	}

	/**
	 * src 의 한 행을 상태와 함께 덧붙인다. 없는 필드는 추가한다.
	 */
	public void appendRecord(XMLResultSetImpl src, int index) {
		addFields(src.getFieldNames());
		// index is a visible-row index of src.
		rows.add(src.row(index).copy());
		changed();
	}

	public void setExtraInfoAt(int index, String key, Object value) {
		Row row = row(index);
		// The extra map is created on first use. Extra info is not written by toString.
		if (null == row.extraInfo) row.extraInfo = new HashMap();
		row.extraInfo.put(key, value);
	}

	public Object getExtraInfoAt(int index, String key) {
		Row row = row(index);
		return null == row.extraInfo ? null : row.extraInfo.get(key);
	}

	/* ---------------- output ---------------- */

	public void serialize(OutputStream out) {
		try {
			out.write(toByteArray());
			// Flushes out but does not close it.
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] toByteArray() {
		try {
			return toString().getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<HWRECORDSET NAME=\"").append(escape(setName)).append("\" RECORD=\"").append(escape(recordName)).append("\">");
		// Only visible rows are written, so the filter decides which rows reach the output.
		List visible = view();
		// The header is written only when there are fields but no visible rows, so field names
		// survive without rows to carry them, and parse reads them back.
		if (visible.isEmpty() && !fields.isEmpty()) {
			sb.append("<HWRECHEADER>");
			for (int i = 0; i < fields.size(); i++) {
				sb.append("<FIELD NAME=\"").append(escape((String) fields.get(i))).append("\"/>");
			}
			sb.append("</HWRECHEADER>");
		}
		sb.append("<HWRECBODY>");
		for (int r = 0; r < visible.size(); r++) {
			Row row = (Row) visible.get(r);
			sb.append('<').append(recordName);
			// 'N' rows get no DIRTY attribute, which matches readRow's default.
			if ('N' != row.dirty) sb.append(" DIRTY=\"").append(row.dirty).append('"');
			sb.append('>');
			// Every field is written for every row, in fields order, even fields the row never
			// set.
			for (int i = 0; i < fields.size(); i++) {
				String field = (String) fields.get(i);
				String value = (String) row.values.get(field);
				sb.append('<').append(field);
				if (Character.valueOf('T').equals(row.fieldDirty.get(field))) sb.append(" DIRTY=\"T\"");
				// A null or empty value becomes an empty element, so it parses back as an empty
				// string.
				if (null == value || value.length() == 0) {
					sb.append("/>");
					continue;
				}
				sb.append('>');
				if (Character.valueOf('R').equals(dataTypes.get(field))) {
					// Each ]]> is split across two sections, so a]]>b gives
					// <![CDATA[a]]]]><![CDATA[>b]]>.
					sb.append("<![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
				} else {
					sb.append(escape(value));
				}
				sb.append("</").append(field).append('>');
			}
			sb.append("</").append(recordName).append('>');
		}
		sb.append("</HWRECBODY></HWRECORDSET>");
		return sb.toString();
	}

	protected static String escape(String value) {
		// Replaces each entry of SerializerImpl.XML_FINDS with the matching entry of XML_REPLS.
		// Names as well as values are written through this.
		return StringUtils.replace(value, SerializerImpl.XML_FINDS, SerializerImpl.XML_REPLS);
	}
}

package com.hs.bf.web.xmlrs;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.hs.bf.web.beans.HWException;

/**
 * bf:recordset 형식 (BizCove 작업 목록) 을 읽는 XMLResultSet.
 * <pre>
 * &lt;bf:recordset xmlns:bf="http://www.handysoft.com/bizflow" name="HWWorkitems"&gt;
 *   &lt;bf:recs name="HWWorkitems" count="1"&gt;
 *     &lt;bf:rec&gt;&lt;bf:fld id="svrid" val="0000001001"/&gt;&lt;bf:fld id="rlvntdatalist" val="Amount=10~\_"/&gt;&lt;/bf:rec&gt;
 *   &lt;/bf:recs&gt;
 * &lt;/bf:recordset&gt;
 * </pre>
 * 필드 이름은 fld 의 id 이다. rlvntdatalist 의 "이름=값~\_" 항목은 각각 "_이름" 필드가 된다
 * (소문자, '.' 는 '_').
 */
public class XMLResultSetBFImpl extends XMLResultSetImpl {

	public static final String RELEVANT_DATA_LIST = "rlvntdatalist";
	public static final String RELEVANT_DATA_DELIMITER = "~\\_";

	public void parse(InputStream in) throws HWException {
		Element root = parseDocument(in).getDocumentElement();
		createResultSet(root.getAttribute("name"), XMLRecordProperties.getRecordName(root.getAttribute("name")));
		NodeList recs = root.getElementsByTagName("bf:rec");
		for (int r = 0; r < recs.getLength(); r++) {
			int index = add();
			for (Node fld = recs.item(r).getFirstChild(); null != fld; fld = fld.getNextSibling()) {
				if (!(fld instanceof Element)) continue;
				String id = ((Element) fld).getAttribute("id");
				String value = ((Element) fld).getAttribute("val");
				setFieldValueAt(index, id, value, false);
				if (RELEVANT_DATA_LIST.equals(id)) {
					setRelevantData(index, value);
				}
			}
			setRowDirty(index, 'N');
		}
	}

	private void setRelevantData(int index, String list) {
		String[] items = list.split(Pattern.quote(RELEVANT_DATA_DELIMITER));
		for (int i = 0; i < items.length; i++) {
			int eq = items[i].indexOf('=');
			if (eq <= 0) continue;
			String name = items[i].substring(0, eq);
			if (name.startsWith("#")) name = name.substring(1);
			setFieldValueAt(index, "_" + name.replace('.', '_').toLowerCase(), items[i].substring(eq + 1), false);
		}
	}
}

/*
 * Wraps a BizCove data element and turns its columns into SQL fragments. Columns builds the SELECT
 * list, and for each column of type pv it builds a correlated sub-select that reads the value from
 * rlvntdata by svrid, procid and name. The constructor splits the element into Columns and
 * BizCoveSortColumns once. toElement rebuilds the element by copying each child as read, except
 * sortcolumns, which is written from the sort column object so that its changes are kept. A null
 * element yields empty SQL strings and an empty data element.
 */
package com.hs.bf.web.bizcove;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;

/**
 * BizCove 스키마의 data 엘리먼트에 대응되는 클래스.
 * <pre>
 * &lt;data&gt;
 *   &lt;columns&gt;
 *     &lt;column colname="procname" displayname="Process" order="1" display="yes" sortable="yes" datatype="string"/&gt;
 *     &lt;column colname="Amount" type="pv" .../&gt;   (프로세스 변수)
 *   &lt;/columns&gt;
 *   &lt;sortcolumns&gt;&lt;sortcolumn name="creationdtime" direction="D" order="1"/&gt;&lt;/sortcolumns&gt;
 * &lt;/data&gt;
 * </pre>
 */
public class BizCoveData extends BizCoveObject {

    /** data 의 columns 엘리먼트 */
    public static class Columns {
        private Element element = null;

        Columns(Element elem) {
            this.element = elem;
        }

        /**
         * @return SELECT 할 컬럼 (프로세스 변수는 별칭 _이름)
         */
        public String getSQLColumns() {
            StringBuffer sql = new StringBuffer();
            // The null check in the loop condition makes a missing columns element give an empty
            // string. Columns are joined by commas in child order, so procname and a pv column
            // Amount give procname,_amount.
            for (int i = 0; null != element && i < element.getChildCount(); i++) {
                sql.append(i > 0 ? "," : "").append(alias(element.childAt(i)));
            }
            return sql.toString();
        }

        /**
         * @return 프로세스 변수 컬럼을 만드는 부분 SELECT 들 (", (select ...) as _amount")
         */
        public String getSQLProcessVariableColumns() {
            StringBuffer sql = new StringBuffer();
            for (int i = 0; null != element && i < element.getChildCount(); i++) {
                Element column = element.childAt(i);
                // Only pv columns get a sub-select, and each fragment starts with a comma, so the
                // fragments can be appended one after another.
                if ("pv".equals(column.getAttribute("type"))) {
                    sql.append(", (select r.value from rlvntdata r where r.svrid = v.svrid and r.procid = v.procid and r.name = ")
                       .append(BizCoveFilter.quote(column.getAttribute("colname").replaceFirst("^#", "")))
                       .append(") as ").append(alias(column));
                }
            }
            return sql.toString();
        }

        /**
         * A pv colname loses one leading '#', has each '.' turned into '_', and is lowercased
         * behind a leading '_', so '#Order.Total' becomes '_order_total'. Other columns keep
         * colname as is. These are the same field names that XMLResultSetBFImpl builds from
         * rlvntdatalist.
         */
        private static String alias(Element column) {
            String name = column.getAttribute("colname");
            return "pv".equals(column.getAttribute("type"))
                ? "_" + name.replaceFirst("^#", "").replace('.', '_').toLowerCase() : name;
        }
    }

    private Element element = null;
    private Columns columns = null;
    private BizCoveSortColumns sortColumns = null;

    public BizCoveData(Element elem) {
        this.element = elem;
        this.columns = new Columns(null == elem ? null : elem.getChild("columns"));
        this.sortColumns = new BizCoveSortColumns(null == elem ? null : elem.getChild("sortcolumns"));
    }

    public Columns getColumns() {
        return columns;
    }

    public BizCoveSortColumns getSortColumns() {
        return sortColumns;
    }

    public Element toElement() {
        Element elem = new ElementImpl("data");
        for (int i = 0; null != element && i < element.getChildCount(); i++) {
            Element child = element.childAt(i);
            elem.addChild("sortcolumns".equals(child.getName()) ? sortColumns.toElement() : child);
        }
        return elem;
    }
}

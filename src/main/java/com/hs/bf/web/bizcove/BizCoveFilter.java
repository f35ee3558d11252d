/*
 * Reads a BizCove filter element into a recallable worklist flag and a list of process definition
 * ids. It builds the extra WHERE conditions from the definitions and from the conditions children.
 * Values are written as SQL string literals by quote, which BizCoveData also uses for pv names.
 * The raw element is kept, and toElement returns it unchanged.
 */
package com.hs.bf.web.bizcove;

import java.util.ArrayList;
import java.util.List;

import com.hs.frmwk.xml.dom.Element;

/**
 * BizCove 스키마의 filter 엘리먼트에 대응되는 클래스.
 * <pre>
 * &lt;filter&gt;
 *   &lt;items worklist="recallable"/&gt;                       (recallable: 회수 가능한 작업 목록)
 *   &lt;definitions&gt;&lt;definition id="200"/&gt;&lt;/definitions&gt;  (보여줄 프로세스 정의)
 *   &lt;conditions&gt;&lt;condition colname="state" op="=" value="I"/&gt;&lt;/conditions&gt;
 * &lt;/filter&gt;
 * </pre>
 */
public class BizCoveFilter extends BizCoveObject {

    /** filter 의 items 엘리먼트 */
    public static class Items {
        private boolean recallableWorkList = false;

        Items(Element elem) {
            // The flag is set only by a worklist attribute equal to recallable, in any case; a
            // missing items element leaves it false.
            recallableWorkList = null != elem && "recallable".equalsIgnoreCase(elem.getAttribute("worklist"));
        }

        public boolean isRecallableWorkList() {
            return recallableWorkList;
        }
    }

    private Element element = null;
    private Items items = null;
    private List definitions = new ArrayList();

    public BizCoveFilter(Element elem) {
        this.element = elem;
        this.items = new Items(null == elem ? null : elem.getChild("items"));
        Element defs = null == elem ? null : elem.getChild("definitions");
        for (int i = 0; null != defs && i < defs.getChildCount(); i++) {
            definitions.add(defs.childAt(i).getAttribute("id"));
        }
    }

    public Items getItems() {
        return items;
    }

    /**
     * @return 프로세스 정의 ID 목록
     */
    public List getDefinitions() {
        return definitions;
    }

    /**
     * @return SQL WHERE 절에 덧붙일 조건 (" and v.procdefid in (200,201) and v.state = 'I'")
     */
    public String getSQLConditions() {
        StringBuffer sql = new StringBuffer();
        // The in list is written only when there is at least one definition, so an empty list adds
        // no clause. Ids 200 and 201 give " and v.procdefid in ('200','201')".
        if (!definitions.isEmpty()) {
            sql.append(" and v.procdefid in (");
            for (int i = 0; i < definitions.size(); i++) {
                sql.append(i > 0 ? "," : "").append(quote((String) definitions.get(i)));
            }
            sql.append(")");
        }
        Element conditions = null == element ? null : element.getChild("conditions");
        for (int i = 0; null != conditions && i < conditions.getChildCount(); i++) {
            Element condition = conditions.childAt(i);
            // A condition without op compares with '='. Each condition is appended with a leading
            // " and v.".
            String op = condition.getAttribute("op");
            sql.append(" and v.").append(condition.getAttribute("colname"))
               .append(" ").append(null == op ? "=" : op).append(" ").append(quote(condition.getAttribute("value")));
        }
        return sql.toString();
    }

    /** SQL 문자열 상수 */
    static String quote(String value) {
        // Doubles each single quote and wraps the result in quotes, so O'Neil gives 'O''Neil' and
        // null gives ''.
        return "'" + (null == value ? "" : value.replace("'", "''")) + "'";
    }

    public Element toElement() {
        return element;
    }
}

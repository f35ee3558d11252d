/*
 * Turns a BizCove XML schema into its general, filter, actions and data parts and, during init,
 * builds the SQL fragments for columns, sort order, process variable columns and filter condition
 * into a map. The select, total count and activity grouping methods fill those fragments into
 * fixed SQL templates, so unmarshal or init must run before any of them. The recallable flag from
 * the filter picks between the vworklist and vrecallableworklist templates. setAuthority sets
 * authValue and isAuthorizedUser, whose bits the isAuthorized methods test, while the current
 * page, activity name and work area category hold screen state.
 */
package com.hs.bf.web.bizcove;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.sql.SQL;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.Serializer;
import com.hs.frmwk.xml.dom.SerializerImpl;
import com.hs.frmwk.xml.dom.util.XPathUtil;

import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

/**
 * worklist 화면에서 사용할 BizCove스키마에 대응되는 클래스
 *
 */
public class WorklistBizCove extends AbstractBizCove {

    //폴더 ID
    private static final int BIZCOVE_FOLDER_ID = 118;
    //BizCove 조회 권한
    private static final int AUTHID_VIEW_BIZCOVES__ = 0x00400000;

    //Monitoring 권한
    private static final int AUTHID_ITEM_MONITORING = 0x00100000;

    //Forward 권한
    private static final int AUTHID_ITEM_FORWARD    = 0x00010000;

    /**
     * The $$ tokens are replaced by replaces(); the three %s slots are left in the statement and
     * line up, in order, with the $$MemberID, $$STARTROWNUM and $$ENDROWNUM parameters added in
     * getSelectSQL. Rows are numbered by $$ORDERBY, so the inclusive between range pages through
     * the list in sort column order.
     */
    private static final String selectTemplate
        = "select $$COLUMNS from ( select row_.*, row_number() over (order by $$ORDERBY) as rownum_ from ( select * $$PROCESSVARIABLECOLUMNS from vworklist v where v.memberid = '%s' $$CONDITION ) row_ ) t_ where rownum_ between %s and %s";
    /**
     * Uses a ? placeholder and only the $$CONDITION token, matched by the single $$MemberID
     * parameter in getTotalCountSQL.
     */
    private static final String countTemplate = "select count(*) from vworklist v where v.memberid =  ? $$CONDITION";
    /**
     * Same shape as selectTemplate, but it reads the recallable view and matches the completing
     * user instead of the member.
     */
    private static final String selectRecallableWorkTemplate
    = "select $$COLUMNS from ( select row_.*, row_number() over (order by $$ORDERBY) as rownum_ from ( select * $$PROCESSVARIABLECOLUMNS from vrecallableworklist v where v.completeuserid =  '%s' $$CONDITION ) row_ ) t_ where rownum_ between %s and %s";
    private static final String countRecallableWorkTemplate = "select count(*) from vrecallableworklist v where v.completeuserid =  ? $$CONDITION";
    //여기서만 쓰이는 전용 쿼리
    private static final String groupByActivityName = "select actname from vworklist v where v.memberid =  ? $$CONDITION group by actname";

    //BizCove중 SQL 구문 조립에 사용되는 부분을 맵에 저장
    private HashMap sqlStatementReservedWordMap = null;
    private HashMap sqlParameterReservedWordMap = null;
    /**
     * Set in init from the filter items; true switches select and count to the recallable
     * templates.
     */
    private boolean isRecallableWorkList = false;


    //BizCove 구성 요소들
    private BizCoveGeneral general                          = null;
    private BizCoveFilter  filter                           = null;
    private BizCoveActions actions                          = null;
    private BizCoveData    data                             = null;

    //필터 정의가 없으면 true
    private boolean        doNotQuery                       = false;

    //worklist에 접근할 수 있는 권한
    private int            authValue                        = 0;
    /**
     * Only setAuthority sets this; until then it stays false, though isAuthorizedUser() still
     * returns true in preview mode.
     */
    private boolean        isAuthorizedUser                 = false;

    //현재 화면 상태
    private String         currentActivityName              = null;
    /**
     * 'A' is also the fallback used by the String setter.
     */
    private char           currentWorkAreaCategory          = 'A';
    private int            currentPageNo                    = 1;

    /**
     * 세션 정보를 받는 생성자
     * 이후에는 이 객체를 이용해서 SQL을 생성하고 데이터를 핸들링한다.
     */
    public WorklistBizCove(HWSessionInfo sessionInfo, HWSession session) {
        // Only the session objects are stored here; the BizCove parts and SQL map stay null until
        // init runs.
        super(sessionInfo, session);
    }

    //BizCove 초기화 메소드
    protected void init(Element bizCoveElement) {

        try {

            // The base part is initialised first; the four parts below are then built from the
            // child elements general, filter, actions and data.
            super.init(bizCoveElement);

            //1. General
            general = new BizCoveGeneral(bizCoveElement.getChild("general"));

            //2. Filter
            filter = new BizCoveFilter(bizCoveElement.getChild("filter"));

            //3. Actions
            actions = new BizCoveActions(bizCoveElement.getChild("actions"));

            //4. Data
            data = new BizCoveData(bizCoveElement.getChild("data"));

            // Depends on filter being built on the line before.
            isRecallableWorkList = filter.getItems().isRecallableWorkList();

            //Statement Map 생성
            sqlStatementReservedWordMap = new HashMap();
            sqlParameterReservedWordMap = new HashMap();

            // getSQLSortOrder sorts the sort columns in place and joins them, e.g. sort columns
            // NAME with 'A' and DUE with any other direction give "NAME ASC,DUE DESC".
            sqlStatementReservedWordMap.put("$$COLUMNS",data.getColumns().getSQLColumns());
            sqlStatementReservedWordMap.put("$$ORDERBY",data.getSortColumns().getSQLSortOrder());
            sqlStatementReservedWordMap.put("$$PROCESSVARIABLECOLUMNS"
                    ,data.getColumns().getSQLProcessVariableColumns());
            sqlStatementReservedWordMap.put("$$CONDITION",
                filter.getSQLConditions());


            // A filter with no definitions, null or empty, marks the BizCove as having nothing to
            // query.
            if ( null == filter.getDefinitions() ||
                    0 == filter.getDefinitions().size() ) {
                doNotQuery = true;
            }

        } catch (Exception e) {
            // Checked exceptions, such as those from getSQLSortOrder, are wrapped so init needs no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * BizCove Reader 파라미터 하나를 받아 그 구조대로 파싱후
     * BizCove객체로 생성하여 리턴하는 정적 메소드
     *
     * @return WorklistBizCove
     */
    public static WorklistBizCove unmarshal(HWSessionInfo sessionInfo, HWSession session, Reader reader)
        throws Exception {

        WorklistBizCove bc = null;

        try {

            Parser parser = new ParserImpl();
            parser.parse(reader);

            bc = new WorklistBizCove(sessionInfo, session);
            // init is fed the parsed root element, so the reader must hold a whole BizCove
            // document.
            bc.init(parser.getDocumentElement());

            return bc;

        } catch ( Exception e ) {
            throw e;
        }
    }

    /**
     * 버퍼에 BizCove 스키마 XML을 출력한다.
     */
    public void marshal(Writer writer) {

        Serializer ser = new SerializerImpl();
        // Indenting only changes the layout of the XML written, not its content.
        ser.setIndenting(true);
        ser.serialize(writer,this.toElement());
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public void setCurrentPageNo(int currentPageNo) {
        this.currentPageNo = currentPageNo;
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    public void setCurrentActivityName(String currentActivityName) {
        if ( null == currentActivityName ) {
            // A null name is stored as "all", so the getter never returns null after this setter
            // runs.
            this.currentActivityName = "all";
        } else {
            this.currentActivityName = currentActivityName;
        }
    }

    public char getCurrentWorkAreaCategory() {
        return currentWorkAreaCategory;
    }

    public void setCurrentWorkAreaCategory(char currentWorkAreaCategory) {
        this.currentWorkAreaCategory = currentWorkAreaCategory;
    }

    public void setCurrentWorkAreaCategory(String currentWorkAreaCategory) {
        if ( null == currentWorkAreaCategory ) {
            this.currentWorkAreaCategory = 'A';
        } else {
            // Only a one-character string is taken, e.g. "B" gives 'B', while null, "" or "AB"
            // fall back to 'A'.
            if ( 1 != currentWorkAreaCategory.length() ) {
                this.currentWorkAreaCategory = 'A';
            } else {
                this.currentWorkAreaCategory = currentWorkAreaCategory.charAt(0);
            }
        }
    }

    public boolean isAuthorizedForward() {
        // Bit test on authValue, e.g. 0x00410000 holds the forward bit 0x00010000, so this returns
        // true, while the monitoring bit 0x00100000 is absent.
        return AUTHID_ITEM_FORWARD == (AUTHID_ITEM_FORWARD & authValue);
    }

    public boolean isAuthorizedMonitor() {
        return AUTHID_ITEM_MONITORING == (AUTHID_ITEM_MONITORING & authValue);
    }

    /*************************************************
     * Template 메소드 구현들
     *************************************************/

    /**
     * 예약어 맵을 보고, 내부의 statement문자열에 조건을 대치하여 쿼리를 완성하는 메소드
     */
    private String replaces(String statement, HashMap reservedWordMap) {

        // String.replace swaps every occurrence; $$COLUMNS cannot match inside
        // $$PROCESSVARIABLECOLUMNS because there the $$ sits before PROCESS, so the order of these
        // four steps is harmless.
        String replaced = statement.replace("$$COLUMNS", (String) reservedWordMap.get("$$COLUMNS"));
        replaced = replaced.replace("$$ORDERBY", (String) reservedWordMap.get("$$ORDERBY"));
        replaced = replaced.replace("$$PROCESSVARIABLECOLUMNS", (String) reservedWordMap.get("$$PROCESSVARIABLECOLUMNS"));
        replaced = replaced.replace("$$CONDITION", (String) reservedWordMap.get("$$CONDITION"));

        return replaced;
    }

    /* (non-Javadoc)
     * @see com.hs.bf.web.bizcove.AbstractBizCove#getSelectSQL()
     */
    public SQL getSelectSQL() {

        String statement
            = isRecallableWorkList ? selectRecallableWorkTemplate : selectTemplate;

        statement = replaces(statement,this.sqlStatementReservedWordMap);

        SQL sql = new SQL();
        sql.setRecordSetInfo("HWWorkitems");
        // The column list becomes the column info with commas turned into semicolons, e.g.
        // "ACTNAME,TITLE" becomes "ACTNAME;TITLE".
        sql.setColumnInfo(((String)this.sqlStatementReservedWordMap.get("$$COLUMNS")).replaceAll(",",";"));
        sql.setStatement(statement);
        // Parameter order must follow the %s slots in the template: member, start row, end row.
        sql.addParameter("$$MemberID");
        sql.addParameter("$$STARTROWNUM");
        sql.addParameter("$$ENDROWNUM");

        return sql;
    }

    /* (non-Javadoc)
     * @see com.hs.bf.web.bizcove.AbstractBizCove#getTotalCountSQL()
     */
    public SQL getTotalCountSQL() {

        String statement
            = isRecallableWorkList ? countRecallableWorkTemplate : countTemplate;

        // The count templates contain only $$CONDITION, so the other fragments are not needed.
        statement = statement.replace("$$CONDITION", (String) sqlStatementReservedWordMap.get("$$CONDITION"));

        SQL sql = new SQL();
        sql.setRecordSetInfo("HWWorkitems");
        sql.setColumnInfo("cnt");
        sql.setStatement(statement);
        sql.addParameter("$$MemberID");

        return sql;
    }

    /**
     * 액티비티에 대한 groupby 쿼리 리턴
     */
    public SQL getGroupByActivityNameSQL() {

        String statement = groupByActivityName;

        // Only $$CONDITION appears in this template; the other three replacements find nothing to
        // change.
        statement = replaces(statement,this.sqlStatementReservedWordMap);

        SQL sql = new SQL();
        sql.setRecordSetInfo("HWWorkitems");
        sql.setColumnInfo("actname");
        sql.setStatement(statement);
        sql.addParameter("$$MemberID");

        return sql;
    }

    /**
     * 현재 사용자가 Work List 내에서 볼 수 있는 액티비티의 목록을 반환하는 메소드
     */
    public String[] getGruopByActivityName() {
        throw new  RuntimeException("not impl...:getGruopByActivityName");
    }

    /* (non-Javadoc)
     * @see com.hs.bf.web.bizcove.AbstractBizCove#setAuthority(com.hs.frmwk.xml.dom.Element)
     */
    public void setAuthority(Element menuGroups) {
        // An exception anywhere below leaves authValue and isAuthorizedUser as far as they got
        // before it.
        try {
            if ( null != menuGroups ) {

                int menuGroupCount = menuGroups.getChildCount();
                Element menuGroup, menu;

                // Walks each menu group; the first group holding a menu with folder id 118
                // supplies authValue and ends the loop, and if none does authValue keeps its
                // earlier value.
                for ( int i = 0 ; i != menuGroupCount ; i++ ) {
                    menuGroup = menuGroups.childAt(i);

                    menu = XPathUtil.selectSingleElement(menuGroup, "menu[@fid='" + BIZCOVE_FOLDER_ID + "']");

                    if ( null == menu ) {
                        continue;
                    }

                    authValue = menu.getIntAttribute("auth");

                    //첫번째 발견된 것으로 대체
                    break;
                }

                // The view permission is bit 0x00400000 of authValue.
                isAuthorizedUser = AUTHID_VIEW_BIZCOVES__ == (AUTHID_VIEW_BIZCOVES__ & authValue);

                // A menuGroups element with licsgrp005 but no licsgrp004 group loses view
                // permission even when the bit is set.
                if ( null == XPathUtil.selectSingleElement(menuGroups, "menu-group[@id='licsgrp004']") ) {
                    //licsgrp004 그룹 없이 licsgrp005 그룹만 있으면 차단
                    if ( null != XPathUtil.selectSingleElement(menuGroups, "menu-group[@id='licsgrp005']") ) {
                        isAuthorizedUser = false;
                    }
                }
            } else {
                // Without menu XML the authority for folder 118 is fetched through the session,
                // using the session info and its SERVERID entry.
                authValue = session.getAuthority(sessionInfo.toString()
                        ,sessionInfo.get("SERVERID"),BIZCOVE_FOLDER_ID);
                isAuthorizedUser = AUTHID_VIEW_BIZCOVES__ == (AUTHID_VIEW_BIZCOVES__ & authValue);
            }
        } catch (Exception e) {
            //예외발생시 권한 설정을 하지 못한 것으로 간주
        }
    }

    /* (non-Javadoc)
     * @see com.hs.bf.web.bizcove.AbstractBizCove#isAuthorizedUser()
     */
    public boolean isAuthorizedUser() {
        // Preview mode grants access regardless of the authority bits.
        return isAuthorizedUser || isPreviewMode();
    }

    /**
     * General 객체 리턴
     * @return General
     */
    public BizCoveGeneral getGeneral() {
        return general;
    }

    /**
     * Filter 객체 리턴
     * @return Filter
     */
    public BizCoveFilter getFilter() {
        return filter;
    }

    /**
     * Actions 객체 리턴
     * @return Actions
     */
    public BizCoveActions getActions() {
        return actions;
    }

    /**
     * Data 객체 리턴
     * @return Data
     */
    public BizCoveData getData() {
        return data;
    }

    /**
     * @see com.hs.bf.web.bizcove.BizCove#toElement()
     */
    public Element toElement() {
        // Parts are appended in the order general, filter, actions, data, and any part still null
        // is skipped, so a BizCove not yet initialised yields only the base element.
        Element elem = super.toElement();

        if ( null != general ) {
            elem.addChild(general.toElement());
        }

        if ( null != filter ) {
            elem.addChild(filter.toElement());
        }

        if ( null != actions ) {
            elem.addChild(actions.toElement());
        }

        if ( null != data ) {
            elem.addChild(data.toElement());
        }

        return elem;
    }
}

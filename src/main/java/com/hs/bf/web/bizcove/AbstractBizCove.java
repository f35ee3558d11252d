package com.hs.bf.web.bizcove;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.sql.SQL;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;

/**
 * BizCove 스키마의 루트 엘리먼트 (&lt;bizcove id=".." name=".."&gt;) 에 대응되는 클래스.
 * 하위 클래스가 구성 요소와 SQL을 만든다.
 */
public abstract class AbstractBizCove extends BizCoveObject {

    protected HWSessionInfo sessionInfo = null;
    protected HWSession session = null;

    //루트 엘리먼트 (이름과 속성만 사용)
    private Element root = null;

    //미리보기 화면이면 true
    private boolean previewMode = false;

    public AbstractBizCove(HWSessionInfo sessionInfo, HWSession session) {
        this.sessionInfo = sessionInfo;
        this.session = session;
    }

    /**
     * BizCove 엘리먼트로 초기화한다. 하위 클래스는 구성 요소를 읽는다.
     */
    protected void init(Element bizCoveElement) {
        this.root = bizCoveElement;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * 루트 엘리먼트와 그 속성을 만든다. 하위 요소는 하위 클래스가 붙인다.
     */
    public Element toElement() {
        Element elem = new ElementImpl(null == root ? "bizcove" : root.getName());
        if (null != root) {
            String[] names = root.getAttributeNames();
            for (int i = 0; i < names.length; i++) {
                elem.setAttribute(names[i], root.getAttribute(names[i]));
            }
        }
        return elem;
    }

    /** 데이터 조회 SQL */
    public abstract SQL getSelectSQL();

    /** 전체 건수 조회 SQL */
    public abstract SQL getTotalCountSQL();

    /** 사용자 메뉴 권한 (menu-groups 엘리먼트) 으로 권한을 정한다 */
    public abstract void setAuthority(Element menuGroups);

    /** 이 BizCove 를 볼 수 있는 사용자인지 */
    public abstract boolean isAuthorizedUser();
}

package com.hs.bf.web.bizcove;

import com.hs.frmwk.xml.dom.Element;

/**
 * BizCove 스키마의 actions 엘리먼트에 대응되는 클래스. 읽은 그대로 다시 쓴다.
 */
public class BizCoveActions extends BizCoveObject {

    private Element element = null;

    public BizCoveActions(Element element) {
        this.element = element;
    }

    public Element toElement() {
        return element;
    }
}

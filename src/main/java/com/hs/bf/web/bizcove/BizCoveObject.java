package com.hs.bf.web.bizcove;

import com.hs.frmwk.xml.dom.Element;

/**
 * BizCove 스키마의 한 부분에 대응되는 객체
 */
public abstract class BizCoveObject {

    /**
     * 이 객체를 BizCove 스키마의 엘리먼트로 만든다.
     * @return 엘리먼트
     */
    public abstract Element toElement();
}

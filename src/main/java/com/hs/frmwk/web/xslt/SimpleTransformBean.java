package com.hs.frmwk.web.xslt;

import java.io.Serializable;

/**
 * JSP 및 Ant task 에서 사용하는 XSLT 변환 bean
 */
public class SimpleTransformBean extends XSLTransformerXalan2Impl implements Serializable {
}

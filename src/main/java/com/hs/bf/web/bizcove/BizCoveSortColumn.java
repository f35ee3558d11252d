/*
 * Holds one sort column read from a sortcolumn element (its name, direction and order) and writes
 * it back as a new element with the same three attributes.
 */
package com.hs.bf.web.bizcove;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;

/**
 * BizCove 스키마의 sortcolumn 엘리먼트 (&lt;sortcolumn name="creationdtime" direction="D" order="1"/&gt;)
 */
public class BizCoveSortColumn extends BizCoveObject {

    private String name = null;
    private char direction = 'A';
    private int order = 0;

    public BizCoveSortColumn(Element elem) {
        this.name = elem.getAttribute("name");
        String dir = elem.getAttribute("direction");
        // Only the first letter of direction counts, upper-cased, so desc gives 'D' and asc gives
        // 'A'. A missing or empty direction also gives 'A'.
        this.direction = null != dir && dir.length() > 0 ? Character.toUpperCase(dir.charAt(0)) : 'A';
        this.order = elem.getIntAttribute("order");
    }

    public String getName() {
        return name;
    }

    /**
     * @return 'A' 오름차순, 'D' 내림차순
     */
    public char getDirection() {
        return direction;
    }

    public int getOrder() {
        return order;
    }

    public Element toElement() {
        Element elem = new ElementImpl("sortcolumn");
        elem.setAttribute("name", name);
        elem.setAttribute("direction", String.valueOf(direction));
        elem.setAttribute("order", String.valueOf(order));
        return elem;
    }
}

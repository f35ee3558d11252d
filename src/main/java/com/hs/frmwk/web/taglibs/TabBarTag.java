/*
 * Renders a horizontal bar of tabs as one HTML table row, with a nested three-cell table per tab.
 * Captions come from tabsOrder and their targets from the tabLinks map. The caption equal to
 * selectedTab is drawn with the selected images and style class and without an HREF. The left and
 * right cells use a background image and a blank spacer sized by the margin and height settings,
 * and every image URI is prefixed with the request context path. setTabLinks fills tabsOrder from
 * the map's keys only when no order is set yet, so the order of setter calls affects the result.
 */
package com.hs.frmwk.web.taglibs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TabBarTag extends TagSupport implements HttpSessionBindingListener{
    
    /**
     * Spacer image stretched to the margin width and the tab height in the left and right cells.
     */
    private String blankImg  = "";
    
    private String tabLeftImg   = "";
    private String tabCenterImg = "";
    private String tabRightImg  = "";
    
    private String selectedTabLeftImg   = "";
    private String selectedTabCenterImg = "";
    private String selectedTabRightImg  = "";
    
    /**
     * CSS class of the links on unselected tabs.
     */
    private String tabLinkStyleClass = "";
    
    private String selectedTabLinkStyleClass = "";
    
    /**
     * With the defaults, each tab's side cells are 14 wide and 20 high, which adds 28 pixels to
     * the caption's width.
     */
    private int    tabHeight      = 20;
    private int    tabLeftMargin  = 14;
    private int    tabRightMargin = 14;
    
    private String selectedTab = "";
    
    /**
     * Maps each caption to its link target; keys are cast to String.
     */
    private Map   tabLinks     = null;
    /**
     * Captions in display order. An entry missing from tabLinks gets the text "null" as its HREF.
     */
    private List  tabsOrder    = null;
    
    public void setBlankImg(String uri){
        blankImg = uri;
    }
    
    public void setTabLeftImg(String uri){
        tabLeftImg = uri;
    }
    
    public void setTabCenterImg(String uri){
        tabCenterImg = uri;
    }
    
    public void setTabRightImg(String uri){
        tabRightImg = uri;
    }
    
    public void setSelectedTabLeftImg(String uri){
        selectedTabLeftImg = uri;
    }
    
    public void setSelectedTabCenterImg(String uri){
        selectedTabCenterImg = uri;
    }
    
    public void setSelectedTabRightImg(String uri){
        selectedTabRightImg = uri;
    }
    
    public void setTabLinks(Map tabLinks){
        this.tabLinks = tabLinks;
        // An order that is already set is kept. Otherwise the map's key iteration order, which
        // depends on the Map implementation, is copied. A later setTabsOrder call replaces it.
        if(null == tabsOrder){
            tabsOrder = new ArrayList();
            Iterator it = this.tabLinks.keySet().iterator();
            while(it.hasNext()){
                String tabCaption = (String)it.next();
                tabsOrder.add(tabCaption);
            }
        }
    }
    
    public void setTabsOrder(List tabsOrder){
        this.tabsOrder = tabsOrder;
    }
    
    public void setTabHeight(int tabHeight){
        this.tabHeight = tabHeight;
    }
    
    public void setTabLeftMargin(int tabLeftMargin){
        this.tabLeftMargin = tabLeftMargin;
    }
    
    public void setTabRightMargin(int tabRightMargin){
        this.tabRightMargin = tabRightMargin;
    }
    
    public void setTabLinkStyleClass(String tabLinkStyleClass){
        this.tabLinkStyleClass = tabLinkStyleClass;
    }
    
    public void setSelectedTabLinkStyleClass(String selectedTabLinkStyleClass){
        this.selectedTabLinkStyleClass = selectedTabLinkStyleClass;
    }
    
    public void setSelectedTab(String selectedTab){
        this.selectedTab = selectedTab;
    }
    
    public int doStartTag() throws JspException{
        try{
            ServletRequest req = (ServletRequest)pageContext.getRequest();
            JspWriter out = pageContext.getOut();
            String contextPath = ((HttpServletRequest)req).getContextPath();
            
            out.println("<TABLE CELLPADDING=\"0\" CELLSPACING=\"0\" BORDER=\"0\">");
            out.println("<TR>");
            // With no tabLinks, the output is an empty row inside the outer table.
            if(null != tabLinks){
                // setTabLinks creates tabsOrder when it is null, so the loop has an order to
                // follow.
                int tabCount = tabsOrder.size();
                for(int i=0; i != tabCount; i++){
                    String tabCaption = (String)tabsOrder.get(i);
                    String tabHref = (String)tabLinks.get(tabCaption);
                    // A null selectedTab matches no caption, so every tab renders unselected with
                    // a link.
                    boolean isSelectedTab = tabCaption.equals(selectedTab);
                    StringBuffer buf = new StringBuffer();
                    buf.append("<TD>");
                    buf.append("<TABLE CELLPADDING=\"0\" CELLSPACING=\"0\" BORDER=\"0\">");
                        buf.append("<TR>");
                        buf.append("<TD BACKGROUND=\"");
                        buf.append(contextPath);
                        buf.append(isSelectedTab? selectedTabLeftImg : tabLeftImg);
                        buf.append("\">");
                        buf.append("<IMG SRC=\"");
                        buf.append(contextPath);
                        buf.append(blankImg);
                        buf.append("\" WIDTH=\"");
                        buf.append(java.lang.Integer.toString(tabLeftMargin));
                        buf.append("\" HEIGHT=\"");
                        buf.append(java.lang.Integer.toString(tabHeight));
                        buf.append("\" BORDER=\"0\">");
                        buf.append("</TD>");
                        buf.append("<TD ALIGN=\"CENTER\" VALIGN=\"MIDDLE\" BACKGROUND=\"");
                        buf.append(contextPath);
                        buf.append(isSelectedTab? selectedTabCenterImg : tabCenterImg);
                        buf.append("\">");
                        buf.append("<A CLASS=\"");
                        buf.append(isSelectedTab? selectedTabLinkStyleClass : tabLinkStyleClass);
						// The selected tab's anchor gets no HREF, so it cannot be clicked. In
						// either case the quote appended next closes the last attribute.
						if(!isSelectedTab){
							 buf.append("\" HREF=\"");
							 buf.append(tabHref);
						}
                        buf.append("\">");
                        buf.append(tabCaption);
                        buf.append("</A>");
                        buf.append("</TD>");
                        buf.append("<TD BACKGROUND=\"");
                        buf.append(contextPath);
                        buf.append(isSelectedTab? selectedTabRightImg : tabRightImg);
                        buf.append("\">");
                        buf.append("<IMG SRC=\"");
                        buf.append(contextPath);
                        buf.append(blankImg);
                        buf.append("\" WIDTH=\"");
                        buf.append(java.lang.Integer.toString(tabRightMargin));
                        buf.append("\" HEIGHT=\"");
                        buf.append(java.lang.Integer.toString(tabHeight));
                        buf.append("\" BORDER=\"0\">");
                        buf.append("</TD>");
                        buf.append("</TR>");
                    buf.append("</TABLE>");
                    buf.append("</TD>");
                    // Each tab is built in its own buffer and written as one line.
                    out.println(buf.toString());
                }
            }
            out.println("</TR>");
            out.println("</TABLE>");
            return SKIP_BODY;
        }
        catch(Exception ex){
            throw new JspTagException(ex.getMessage());
        }
    }
    
    public void valueBound(HttpSessionBindingEvent event){}
    
    public void valueUnbound(HttpSessionBindingEvent event) {
        dispose();
    }
    
    /**
     * Clears the strings and collections; the three int sizes keep their values. Because tabsOrder
     * becomes null, a later setTabLinks rebuilds the order from the map's keys.
     */
    public void dispose() {
        blankImg    = null;
        
        tabLeftImg   = null;
        tabCenterImg = null;
        tabRightImg  = null;
        
        selectedTabLeftImg   = null;
        selectedTabCenterImg = null;
        selectedTabRightImg  = null;
        
        tabLinkStyleClass = null;
        
        selectedTabLinkStyleClass = null;
        
        selectedTab       = null;
        tabLinks          = null;
        tabsOrder         = null;
    }
}

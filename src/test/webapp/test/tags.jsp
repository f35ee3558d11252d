<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.hs.bf.web.taglibs.ContextMenu" %><%@
taglib uri="http://www.handysoft.com/bizflow/taglibs/bf" prefix="bf" %><%@
taglib uri="http://www.handysoft.com/bizflow/taglibs/frmwk" prefix="fw" %><%
	// plays a page that uses every kind of tag
	session.setAttribute("Language", "ko-KR");
	List menus = new ArrayList();
	menus.add(new ContextMenu("open item", "icon_open.gif", "Open <item>", "openItem()"));
	menus.add(new ContextMenu("delete", null, "Delete", "deleteItem()"));
	Map tabLinks = new HashMap();
	tabLinks.put("Inbox", "inbox.jsp");
	tabLinks.put("Sent", "sent.jsp");
	List tabsOrder = Arrays.asList(new String[] { "Inbox", "Sent" });
%><html><body>
<div id="button"><bf:themeButton id="save" value="Save" onclick="save()" useInputButton="false"/></div>
<div id="tab"><bf:themeTab tabLinks="<%= tabLinks %>" tabsOrder="<%= tabsOrder %>" selectedTab="Sent" tabLinkStyleClass="tab" selectedTabLinkStyleClass="tabOn" classname="tabs"/></div>
<div id="script"><bf:mergeScript src="/includes/jsutil.js,/includes/positionutil.js"/></div>
<div id="menu"><bf:contextMenu id="itemMenu" menus="<%= menus %>"/></div>
<div id="errors"><bf:pageErrors number="4341" lang="en"/></div>
<div id="style"><fw:stylesheet rel="stylesheet" type="text/css" href="/themes/default/css/common.css" uselanguage="true"/></div>
<div id="alert"><fw:jsExpr task="alert" value="Saved"/></div>
<div id="confirm"><fw:jsExpr task="confirm" value="Delete %s?" args="<%= new Object[] { \"report\" } %>" usePrintfFormat="true"/></div>
</body></html>

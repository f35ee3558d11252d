<%@ page contentType="text/plain; charset=UTF-8" import="com.hs.bf.web.util.ParamUtil, com.hs.bf.web.bizcove.util.ParameterValidationUtil, com.hs.bf.web.props.Properties" %><%
	// plays a list page: checks its parameters first, then reads them through ParamUtil
	if (!ParameterValidationUtil.validateParameters(request, response, pageContext, (Properties) application.getAttribute("bizflowProps"))) return;
	String procid = ParamUtil.getParameter("", "Numeric", application, pageContext, "procid");
	String name = ParamUtil.getParameter("", "Word", application, pageContext, "name", true);
%>sid=<%= session.getId() %>;procid=<%= procid %>;name=<%= name %>

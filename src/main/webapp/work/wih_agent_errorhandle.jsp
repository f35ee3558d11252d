<%@ page contentType="text/html; charset=UTF-8" %><%
	// where the work-item agent sends the browser after a service: errcode 0 is success
	String errcode = request.getParameter("errcode");
%><!DOCTYPE html>
<html><head><title>BizFlow</title></head>
<body><p id="result"><%= "0".equals(errcode) ? "Saved." : "The work item could not be saved (error " + (null == errcode ? "" : errcode.replace("<", "&lt;")) + ")." %></p></body></html>

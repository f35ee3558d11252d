<%@ page contentType="text/html; charset=UTF-8" import="com.hs.bf.web.beans.HWSessionInfo" %><%
	HWSessionInfo sessionInfo = (HWSessionInfo) session.getAttribute("hwSessionInfo");
%><!DOCTYPE html>
<html><head><title>BizFlow</title></head>
<body>
<h1>BizFlow</h1>
<p>Logged in as <%= sessionInfo.get("NAME").replace("&", "&amp;").replace("<", "&lt;") %> (<%= sessionInfo.get("LOGINID") %>).</p>
<p><a href="logout.jsp">Log out</a></p>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" import="com.hs.bf.web.session.security.*" %><%
	// plays a save page that accepts only a request with the token its edit page issued
	if (!SecuritySessionManager.checkSessionSecurity(request, response)) return;
%>saved

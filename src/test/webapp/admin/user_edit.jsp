<%@ page contentType="text/plain; charset=UTF-8" import="com.hs.bf.web.session.security.SecuritySessionManager" %><%
	// plays an edit page that issues a token for the save page it links to
%><%= SecuritySessionManager.getSecurityTokenUrl(request, "user_save.jsp") %>

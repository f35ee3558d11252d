<%@ page contentType="text/plain; charset=UTF-8" import="com.hs.bf.web.session.security.*" %><%
	// plays an edit page that issues a token for the save page it links to
	if (null == SecuritySessionManager.getSecurityTokenManager(request)) {
		new SecuritySessionManager(request, new SecurityTokenPolicyManager(application.getRealPath("/WEB-INF/securitypolicy.xconf"), true), true);
	}
%><%= SecuritySessionManager.getSecurityTokenUrl(request, "user_save.jsp") %>

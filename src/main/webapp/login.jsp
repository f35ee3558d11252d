<%@ page contentType="text/html; charset=UTF-8" import="com.hs.bf.web.beans.*, com.hs.bf.web.session.BFWebSession, com.hs.bf.web.session.security.*, com.hs.frmwk.web.util.DateFormatUtil" %><%
	// Log in to the BizFlow server; the session keeps hwSessionInfo and a BFWebSession that logs out when it ends.
	request.setCharacterEncoding("UTF-8");
	String loginId = request.getParameter("loginid");
	String message = "";
	if (null != loginId && "POST".equals(request.getMethod())) {
		java.util.Properties props = com.hs.bf.web.props.Properties.instance;
		try {
			HWSessionFactory factory = new HWSessionFactory();
			String sessionInfoXml = factory.newInstance().logIn(props.getProperty("com.hs.bf.web.serverIP", "127.0.0.1"),
					Integer.parseInt(props.getProperty("com.hs.bf.web.serverPort", "7201")), loginId, request.getParameter("password"), true);
			HWSessionInfo sessionInfo = new HWSessionInfo();
			sessionInfo.reset(sessionInfoXml);
			BFWebSession bfWebSession = new BFWebSession();
			bfWebSession.setHWSessionFactory(factory);
			bfWebSession.setHWSessionInfo(sessionInfo);
			session.setAttribute("hwSessionInfo", sessionInfo);
			session.setAttribute("bfWebSession", bfWebSession);
			session.setAttribute("dateFormat", new DateFormatUtil());
			session.setAttribute("Language", "en");
			// the CSRF tokens of this session, by the application's policy
			SecurityTokenPolicyManager policyManager = (SecurityTokenPolicyManager) application.getAttribute("securityTokenPolicyManager");
			if (null == policyManager) {
				policyManager = new SecurityTokenPolicyManager(application.getRealPath("/WEB-INF/securitypolicy.xconf"), true);
				application.setAttribute("securityTokenPolicyManager", policyManager);
			}
			new SecuritySessionManager(request, policyManager, true).setUserId(sessionInfo.get("USERID"));
			response.sendRedirect(request.getContextPath() + "/index.jsp");
			return;
		} catch (HWException e) {
			message = e.getMessage();
		}
	}
%><!DOCTYPE html>
<html><head><title>BizFlow - Login</title></head>
<body>
<h1>BizFlow</h1>
<form method="post" action="login.jsp">
<p class="error"><%= message.replace("&", "&amp;").replace("<", "&lt;") %></p>
<label>Login ID <input name="loginid" value="<%= null == loginId ? "" : loginId.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") %>"></label>
<label>Password <input type="password" name="password"></label>
<button type="submit">Log in</button>
</form>
</body></html>

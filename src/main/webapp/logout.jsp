<%@ page contentType="text/html; charset=UTF-8" %><%
	// Ending the session unbinds the BFWebSession, which logs out of the BizFlow server.
	session.invalidate();
	response.sendRedirect(request.getContextPath() + "/login.jsp");
%>

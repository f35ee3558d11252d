<%@ page contentType="text/plain; charset=UTF-8" %><jsp:useBean id="hwStorageFile" scope="session" class="com.hs.bf.web.storage.HWStorageFile"/><%
	// plays a download page: the file is kept for the user until the session ends
	String dir = request.getParameter("dir");
	hwStorageFile.setUserID(request.getParameter("user"));
	hwStorageFile.setXmlFilePath(dir);
	hwStorageFile.setFilePath(dir + java.io.File.separator + request.getParameter("file"), "N");
	hwStorageFile.createFile(new java.io.ByteArrayInputStream("report".getBytes("UTF-8")));
	out.print("stored");
%>

<%@ page contentType="text/html; charset=UTF-8" %><% response.setStatus(400); %><html><body><h1>400 Bad Request</h1><p>The requested service path is not valid.</p></body></html>

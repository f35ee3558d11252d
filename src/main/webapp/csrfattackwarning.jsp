<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>BizFlow - Security warning</title></head>
<body>
<h1>Security warning</h1>
<p>The request was refused: it did not carry a valid security token of this session
(a cross-site request forgery, or a page opened from an old link). Go back and open the page again.</p>
</body></html>

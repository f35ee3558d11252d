package com.hs.bf.web.wih.agent;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.wih.agent.service.GetApplicationsService;
import com.hs.bf.web.wih.agent.service.GetProcessVariablesService;
import com.hs.bf.web.wih.agent.service.GetResponsesService;
import com.hs.bf.web.wih.agent.service.GetWorkitemService;
import com.hs.bf.web.wih.agent.service.SaveApplicationService;
import com.hs.bf.web.wih.agent.util.IOUtil;
import com.hs.ja.security.SecurityUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 
 * The basic handler servlet which process the browser request. 
 */
public class BasicHandlerAgent
    extends HttpServlet
    implements HttpSessionBindingListener {

    private Hashtable serviceClasses = new Hashtable();
    private HWSessionFactory factory = null;

    public BasicHandlerAgent() {
    }

    /**
     * To initialize the servlet
     */
    public void init() {
        ServletContext servletContext = this.getServletConfig()
                .getServletContext();

        // Initialize HWSession factory
        String factoryName = this.getInitParameter(Constants.
                HWSESSION_FACTORY_BEAN_ID);
        // When the init parameter names a factory, it is looked up as a servlet context attribute
        // shared with other components. Otherwise this servlet creates its own factory.
        if (null != factoryName) {
            this.factory = (HWSessionFactory) servletContext.getAttribute(
                    factoryName);
        }
        else {
            this.factory = new HWSessionFactory();
        }

        // Initialize the service class repository
        this.serviceClasses.put(Constants.SERVICE_TYPE_GETPROCESSVARIABLES,
                                GetProcessVariablesService.class);
        this.serviceClasses.put(Constants.SERVICE_TYPE_SAVEAPPLICATION,
                                SaveApplicationService.class);
        this.serviceClasses.put(Constants.SERVICE_TYPE_GETWORKITEM,
                                GetWorkitemService.class);
        this.serviceClasses.put(Constants.SERVICE_TYPE_GETRESPONSES,
                                GetResponsesService.class);
        this.serviceClasses.put(Constants.SERVICE_TYPE_GETAPPLICATONS,
                                GetApplicationsService.class);
    }

    /**
     * Check the validation of the HWSession bean info
     * 
     * @param hwSession The HWSession bean
     * @param sessionInfoXML The HWSession bean info, which is a XML string
     * @return The result of the validation
     */
    public boolean isValidSessionInfo(HWSession hwSession,
                                      String sessionInfoXML) {
        // The session info is checked by making a real server call with it. Any HWException counts
        // as invalid, and the returned time is discarded.
        boolean result = true;
        try {
            hwSession.getCurrentServerTime(sessionInfoXML);
        }
        catch (HWException e) {
            result = false;
        }
        return result;
    }

    /**
     * To handle the request by the requested service
     */
    public void doGet(HttpServletRequest req,
                      HttpServletResponse res) throws java.io.IOException,
        javax.servlet.ServletException {
        HWSession hwSession = null;
        // A new HWSession is created for every request and passed to the service through the
        // parameter map.
        hwSession = this.factory.newInstance();

        ServletOutputStream out = res.getOutputStream();

        String serviceName = req.getParameter(Constants.
                                              PARAM_NAME_SERVICE_NAME);
        String sessionInfoXML = req.getParameter(Constants.
                                                 PARAM_NAME_SESSION_INFO_XML);
        // Both parameters must be present. Only presence is checked here; an empty value goes on
        // to the server validation.
        if (null == serviceName || null == sessionInfoXML) {
            // Wrong parameters, the error response code is 400.
            res.sendError(javax.servlet.http.HttpServletResponse.
                          SC_BAD_REQUEST);
            return;
        }
        // checking the session info validation
        if (!isValidSessionInfo(hwSession, sessionInfoXML)) {
            // Unauthorized request, the error response code is 403.
            res.sendError(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        try {
            // Map keys are the upper-case Constants.SERVICE_TYPE_* values, so service names match
            // in any case. For example, "getWorkitem" finds GetWorkitemService.
            Class serviceClass = (Class) serviceClasses.
                    get(serviceName.toUpperCase());
            if (null != serviceClass) {
                // Add hwSession object to the parameter map
                Map paramMap = this.getRequestParameterMap(req);
                // The session is wrapped in an Object[] so every map value is an array. Services
                // read element 0, as they do for the String[] request values.
                paramMap.put(Constants.HWSESSION_BEAN_ID,
                             new Object[] {hwSession});
                // A new service instance is built for each request with its no-argument
                // constructor, so no state is shared between requests.
                AgentService instance = (AgentService) serviceClass.
                        newInstance();

                instance.setParameterMap(paramMap);
                instance.setOutputStream(out);
                // The parameters and the stream must be set before doService. Results and service
                // errors go to the same output stream; errors are serialized AgentExceptions, not
                // HTTP status codes.
                instance.doService();
                // The callback runs only when doService returns normally. An exception skips it.
                if (instance.needCallBack()) {
                    // Redirect to the URI specified by the request
                    this.redirectToCallBackUri(req, res, out);
                }
            }
            else {
                AgentException ae = new AgentException(Constants.
                        ERR_NUM_INVALID_SERVICE_NAME,
                        Constants.ERR_MSG_INVALID_SERVICE_NAME, this);
                IOUtil.serialize(out, ae);
            }
        }
        catch (AgentException ae) {
            IOUtil.serialize(out, ae);
        }
        catch (Exception e) {
            //
            // It should never come here , if so, this is a
            // uncaught exception thrown by the service. Generate a generic
            // AgentException instance
            //
            AgentException ae = new AgentException(990, e.getMessage(), this);
            // Unexpected exceptions are reported as number 990, with this servlet's class name as
            // the actor.
            IOUtil.serialize(out, ae);
        }
        // Reached on every path except the 400 and 403 early returns, which leave the stream open.
        out.close();
        return;
    }

    /**
     * Mapping to the doGet method
     */
    public void doPost(HttpServletRequest req,
                       HttpServletResponse res) throws java.io.IOException,
        javax.servlet.ServletException {
        // Do the same thing as the get method
        this.doGet(req, res);
        return;
    }

    private Map getRequestParameterMap(HttpServletRequest req) {
        Hashtable paramMap = new Hashtable();
        // Each value is the full String[] from the request, so a repeated parameter keeps all its
        // values in order.
        for (Enumeration en = req.getParameterNames(); en.hasMoreElements(); ) {
            String paramName = (String) en.nextElement();
            String[] paramValues = req.getParameterValues(paramName);
            paramMap.put(paramName, paramValues);
        }
        return paramMap;
    }

    /**
     * To redirect to a jsp to call the specified call-back URI
     * @param req The request object
     * @param res The response object
     * @param out The output stream
     * @throws IOException IO exception
     */
    private void redirectToCallBackUri(HttpServletRequest req,
                                       HttpServletResponse res,
                                       ServletOutputStream out) throws
        IOException {
        String callBack = req.getParameter(Constants.PARAM_NAME_CALL_BACK);
        StringBuffer callBackUriBuf = new StringBuffer();
        String contextPath = req.getContextPath();
        // A callback is used only when it is a server-relative path. Otherwise the default
        // error-handling page under the context path is used.
        if (null != callBack && isLocalPath(callBack)) {
            callBackUriBuf.append(callBack);
        }
        else {
            callBackUriBuf.append(contextPath).append(Constants.
                    DEFAULT_CALL_BACK_URI);
        }
        // errcode=0 is joined with "?" or "&" depending on whether a query is already present. For
        // example, "/app/p.jsp?x=1" becomes "/app/p.jsp?x=1&errcode=0".
        if (-1 == callBackUriBuf.toString().indexOf("?")) {
            callBackUriBuf.append("?errcode=0"); //no error
        }
        else {
            callBackUriBuf.append("&errcode=0"); //no error
        }
        String callBackUri = callBackUriBuf.toString();
        // An HTTP redirect is sent only when the context path is not empty and the URI starts with
        // it. For the root context, or a URI outside the context, a script page sets location.href
        // instead.
        if (0 != contextPath.length() &&
            callBackUri.startsWith(contextPath)) {
            res.sendRedirect(SecurityUtil.removeCRLF(callBackUri));
        }
        else {
            out.println("<HTML>");
            out.println("<HEAD>");
            out.println("<SCRIPT LANGUAGE='JAVASCRIPT'>");
            out.println("<!--");
            out.print("location.href = '");
            // The backslash is escaped first so that the escapes added for quotes and angle
            // brackets are not doubled. The value sits inside a single-quoted script string.
            out.print(callBackUri.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("<", "\\x3c").replace(">", "\\x3e"));
            out.println("';");
            out.println("//-->");
            out.println("</SCRIPT>");
            out.println("</HEAD>");
            out.println("</HTML>");
        }
    }

    /**
     * Whether the URI is a path on this server
     * @param uri The URI to check
     * @return true if the URI is a server-relative path
     */
    private static boolean isLocalPath(String uri) {
        // Only paths with a single leading "/" are accepted, because "//host" would name another
        // host. Control characters below 0x20 and backslashes are rejected anywhere in the path.
        if (!uri.startsWith("/") || uri.startsWith("//")) {
            return false;
        }
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            if (c < 0x20 || c == '\\') {
                return false;
            }
        }
        return true;
    }

    /**
     * The valueBound method of the HttpSessionBindingListener. No
     * actual doings now
     * 
     * @param e The HttpSessionBindingEvent
     */
    public void valueBound(javax.servlet.http.HttpSessionBindingEvent e) {
        // do nothing
    }

    /**
     * The valueUnbound method of the HttpSessionBindingListener, which
     * calls the dispose() method
     * 
     * @param e The HttpSessionBindingEvent
     */
    public void valueUnbound(javax.servlet.http.HttpSessionBindingEvent e) {
        this.dispose();
    }
    
    /**
     * To dispose all the object references
     */
    public void dispose() {
        // After this the servlet can no longer serve requests.
        this.serviceClasses = null;
        this.factory = null;
    }
    
}//End of class

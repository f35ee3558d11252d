/*
 * Servlet that fetches the page named by the targeturl parameter and streams its bytes back,
 * treating GET and POST alike. init reads SSL settings once and may set JVM-wide properties. doGet
 * may move the target onto a configured host, then refuses bad targets and appends the caller's
 * jssnid as a jsessionid path parameter. It forwards the other request parameters, re-encoded with
 * charsets stored in the session, and copies the response through in fixed-size chunks.
 */
package com.hs.frmwk.web.util;

import com.hs.frmwk.web.locale.HWEncoder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class URLSurrogater extends HttpServlet {
    static Logger logger = Logger.getLogger(URLSurrogater.class);
    /**
     * Both parameters are read here and left out of the forwarded query.
     */
    public static final String TARGET_URL_PARAM_NAME = "targeturl";
    public static final String TARGET_JSESSIONID = "jssnid";
    public static final int MAX_BUF_LEN = 4096;
    private String keyStorePath  = null;
    private String protocolHandlerPkgs = null;
    private String sslProviderName = null;
    /**
     * Only the init value true, in any letter case, sets this; when it is false and a default host
     * is set, https targets are fetched over http.
     */
    boolean sslMode = false;
    private String defaultHost = null;
    
    public void init() {
        try{
            String sslModeParam = getInitParameter("com.hs.frmwk.web.util.URLSurrogater.sslMode");
            this.sslMode = ("true".equalsIgnoreCase(sslModeParam))?true:false;
            this.keyStorePath = getInitParameter("com.hs.frmwk.web.util.URLSurrogater.keyStorePath");
            this.protocolHandlerPkgs = getInitParameter("com.hs.frmwk.web.util.URLSurrogater.protocolHandlerPkgs");
            this.sslProviderName = getInitParameter("com.hs.frmwk.web.util.URLSurrogater.sslProviderName");
            this.defaultHost = getInitParameter("com.hs.frmwk.web.util.URLSurrogater.defaultHost");
            
            // These settings apply only in SSL mode and only while no trust store is set, and they
            // change system properties for the whole JVM. The provider class, loaded by name,
            // needs a public no-argument constructor and is added through Security.addProvider.
            // Any failure is swallowed, keeping whatever was set before it.
            if(this.sslMode && (null == System.getProperty("javax.net.ssl.trustStore") || 
                    "".equals(System.getProperty("javax.net.ssl.trustStore")))){
                if(null != this.keyStorePath)
                    System.setProperty("javax.net.ssl.trustStore", this.keyStorePath);
                
                if(null != this.protocolHandlerPkgs)
                    System.setProperty("java.protocol.handler.pkgs", this.protocolHandlerPkgs);
                
                if(null != this.sslProviderName){
                    Class providerType = Class.forName("java.security.Provider");
                    Class[] clazzArgs = new Class[1];
                    clazzArgs[0] = providerType;
                    Class securityClazz = Class.forName("java.security.Security");
                    Method addProviderMethod = securityClazz.getMethod("addProvider", clazzArgs);
                    Class providerClazz = Class.forName(this.sslProviderName);
                    Object[] args = new Object[1];
                    args[0] = providerClazz.newInstance();
                    addProviderMethod.invoke(null, args);
                }
            }
        }catch(Exception e){
        }
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException {
        HttpSession session = req.getSession();
        String sFromCharSet = (String) session.getAttribute("FromCharSet");
        String sToCharSet   = (String) session.getAttribute("ToCharSet");
        String charSet = (String) session.getAttribute("LangCharSet");

        String targetUrl  = req.getParameter(TARGET_URL_PARAM_NAME);
        if(null != this.defaultHost && this.defaultHost.length() > 0){
            try{
                URL originalURL = null;
                if(!this.sslMode && targetUrl.startsWith("https://"))
                    originalURL = new URL("http://"+targetUrl.substring("https://".length()));
                else
                    originalURL = new URL(targetUrl);
                
                StringBuffer newTargetUrlBuf = new StringBuffer(this.defaultHost);
                newTargetUrlBuf.append(originalURL.getFile());
                targetUrl = newTargetUrlBuf.toString();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            
        }
        URL checkURL = null;
        try{
            checkURL = new URL(targetUrl);
        }catch(Exception ex){
        }
        // A 403 is sent when the target does not parse, uses a scheme other than http or https,
        // or, with no default host, names a host other than this request's server name. With a
        // default host the host test is skipped.
        if(null == checkURL
                || !("http".equalsIgnoreCase(checkURL.getProtocol()) || "https".equalsIgnoreCase(checkURL.getProtocol()))
                || ((null == this.defaultHost || this.defaultHost.length() == 0)
                    && !req.getServerName().equalsIgnoreCase(checkURL.getHost()))){
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String jssnId     = req.getParameter(TARGET_JSESSIONID);
        
        int questionMarkOffset = targetUrl.indexOf('?');
        // Tracks whether the URL already has a query, so each forwarded parameter starts with ? or
        // &.
        boolean hasQuestionMark = (-1 != questionMarkOffset);
        StringBuffer targetUrlBuf = new StringBuffer(targetUrl);
        if (!hasQuestionMark) {
            // ;jsessionid=xxxx?parm1=x&parm2=y
            targetUrlBuf.append(";jsessionid=");
            targetUrlBuf.append(jssnId);
        } else {
            // xxx.xxx;jsessionid=xxxx?parm1=x&parm2=y
            targetUrlBuf.insert(questionMarkOffset, ";jsessionid="+jssnId);
        }
        
        //파라미터 설정
        try{
            Enumeration enumParamNames = req.getParameterNames();
            while(enumParamNames.hasMoreElements()){
                String paramName = (String) enumParamNames.nextElement();
                String paramValue = req.getParameter(paramName);
                // Only the first value of each parameter is forwarded; if re-encoding fails, the
                // value is kept as received.
                try {
                    paramValue = HWEncoder.encode(paramValue, sFromCharSet, sToCharSet);
                } catch (Exception encEx) {
					// ignore encoding exceptions
				}
                
                if(!TARGET_URL_PARAM_NAME.equalsIgnoreCase(paramName) && 
                    !TARGET_JSESSIONID.equalsIgnoreCase(paramName)) {
                    if (!hasQuestionMark) {
                        targetUrlBuf.append('?');
                        hasQuestionMark = true;
                    } else 
                        targetUrlBuf.append('&');
                    
                    targetUrlBuf.append(URLEncoder.encode(paramName));
                    targetUrlBuf.append('=');
                    targetUrlBuf.append(URLEncoder.encode(paramValue));
                }
            }
        }catch(Exception e){e.printStackTrace();}
        
        // The content type comes from the session charset, not from the fetched page.
        if (charSet != null)
            res.setContentType("text/html;charset=" + charSet);
        else
            res.setContentType("text/html");

        // Taken before the fetch, so a failed fetch is only printed and the client gets an empty
        // body with the content type already set.
        ServletOutputStream out = res.getOutputStream();
        
        try{
            URL url = new URL(targetUrlBuf.toString());

            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            byte[] bytes = new byte[MAX_BUF_LEN];

            int readLen = bis.read(bytes,0,MAX_BUF_LEN);

            while(-1 != readLen) {
                out.write(bytes,0,readLen);
                out.flush();
                readLen = bis.read(bytes,0,MAX_BUF_LEN);
            }

            bis.close();

        }catch(Exception e){e.printStackTrace();}
        out.close();
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res) 
    throws IOException, ServletException {
        // POST parameters are forwarded the same way, so the target is still fetched with a GET
        // that carries them in the query.
        doGet(req,res);
    }
}

package com.hs.bf.web.session.security;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.logger.AdminAuditLogger;
import com.hs.bf.web.theme.ThemeResourceManager;
import com.hs.frmwk.web.upload.MultipartHttpServletRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 *
 * This class provides functional base for domain and instance security token management.
 *  There is one instance of this class created for user and stored in session.</p>
 */
public class SecuritySessionManager implements Serializable, HttpSessionBindingListener {

    protected static Log   logger = LogFactory.getLog(SecuritySessionManager.class.getName());

    public static String DEFAULT_CSRF_WARNING_PAGE = "/csrfattackwarning.jsp";

    public static final String SecurityManagerKey = "securitySessionManager";

    /**
     * Prefix of the token parameter names and also the name of the parameter that carries the
     * chosen key name.
     */
    public final String PageKeyParamName = "__PK_";

    /**
     * The request attribute name used by the valid secure request indicator .
     */
    private final String ValidSecureRequestKey = "_ValidSecureRequest_";

    // process the generation of security tokens
    private SecurityTokenGenerator securityTokenGenerator = SecurityTokenGenerator
        .getInstance();

    /**
     * Path relative to the context root, used by the two-argument sendRedirect.
     */
    public String errorPage = DEFAULT_CSRF_WARNING_PAGE;

    /** The security token policy manager. */
    private SecurityTokenPolicyManager securityTokenPolicyManager = null;

    /** The user id. */
    private String userId;

    /** The user client ip. */
    private String userClientIp;

    /** The time. */
    private long time;

    /** The security tokens. */
    private Hashtable<String,SecurityToken> securityTokens = new Hashtable<String,SecurityToken>();

    /** The security tokens by uri. */
    private Hashtable<String,SecurityToken> securityTokensByUri = new Hashtable<String,SecurityToken>();

    /**
     * Default constructor.
     */
    public SecuritySessionManager() {
    }

    /**
     * The Constructor.  Initializes the manager and optionally binds it to the session.
     *
     * @param request The current HTTP request.
     * @param securityTokenPolicyManager The security token policy manager.
     * @param bindToSession The flag to bind this manager to session.
     */
    public SecuritySessionManager(HttpServletRequest request, SecurityTokenPolicyManager securityTokenPolicyManager,
        boolean bindToSession) {

        this.securityTokenPolicyManager = securityTokenPolicyManager;
        initialize(request);

        if (bindToSession) {

            // when bound to the session, "valueBound" will be called
            request.getSession().setAttribute(SecurityManagerKey, this);
        }
    }

    /**
     * Initialize the security manager key info.
     *
     * @param request The request.
     */
    public void initialize(HttpServletRequest request) {
        // Re-initializing drops the user id and every issued token, so previously rendered pages
        // will fail verification.
        clearAll();
        userClientIp = request.getRemoteAddr();
        // Time at which this manager was last initialized.
        time = System.currentTimeMillis();
        if (logger.isDebugEnabled())
            logger.debug(userClientIp + "-" + request.getServletPath() + ": Security Manger initialized");
    }

    /**
     * Clear the security token objects.
     */
    private void clearTokens() {
        if (null != securityTokens) {
            securityTokens.clear();
            securityTokens = null;
        }
        if (null != securityTokensByUri) {
            securityTokensByUri.clear();
            securityTokensByUri = null;
        }
    }

    /**
     * Clear all objects.
     */
    private void clearAll() {
        {
            userId = null;
            userClientIp = null;

            clearTokens();
        }
    }

    /**
     * Adds the security token.
     *
     * @param st The security token.
     */
    private void addSecurityToken(SecurityToken st) {
        // The maps are set to null by clearTokens and rebuilt here on first use. Readers elsewhere
        // null-check them for that reason.
        if (null == securityTokens)
            securityTokens = new Hashtable<String,SecurityToken>();

        if (null == securityTokensByUri)
            securityTokensByUri = new Hashtable<String,SecurityToken>();
        if (null != st) {
            // Tokens are indexed both by token string, for verification, and by issuing URI, for
            // reuse on the same page. A newer token for a URI replaces the URI entry but leaves
            // the older one reachable by its string.
            securityTokens.put(st.toTokenString(), st);
            securityTokensByUri.put(st.getIssuedUri(), st);
        }
    }

    /**
     * Reset and clear up the security manager.
     */
    public void reset() {
        clearAll();
    }

    /**
     * Creates a new security token.
     *
     * @param request The current HTTP request.
     *
     * @return the security token created.
     */
    private SecurityToken createNewSecurityToken(HttpServletRequest request) {
        return createNewSecurityToken(request, (List) null);
    }

    /**
     * Create new security token by programming call.
     *
     * @param request The httprequest
     * @param validUris The valid target URIs - null create a token valid for all URIs.
     *
     * @return the new security token
     */
    private SecurityToken createNewSecurityToken(HttpServletRequest request,
        String[] validUris) {
        return createNewSecurityToken(request, null != validUris
            ? Arrays.asList(validUris) : null);
    }

    /**
     * Create new security token.
     *
     * @param request The httprequest
     * @param validUriList The valid target URIs - null create a token valid for all URIs.
     *
     * @return the new security token
     */
    private SecurityToken createNewSecurityToken(HttpServletRequest request, List validUriList) {

        SecurityToken securityToken = securityTokenGenerator.getSecurityToken(userId, request.getRemoteAddr(), request.getServletPath(), validUriList);

        addSecurityToken(securityToken);
        if (logger.isDebugEnabled())
            logger.debug(request.getRemoteAddr() + "-" + request.getServletPath()
                + " # Issued token, totalIssuedTokenSize="
                + securityTokensByUri.size() + "-" + securityTokens.size() +
                ", SecurityToken=" + securityToken.toString());
        return securityToken;
    }

    /**
     * Create the new security token by policy or a dummy token if the target page does not use this feature.
     * @param request The HTTP request.
     * @return the new security token
     */
    public SecurityToken createNewSecurityTokenByPolicy(HttpServletRequest request) {

        SecurityToken securityToken = null;

        SecurityTokenPolicy securityTokenPolicy = getSecurityTokenPolicy(request);

        // Only issuable pages get a real token. Other pages receive a dummy token.
        if (null != securityTokenPolicy && securityTokenPolicy.isIssuable())
            securityToken = createUniqueSecurityToken(request, securityTokenPolicy.getValidUriList());

        if (null == securityToken)
            securityToken = SecurityToken.createDummySecurityToken();
        return securityToken;
    }

    /**
     * Creates a unique security token by programming call.
     *
     * @param request The httprequest
     * @param validUris The valid target URIs - null create a token valid for all URIs.
     *
     * @return the new security token
     */
    public SecurityToken createUniqueSecurityToken(HttpServletRequest request, String[] validUris) {
        return createUniqueSecurityToken(request, null != validUris
            ? Arrays.asList(validUris) : null);
    }

    /**
     * Creates a unique security token.
     *
     * @param request The httprequest
     * @param validUriList The valid target URIs - null create a token valid for all URIs.
     *
     * @return the new security token
     */
    public synchronized SecurityToken createUniqueSecurityToken(HttpServletRequest request, List validUriList) {

        // always create a unique token for "issuable" page.
        String servletPath = request.getServletPath();

        if (null != securityTokensByUri) {

            // this is the issued token from issuable page
	        SecurityToken st = (SecurityToken) securityTokensByUri.get(servletPath);

	        // if it already has, remove it.
            removeSecurityToken(st, request.getServletPath());
        }

        // create a new token to overwrite the valid token for this page
        return createNewSecurityToken(request, validUriList);
    }

    /**
     * Looks up a security token by its token string.
     *
     * @param tokenString the security token string
     *
     * @return the security token
     */
    public SecurityToken getSecurityToken(String tokenString) {

        SecurityToken st = null;
        // Returns null after the tokens were cleared or for an unknown string.
        if (null != securityTokens)
            st = (SecurityToken) securityTokens.get(tokenString);

        return st;
    }

    /**
     * Gets an active security token stored in this manager or create a new one.
     *
     * @param request the httprequest
     *
     * @return the security token
     */
    public SecurityToken getSecurityToken(HttpServletRequest request) {

        SecurityToken securityToken = null;

        // always return the valid active token for "target" page.

        String servletPath = request.getServletPath();
        if (null != securityTokensByUri)
            securityToken = (SecurityToken) securityTokensByUri.get(servletPath);

        // A page reuses its current token until it is marked dirty. A dirty or missing entry gets
        // a fresh token, or a dummy one when the page's policy is not issuable, so the result is
        // never null.
        if (null == securityToken || securityToken.isDirty()) {
            securityToken = createNewSecurityTokenByPolicy(request);
        } else {
            if (logger.isDebugEnabled()) {
                String includeServletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");
                logger.debug(request.getRemoteAddr() + "-" + request.getServletPath()
                    + (null != includeServletPath ? " --> " +
                        includeServletPath : "") + " # Reuse token, totalIssuedTokenSize="
                    + securityTokensByUri.size() + "-" + securityTokens.size() +
                    ", SecurityToken=" + securityToken.toString());
            }
        }

        return securityToken;
    }

    /**
     * Gets an active security token string stored in this manager or create a new one.
     *
     * @param request the HTTP request.
     *
     * @return the security token string
     */
    public String getSecurityTokenString(HttpServletRequest request) {
        // getSecurityToken never returns null here because a dummy token is substituted.
        SecurityToken securityToken = getSecurityToken(request);
        return securityToken.toTokenString();
    }

    /**
     * Remove a batch of dirty security tokens that are older than the valid age.
     *
     * @return <code>true</code>, if the batch limit was reached. <code>false</code>, otherwise.
     */
    private boolean removeOldSecurityToken() {
        long currentTime = System.currentTimeMillis();
        long age = SecurityTokenPolicyManager.getValidAge();
        int maxRemoveCount = SecurityTokenPolicyManager.getRemoveCountPerRemoveEvent();

        int count = 0;

        if (null != securityTokens)
            for (Enumeration e = securityTokens.elements(); e.hasMoreElements();) {
                SecurityToken st = (SecurityToken) e.nextElement();
                // remove dirty tokens older than the valid age
                if (st != null && st.isDirty() && (currentTime - st.getTime()) > age) {
                    count++;
                    // Both maps must lose the token together, or a lookup by URI could return a
                    // token that a lookup by string no longer finds.
                    securityTokensByUri.remove(st.getIssuedUri());
                    securityTokens.remove(st.toTokenString());
                    if (logger.isInfoEnabled())
                        logger.info(st.getUserClientIp() + "-" +
                            " # Remove token, issuedURI=" +
                            st.getIssuedUri() + ", token=" +
                            st + ", tokenSize=" +
                            securityTokensByUri.size() + "-" + securityTokens.size());

                    if (count >= maxRemoveCount)
                        return true;
                }
            }
        return false;
    }

    /**
     * Call from resource to remove the security tokens.
     *
     * @param securityToken the security token
     * @param servletPath the servlet path
     *
     * @return <code>true</code>, if successful
     */
    public boolean removeSecurityToken(SecurityToken securityToken, String servletPath) {
        boolean rc = false;

        // The token is only marked dirty, so it is still accepted until it ages out. Then a sweep
        // of aged dirty tokens runs, which may not include this one yet.
        if (null != securityToken) {
            securityToken.setDirty(true);
            removeOldSecurityToken();
            rc = true;
        }
        return rc;
    }

    /**
     * Removes the security token.
     *
     * @param tokenString the security token string
     * @param servletPath the servlet path
     *
     * @return <code>true</code>, if successful
     */
    public boolean removeSecurityToken(String tokenString, String servletPath) {
        boolean rc = false;

        if (null != tokenString) {
            SecurityToken st = (SecurityToken) securityTokens.get(tokenString);
            rc = removeSecurityToken(st, servletPath);
        }
        return rc;
    }

    /**
     * Remove a batch of old dirty tokens.
     *
     * @param request the HTTP request.
     *
     * @return true, if the batch limit was reached.  false otherwise.
     */
    public boolean removeSecurityToken(HttpServletRequest request) {
        return removeOldSecurityToken();
    }

    /**
     * Returns the security token sent with the request.
     *
     * @param request the request.
     *
     * @return the request security token.
     */
    public String getRequestSecurityToken(HttpServletRequest request) {

        return request.getParameter(getPageKeyParamName(request));
    }

    /**
     * Decrypts the issued URI from the key parameter name.
     *
     * @param keyParamName - the parameter name including the encrypted issued URI
     * @return the decrypted issued URI, or an empty string
     */
    public String getIssuedUriFromKeyParamName(String keyParamName) {
        String issuedUri = "";
        // The key name must not be null. A name without the prefix yields an empty issued URI,
        // which can match no token's issued URI unless that URI is also empty.
        if (keyParamName.startsWith(PageKeyParamName)) {
            String s = keyParamName.substring(PageKeyParamName.length());
            issuedUri = SecurityTokenUtil.decryptString(s);
        }
        return issuedUri;
    }

    /**
     * Check if to start checking security token.
     * @param request The HTTP request.
     * @param response The HTTP response.
     * @param securityTokenPolicy The security policy for the target page.
     * @return true, verify the security token.  false otherwise.
     */
    private boolean checkVerifyingCondition(HttpServletRequest request, HttpServletResponse response, SecurityTokenPolicy securityTokenPolicy) {

        boolean verify = true;

        if (null != securityTokenPolicy) {
            String verifyingCondition = securityTokenPolicy.getVerifyingCondition();
            if (null != verifyingCondition && verifyingCondition.length()>0) {

                // for now every action check is using new object to avoid synchronize.
                    JexlEngine jexlEngine = new JexlEngine();

                    Expression e = jexlEngine.createExpression( verifyingCondition );

                JexlContext jc = new MapContext();
                jc.set("request", request);
                jc.set("response", response);
                Object o = e.evaluate(jc);
                if (o instanceof java.lang.Boolean)
                    verify = ((Boolean) o).booleanValue();
                if (logger.isDebugEnabled())
                    logger.debug(request.getRemoteAddr() + "-" + request.getServletPath() + " # Check verifyingCondition=" + verify + ", verifyingCondition=" + verifyingCondition);
            }
        }
        return verify;
    }

    /**
     * Clear all tokens when the policy asks for it, except for included requests.
     */
    private void clearTokens(HttpServletRequest request, SecurityTokenPolicy securityTokenPolicy) {

        String includeServletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");
        // Tokens are cleared only for top-level requests whose policy asks for it, so an included
        // page cannot wipe the outer page's tokens.
        if (null == includeServletPath && null != securityTokenPolicy && securityTokenPolicy.isClearSessionTokens()) {
            clearTokens();
            if (logger.isDebugEnabled())
                logger.debug(request.getRemoteAddr() + "-" + request.getServletPath() + " # Clear tokens for " + userId);
        }
    }

    /**
     * Check if the page is using the valid security token.
     *
     * @param request the HTTP request
     * @param response the HTTP response
     *
     * @return true, if successful
     * @exception IOException Signals that an I/O exception has occurred.
     */
    public boolean checkSessionSecurityToken(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        boolean isValid = true;

        if (isUseSecurityManger()) {
            // Included requests skip verification; the outer request has already checked the
            // token.
            String includeServletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");

            // do not verify if this is called from include. The verify will happen on outer tag level.
            if (null == includeServletPath) {
                // check if we have already validated this request
                Object validSecureRequest = request.getAttribute(ValidSecureRequestKey);
                // The outcome is cached as a request attribute, so repeated calls within one
                // request, such as from a filter and a tag, verify and consume the token only
                // once.
                if (null != validSecureRequest) {
                    isValid = "true".equalsIgnoreCase(validSecureRequest.toString());
                    if (logger.isDebugEnabled())
                        logger.debug(request.getRemoteAddr() + "-" + request.getServletPath() + " # is already validated. Validation=" + isValid);
                } else {

                    SecurityTokenPolicy securityTokenPolicy = getSecurityTokenPolicy(request);

                    if (null != securityTokenPolicy) {
                        if (isSecurityTokenVerifying(request, securityTokenPolicy)) {
                            boolean removeTokenAfterChecking = securityTokenPolicy.isRemoveTokenAfterVerifying();

                            // When the condition says not to verify but tokens are removed after
                            // verifying, a batch of aged dirty tokens is still swept.
                            if (checkVerifyingCondition(request, response, securityTokenPolicy)) {
                                String servletPath = request.getServletPath();
                                String keyParamName = getPageKeyParamName(request);
                                String tokenString = request.getParameter(keyParamName);
                                String issuedUri = getIssuedUriFromKeyParamName(keyParamName);
                                // Verification runs before clearTokens below, because clearing
                                // first would drop the very token being checked. A false result
                                // has already written the warning script into the response, so the
                                // caller should stop rendering.
                                isValid = isValidSecurityTokenString(tokenString, servletPath, issuedUri, request.getRemoteAddr());

                                if (!isValid)
                                    sendRedirect(request, response);
                                else if (removeTokenAfterChecking)
                                    removeSecurityToken(tokenString, servletPath);
                            } else if (removeTokenAfterChecking)
                                removeSecurityToken(request);
                        }
                        clearTokens(request, securityTokenPolicy);
                    }
                    request.setAttribute(ValidSecureRequestKey, Boolean.valueOf(isValid));
                }
            } else {
                if (logger.isDebugEnabled())
                    logger.debug(request.getRemoteAddr() + "- Skip verifying " + includeServletPath + " included by " + request.getServletPath());
            }
        }

        return isValid;
    }

    /**
     * Check security token string.
     *
     * @param request the HTTP request
     *
     * @return true, if successful
     */
    public boolean isValidSecurityTokenString(HttpServletRequest request) {
        String keyParamName = getPageKeyParamName(request);
        String tokenString = request.getParameter(keyParamName);
        String servletPath = request.getServletPath();
        String issuedUri = getIssuedUriFromKeyParamName(keyParamName);
        if (logger.isDebugEnabled())
            logger.debug(request.getRemoteAddr() + "-" + servletPath + " # Verifying token, issuedURI=" + issuedUri + ", token=" + tokenString + ", keyParam=" + keyParamName);
        return isValidSecurityTokenString(tokenString, servletPath, issuedUri, request.getRemoteAddr());
    }

    /**
     * Check security token string.
     *
     * @param tokenString the security token string
     * @param servletPath the servlet path of the request resource
     * @param issuedUri the issued uri
     * @param clientIp the client ip
     *
     * @return true, if successful
     */
    public boolean isValidSecurityTokenString(String tokenString, String servletPath, String issuedUri, String clientIp) {

        // When the token feature is off, every token string is valid, including null.
        boolean valid = !securityTokenPolicyManager.isUseSecurityToken();
        if (!valid) {
            if (null != tokenString) {
                SecurityToken st = getSecurityToken(tokenString);
                if (null != st) {
                    // Dirty tokens are still accepted until their age from getTime() exceeds the
                    // valid age. Only then are they rejected, and the removal sweep drops them
                    // later.
                    if (st.isDirty() && (System.currentTimeMillis() - st.getTime()) > SecurityTokenPolicyManager.getValidAge()) {
                        valid = false;
                    } else if (issuedUri.equals(st.getIssuedUri())) {
                        valid = true;
                        if (null != servletPath) {
                            List validUriList = st.getValidUriList();
                            if (null != validUriList && !validUriList.contains(servletPath)) {
                                valid = false;
                                if (logger.isWarnEnabled())
                                    logger.error(st.getUserClientIp() + "-" + servletPath + " # No valid uri, issuedURI=" + issuedUri + ", SecurityToken=" + st.toString());
                            }
                        }
                    }
                    if (valid && logger.isDebugEnabled())
                        logger.debug(st.getUserClientIp() + "-" + servletPath + " # Validation=" + valid +
                            ", issuedURI=" + issuedUri + ", SecurityToken=" + st.toString());
                    else if (!valid && logger.isWarnEnabled())
                        logger.error(st.getUserClientIp() + "-" + servletPath + " # Validation=" + valid +
                            ", issuedURI=" + issuedUri + ", SecurityToken=" + st.toString());
                } else if (logger.isWarnEnabled())
                    logger.error(clientIp + "-" + servletPath + " # Invalid token, issuedURI=" + issuedUri + ", token=" + tokenString);
            } else if (logger.isWarnEnabled())
                logger.error(clientIp + "-" + servletPath + " # null token, issuedURI=" + issuedUri);
        }
        return valid;
    }

    /**
     * Write csrf attack log.
     * @param request the HTTP request
     */
    private void writeExceptionLog(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        String refererPath = "";
        String referer = request.getHeader("referer");
        if (referer != null) {
            try {
                URL urlReferer = new URL(referer);
                if (urlReferer != null) {
                    refererPath = urlReferer.getPath();
                    if (refererPath != null) {
                        String contextPath = request.getContextPath();
                        // The context path is stripped only when the referer path is longer, so a
                        // referer of exactly the context root keeps its full path.
                        if (contextPath != null && !"".equals(contextPath) && refererPath.length() > contextPath.length()) {
                            refererPath = refererPath.substring(contextPath.length());
                        }
                    }
                }
            } catch (Exception exp) {
            }
        }
        String keyParamName = getPageKeyParamName(request);
        String tokenString = request.getParameter(keyParamName);
        StringBuffer buffer = new StringBuffer();
        buffer.append("CSRF WARNING: User accessed ").append(servletPath)
            .append(" via ").append(refererPath).append(" from ").append(request.getRemoteAddr())
            .append(" without valid access security token.").append(" Token=").append(tokenString);
        String msg = buffer.toString();

        String[] recommendedActions = new String[]
            {
                msg,
                "  All valid referrer and target pages should be explicitly registered in securitypolicy.xconf.",
                "  Recommended action 1.1 for referrer URI: If you have " + refererPath +
                    " in securitypolicy.xconf, set 'issuable' to 'true'.  Do not change the existing setting for 'verifying'.",
                "    <SecurityToken uri=\""+refererPath+"\" issuable=\"true\" .../>",
                "  Recommended action 1.2 for referrer URI: If you do not have " + refererPath +
                    " in securitypolicy.xconf, add the following to the end of securitypolixy.xconf:",
                "    <SecurityToken uri=\""+refererPath+"\" issuable=\"true\" verifying=\"false\"/>",
                "  Recommended action 2.1 for target URI: If you have " + servletPath +
                    " in securitypolicy.xconf, set 'verifying' to 'true'. Do not change the existing setting for 'issuable'.",
                "    <SecurityToken uri=\""+servletPath+"\" ... verifying=\"true\"/>",
                "  Recommended action 2.2: If you do not have " + servletPath +
                    " in securitypolicy.xconf, add the following to the end of securitypolixy.xconf:",
                "    <SecurityToken uri=\""+servletPath+"\" issuable=\"false\" verifying=\"true\"/>",
                "  Recommended action 3: If 2.1 or 2.2 does not solve the problem, try adding removeTokenAfterVerifying as follows.",
                "    <SecurityToken uri=\""+servletPath+"\" ...  verifying=\"true\" removeTokenAfterVerifying=\"false\"/>",
                "  Recommended action 4: If you are not sure what to do, please contact Acme Customer Support with this error message and your securitypolicy.xconf."};

        // Each line goes to both the log and standard output, then once to the admin audit log
        // with the summary message.
        for (int i = 0; i < recommendedActions.length; i++) {

            logger.error(recommendedActions[i]);
            System.out.println(recommendedActions[i]);
        }

        {
            AdminAuditLogger auditLogger = new AdminAuditLogger(request, AuditEvent.Security, "URI", AuditObjectType.HttpRequestCSRF, "URI");
            auditLogger.setDetail(msg);
            auditLogger.writeLog();
        }
    }

    /**
     * Clear the session.
     *
     * @param session the session
     */
    public void clearSession(HttpSession session) {

        try {
            // remove all session attributes
            Enumeration sessionAttrNames = session.getAttributeNames();
            // Each attribute is removed separately and failures are ignored, so one failing
            // attribute does not stop the rest. Removing this manager's own attribute calls
            // valueUnbound.
            while (sessionAttrNames.hasMoreElements()) {
                String name = (String) sessionAttrNames.nextElement();

                try {
                    session.removeAttribute(name);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Write a client-side script that sends the client to the error page.
     *
     * @param request the HTTP request
     * @param response the HTTP response
     *
     * @throws IOException
     */
    public void sendRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
		sendRedirect(request, response, errorPage);
	}

    /**
     * Write a client-side script that sends the client to the error page.
     *
     * @param request the HTTP request
     * @param response the HTTP response
     * @param errorPage The error page.
     *
     * @throws IOException
     */
	public void sendRedirect(HttpServletRequest request, HttpServletResponse response, String errorPage) throws IOException {
		writeExceptionLog(request);
		StringBuffer errorURI = new StringBuffer(20);
        // The warning page path is relative to the web application, so the context path is
        // prepended.
        errorURI.append(request.getContextPath());
		errorURI.append(errorPage);
        /*
        Send a client-side javascript to remove the PK token and
		send the client to a valid error page
        */
        String csrfJsUrl = "/includes/csrf.js";
        try {
            // The theme manager may return a versioned URI. Any failure falls back to the plain
            // script path.
            csrfJsUrl = ThemeResourceManager.instance.getResourceVersionUri(csrfJsUrl,request.getSession().getServletContext());
        } catch (Exception any) {
        // just default back to the original location
            csrfJsUrl = "/includes/csrf.js";
        }

        PrintWriter out = response.getWriter();
		out.println("<script>");
        out.print("var __csrf_warning_url=\"");
		out.print(errorURI);
        out.println("\";");
		out.println("</script>");
        out.print("<script type=\"text/javascript\" src=\"");
		out.print(request.getContextPath());
        out.print(csrfJsUrl);
        out.println("\"></script>");
		// Flushing commits the response, so no status change or real redirect is possible
		// afterwards.
		out.flush();
	}

    /**
     * Return the valid key param pair for appending to a URL.
     *
     * @param request The request.
     * @param prefix The prefix to be prepending.
     *
     * @return the page key pair param string.
     */
    public String getPageKeyParamString(HttpServletRequest request, String prefix) {

        if (isUseSecurityManger()) {
            String keyParamString = getPageKeyParamString(request);
            // An empty key string, such as from a dummy token with an empty string, returns ""
            // without the prefix.
            if (null != keyParamString && keyParamString.length() > 0) {
                StringBuffer buffer = new StringBuffer(prefix);
                buffer.append(keyParamString);
                return buffer.toString();
            }
        }
        return "";
    }

    /**
     * Return the valid key token string.
     *
     * @param request The request
     *
     * @return the string
     */
    private String getPageKeyParamString(HttpServletRequest request) {

        String tokenString = getSecurityTokenString(request);
        if (null != tokenString && tokenString.length() > 0) {
            String keyName = createPageKeyParamName(request);

            StringBuffer buffer = new StringBuffer();
            // This produces "<key>=<token>&__PK_=<key>", where key is "__PK_" followed by the
            // encrypted servlet path. If the path encrypts to X, the result is
            // "__PK_X=tok&__PK_=__PK_X". The bare "__PK_" parameter tells the verifier which key
            // name to read.
            buffer.append(keyName).append("=").append(tokenString);
            buffer.append("&");
            buffer.append(PageKeyParamName).append("=").append(keyName);
            return buffer.toString();
        } else
            return "";
    }

    /**
     * Create encrypted key name.
     *
     * @param request the request
     *
     * @return the string
     */
    public String createPageKeyParamName(HttpServletRequest request) {
        String servletName = request.getServletPath();
        StringBuffer buffer = new StringBuffer(PageKeyParamName);
        buffer.append(SecurityTokenUtil.encryptString(servletName));
        return buffer.toString();
    }

    /**
     * Return only the page key param name.
     *
     * @param request - the HTTPRequest
     * @return the key param name
     */
    public String getPageKeyParamName(HttpServletRequest request) {
        String keyName = null;
        // Several "__PK_" values appear when a request carries keys from more than one page. The
        // one whose decrypted issued URI equals the current servlet path wins; otherwise the first
        // is used.
        String[] keyNames = request.getParameterValues(PageKeyParamName);

        if (null == keyNames) {
            // Without a bare "__PK_" parameter, the first parameter name starting with the prefix
            // is taken. If there is none, the bare prefix comes back, and reading it yields a null
            // token.
            keyName = getPageKeyParamName(request.getParameterNames());
        } else {
            // most cases there will be only one element
            keyName = keyNames[0];
            if (keyNames.length > 1) {
                String servletPath = request.getServletPath();
                for (int i = 0; i < keyNames.length; i++) {
                    // decrypt
                    String issuedUri = getIssuedUriFromKeyParamName(keyNames[i]);
                    if (servletPath.equals(issuedUri)) {
                        keyName = keyNames[i];
                        break;
                    }
                }
            }

        }

        return keyName;
    }

    /**
     * Get key name from list of param names.
     *
     * @param paramNames the param names
     *
     * @return the string
     */
    public String getPageKeyParamName(Enumeration paramNames) {
        String keyName = PageKeyParamName;

        while (paramNames.hasMoreElements()) {
            String name = (String) paramNames.nextElement();
            // skip the bare key name parameter itself
            if (null != name && name.startsWith(PageKeyParamName) && !(PageKeyParamName.equals(name))) {
                keyName = name;
                break;
            }
		}

        return keyName;
	}

    /**
     * Retrieve the policy instance of the current request.
     *
     * @param request The reques.
     * @return the security policy instance.
     */
    public SecurityTokenPolicy getSecurityTokenPolicy(HttpServletRequest request) {

		SecurityTokenPolicy securityTokenPolicy = null;
		if (isUseSecurityManger()) {

            securityTokenPolicy = securityTokenPolicyManager.getSecurityTokenPolicy(request);
		}
		return securityTokenPolicy;
	}

	/**
     * Indicate if the current request required verify security token.
     *
     * @param request The request.
	 */
    public boolean isSecurityTokenVerifying(HttpServletRequest request, SecurityTokenPolicy securityTokenPolicy) {

        boolean rc = false;

        if (null != securityTokenPolicy) {
            rc = securityTokenPolicy.isVerifying();
        }
        if (logger.isDebugEnabled()) {
            String info = (null != securityTokenPolicy ? ", " + securityTokenPolicy.toString() : "");
            logger.debug(request.getRemoteAddr() + "-" + request.getServletPath() + " # Verifying=" + rc + info);
        }

        return rc;
    }

    /**
     * Indicate if the current request required verify security token.
     *
     * @param request The request.
     */
    public boolean isSecurityTokenVerifying(HttpServletRequest request) {
        return isSecurityTokenVerifying(request, getSecurityTokenPolicy(request));
    }

    /**
     * Check if the current request required issual security token.
     *
     * @param request The request.
     */
    public boolean isSecurityTokenIssuable(HttpServletRequest request) {
        /*
        * Note: this method may be called many times per request, so the
        * result is cached in a request attribute.
        */
        String key = "com.hs.bf.web.session.security.SecurityTokenPolicy._issuable_";
        // The policy lookup result is cached per request as the string "true" or "false", since
        // this may be asked many times while rendering one page.
        Object obj = request.getAttribute(key);
        boolean rc = false;
        if (null == obj) {

            SecurityTokenPolicy securityTokenPolicy = getSecurityTokenPolicy(request);

            if (null != securityTokenPolicy)
                rc = securityTokenPolicy.isIssuable();

            // cache the value in request
            request.setAttribute(key, rc ? "true" : "false");
            if (logger.isDebugEnabled()) {
                logger.debug(request.getRemoteAddr() + "-" + request.getServletPath() + " # Issuable=" + rc
                        + ", SecurityTokenPolicy=" + (null != securityTokenPolicy ? securityTokenPolicy.toString() : "null"));
            }
        } else {
            rc = "true".equalsIgnoreCase((String)obj);
        }
        return rc;
    }

    /**
     * Gets the time.
     *
     * @return the time
     */
    public long getTime() {
		return time;
	}

    /**
     * Gets the user client ip.
     *
     * @return the user client ip
     */
    public String getUserClientIp() {
		return userClientIp;
	}

    /**
     * Sets the user client ip.
     *
     * @param userClientIp the new user client ip
     */
    public void setUserClientIp(String userClientIp) {
		this.userClientIp = userClientIp;
	}

    /**
     * Gets the user id.
     *
     * @return the user id
     */
    public String getUserId() {
		return userId;
	}

    /**
     * Sets the user id.
     *
     * @param userId the new user id
     */
    public void setUserId(String userId) {
		this.userId = userId;
	}

    /**
     * Checks for security manger support.
     *
     * @return <code>true</code>, if is use security manger. <code>false</code>, otherwise.
     */
    public boolean isUseSecurityManger() {

		return securityTokenPolicyManager.isUseSecurityToken();
	}

	/* (non-Javadoc)
     * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
     */
    public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent) {
	}

	/* (non-Javadoc)
     * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
     */
    public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent) {
        // Runs when this manager leaves the session, including session invalidation and
        // clearSession.
        clearAll();
    }

    /**
     * Gets the security tokens.
     *
     * @return the security tokens
     */
    public Hashtable<String,SecurityToken> getSecurityTokens() {
        return securityTokens;
    }

    /**
     * Gets the security tokens by uri.
     *
     * @return the security tokens by uri
     */
    public Hashtable<String,SecurityToken> getSecurityTokensByUri() {
        return securityTokensByUri;
    }

    /**
     * Return the instance of the SecuritySessionManager.
     * @param request the request
     * @return the instance of the SecuritySessionManager
     */
    public static SecuritySessionManager getSecurityTokenManager(HttpServletRequest request) {
        HttpSession session = request.getSession();
        return (SecuritySessionManager) session.getAttribute(SecurityManagerKey);
    }

    /**
     * Return true to enable using the SecuritySessionManager.
     * @param request the request
     * @return <code>true</code>, if enabled
     */
    public static boolean isEnabled(HttpServletRequest request) {
        boolean enabled = false;
        SecuritySessionManager sessionManager = getSecurityTokenManager(request);
        // No manager in the session means the feature is treated as off.
        if (null != sessionManager) {
            enabled = sessionManager.isUseSecurityManger();
        }
        return enabled;
    }

    /**
     * Return URL with toke param string.
     *
     * @param request the HTTP request
     * @param url the URL
     * @return the string
     */
    public static String getSecurityTokenUrl(HttpServletRequest request, String url) {

        if (null != url && url.length() > 0) {
            HttpSession session = request.getSession();
            SecuritySessionManager securityManager = (SecuritySessionManager) session.getAttribute(SecurityManagerKey);

            if (null != securityManager && securityManager.isUseSecurityManger()) {
                StringBuffer urlBuffer = new StringBuffer(url);
                // A "?" starts the query when the URL has none; otherwise the key pair is appended
                // with "&".
                if (url.indexOf("?")==-1) urlBuffer.append("?");
                else urlBuffer.append("&");
                urlBuffer.append(securityManager.getPageKeyParamString(request));
                url = urlBuffer.toString();
            }
        }
        return url;
    }

    /**
     * Return key-pair param string which needs to be added to URL.
     *
     * @param request the request
     * @param prefix the prefix
     * @return the string
     */
    public static String getSecurityTokenParamString(HttpServletRequest request, String prefix) {

        HttpSession session = request.getSession();
        SecuritySessionManager securityManager = (SecuritySessionManager) session.getAttribute(SecurityManagerKey);
        if (null != securityManager)
            return securityManager.getPageKeyParamString(request, prefix);
        return "";
    }

    /**
     * Indicate whether we should verify the session token.
     * @param request The HTTP request.
     * @param response The HTTP response.
     * @return true, if validated successfully. false, to start roll back.
     * @exception IOException Signals that an I/O exception has occurred.
     */
    public static boolean checkSessionSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException {

        boolean isValid = true;

        String requestContentType = request.getContentType();

        // multipart/form-data requests cannot be verified automatically;
        // they have to be verified manually.
        final boolean multipartFormData = null != requestContentType && requestContentType.toLowerCase().startsWith("multipart/form-data");
        if (!multipartFormData) {

            HttpSession session = request.getSession();
            SecuritySessionManager securityManager = (SecuritySessionManager) session.getAttribute(SecurityManagerKey);

            if (null != securityManager && securityManager.isUseSecurityManger()) {

                SecurityTokenPolicy securityTokenPolicy = securityManager.getSecurityTokenPolicy(request);

                if (null != securityTokenPolicy) {

                    // Pages that are not verified automatically still get their session tokens
                    // cleared when the policy asks for it.
                    if (securityTokenPolicy.isVerifying() && securityTokenPolicy.isVerifyingMethodAuto()) {
                        // The policy is exposed to the rest of the request under this attribute
                        // before verification runs.
                        request.setAttribute("com.hs.bf.web.session.security.SecurityTokenPolicy", securityTokenPolicy);
                        isValid = securityManager.checkSessionSecurityToken(request, response);
                    } else
                        securityManager.clearTokens(request, securityTokenPolicy);
                }
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug(request.getRemoteAddr() + "-" + request.getServletPath() + " # Cannot verify automatically because of multipart/form-data, use manual verifying");
        }

        return isValid;
    }

    /**
     * Check the security token of a multipart request.
     *
     * @param request the request
     * @param response the response
     *
     * @return true, if successful
     *
     * @exception IOException Signals that an I/O exception has occurred.
     */
    public static boolean checkSessionSecurity(MultipartHttpServletRequest request, HttpServletResponse response) throws IOException {

        boolean isValid = true;

        HttpSession session = request.getSession();
        SecuritySessionManager securityManager = (SecuritySessionManager) session.getAttribute(SecurityManagerKey);
        if (null != securityManager) {
            // This overload does not check the content type. checkSessionSecurityToken itself
            // returns true when the token feature is off.
            isValid = securityManager.checkSessionSecurityToken(request, response);
        }
        return isValid;
    }
}

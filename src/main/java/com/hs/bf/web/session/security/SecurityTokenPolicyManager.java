/*
 * Loads per-URI security token policies from an XML file and finds the policy for a request's
 * servlet path. Exact paths are looked up in a map. Policies marked with uriPattern "regex" are
 * also joined into one alternation pattern, whose outer capture groups are matched back to their
 * policies through two parallel lists. The constructor and reload() fill the map, the lists and
 * the pattern; getSecurityTokenPolicy(HttpServletRequest) only reads them. Its result is cached on
 * the request so that later calls in the same request skip the lookup.
 */
package com.hs.bf.web.session.security;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only instance state is serialized; the static logger and the two static settings are not.
 */
public class SecurityTokenPolicyManager implements Serializable {

    protected static Log logger = LogFactory.getLog(SecurityTokenPolicyManager.class.getName());

    /**
     * Request attribute key under which a found policy is cached for the rest of that request.
     */
    public static final String SecurityTokenPolicyAttributeName = "com.hs.bf.web.session.security.SecurityTokenPolicy";
    public static final String SecurityTokenPolicyIssuableAttributeName = "com.hs.bf.web.session.security.SecurityTokenPolicy._issuable_";

    /**
     * Static, so setValidAge and setRemoveCountPerRemoveEvent change the value for every instance
     * in the JVM.
     */
    private static long ValidAge = 59000;
    private static int RemoveCountPerRemoveEvent = 3;

    private String securityPolicyFilePath = null;

    private boolean useSecurityToken = false;

    /**
     * Keyed by each policy's uri attribute, including regex policies, which are keyed by their
     * pattern text.
     */
    HashMap<String, SecurityTokenPolicy> securityTokenPolicies = new HashMap<String, SecurityTokenPolicy>();
    /**
     * Parallel to regExUriGroupIndexList: entry i here is the policy whose outer group number is
     * entry i there.
     */
    List<SecurityTokenPolicy> regExUriSecurityTokenPolicyList = new ArrayList<SecurityTokenPolicy>();
    List<Integer> regExUriGroupIndexList = new ArrayList<Integer>();
    /**
     * Stays null when no regex policy is configured, which makes the pattern lookup return null at
     * once.
     */
    Pattern regExUriPattern = null;

    public SecurityTokenPolicyManager() {
    }

    /**
     * The flag is only a default; an enable attribute in the file overrides it. A missing file
     * loads no policies and throws nothing.
     */
    public SecurityTokenPolicyManager(String securityPolicyFilePath, boolean useSecurityToken) throws IOException {
        this.securityPolicyFilePath = securityPolicyFilePath;
        this.useSecurityToken = useSecurityToken;

        initialize();
    }

    private void initialize() throws IOException
    {
        if (null != securityPolicyFilePath)
            loadSecurityTokenPolicy(new File(securityPolicyFilePath));
    }

    /**
     * All collections are emptied before reading again so removed entries do not survive.
     * useSecurityToken is not reset, so it keeps its last value unless the file carries an enable
     * attribute.
     */
    public void reload() throws IOException
    {
        securityTokenPolicies.clear();
        regExUriSecurityTokenPolicyList.clear();
        regExUriGroupIndexList.clear();
        regExUriPattern = null;
        initialize();
    }

    private void loadSecurityTokenPolicy(Element xconf) {
        if (null != xconf) {

            Element securityTokens = xconf.getChild("SecurityTokens");

            if (null != securityTokens) {

                String enableSecurityToken = securityTokens.getAttribute("enable");

                // Without an enable attribute, the value from the constructor or the previous load
                // stays in force.
                if (null != enableSecurityToken)
                    useSecurityToken = "true".equalsIgnoreCase(enableSecurityToken);

                // When disabled, no policy is read, so every lookup returns null.
                if (useSecurityToken) {

                    Element securityToken;
                    Element validation;
                    StringBuffer uriRegExBuffer = new StringBuffer();
                    int regExGroupIndex = 1;

                    int count = securityTokens.getChildCount();
                    for (int i = 0; i < count; i++) {
                        securityToken = securityTokens.childAt(i);

                        String uri = securityToken.getAttribute("uri");
                        // issuable, verifying and clearSessionTokens are true only for a
                        // case-insensitive "true"; a missing attribute gives false.
                        boolean issuable = "true".equalsIgnoreCase(securityToken.getAttribute("issuable"));

                        boolean verifying = "true".equalsIgnoreCase(securityToken.getAttribute("verifying"));
                        // Inverted default: anything but "false", including a missing attribute,
                        // gives true.
                        boolean removeTokenAfterVerifying = !"false".equalsIgnoreCase(securityToken.getAttribute("removeTokenAfterVerifying"));
                        boolean clearSessionTokens = "true".equalsIgnoreCase(securityToken.getAttribute("clearSessionTokens"));

                        String verifyingMethod = securityToken.getAttribute("verifyingMethod");
                        String verifyingCondition = securityToken.getAttribute("verifyingCondition");
                        String uriPattern = securityToken.getAttribute("uriPattern");

                        SecurityTokenPolicy securityTokenPolicy = new SecurityTokenPolicy(uri, issuable, verifying, verifyingMethod, verifyingCondition, removeTokenAfterVerifying, uriPattern, clearSessionTokens);

                        // Valid URIs come from both the validUris attribute and each child of a
                        // ValidUris element, through its uri and uris attributes.
                        securityTokenPolicy.addValidUris(securityToken.getAttribute("validUris"));

                        validation = securityToken.getChild("ValidUris");
                        if (null != validation) {
                            Element valid;
                            int validCount = validation.getChildCount();

                            for (int v = 0; v < validCount; v++) {
                                valid = validation.childAt(v);
                                securityTokenPolicy.addValidUri(valid.getAttribute("uri"));
                                securityTokenPolicy.addValidUris(valid.getAttribute("uris"));
                            }
                        }

                        // A second policy with the same uri replaces the first in the map, but
                        // both stay in the regex lists when they are regex policies.
                        securityTokenPolicies.put(uri, securityTokenPolicy);

                        if ("regex".equalsIgnoreCase(uriPattern)) {
                            if (uriRegExBuffer.length() > 0)
                                uriRegExBuffer.append("|");
                            // Each pattern is wrapped in its own group, so the outer group of
                            // every alternative has a known number.
                            uriRegExBuffer.append("(").append(uri).append(")");

                            regExUriSecurityTokenPolicyList.add(securityTokenPolicy);
                            regExUriGroupIndexList.add(regExGroupIndex);
                            // The next outer group comes after this group and all groups inside
                            // the pattern. For "a(b)c" then "/x/.*", the combined pattern is
                            // "(a(b)c)|(/x/.*)": the first gets index 1, its inner group is 2, and
                            // the second gets 3. An invalid pattern throws PatternSyntaxException
                            // here.
                            regExGroupIndex += 1 + Pattern.compile(uri).matcher("").groupCount();
                        }
                    }

                    // Compiled once per load, so each lookup costs a single match.
                    String regExUriPatternString = uriRegExBuffer.toString();
                    if (null != regExUriPatternString && regExUriPatternString.length() > 0)
                        regExUriPattern = Pattern.compile(regExUriPatternString);

                }
            }
        }

        // This summary is logged even when the file or its SecurityTokens element was absent.
        if (logger.isInfoEnabled()) {
            logger.info("*************************************************************************************************");
            logger.info("Loading security token policy from " + securityPolicyFilePath);
            logger.info("useSecurityToken=" + useSecurityToken);
            logger.info("The number of security token policy is " + securityTokenPolicies.size());
            logger.info("The number of regular expression security token policy is " + regExUriSecurityTokenPolicyList.size());
            logger.info("Regular expression URI pattern=" + (null != regExUriPattern ? regExUriPattern.toString() : ""));
            logger.info("*************************************************************************************************");
        }
    }

    /**
     * A file that does not exist is skipped silently. The buffered stream is closed before the
     * file stream, and both close even when parsing fails.
     */
    private void loadSecurityTokenPolicy(File file) throws IOException {
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                BufferedInputStream bis = new BufferedInputStream(fis);

                try {
                    Parser parser = new ParserImpl();
                    parser.parse(bis);

                    Element xconf = parser.getDocumentElement();

                    loadSecurityTokenPolicy(xconf);
                }
                finally {
                    bis.close();
                }
            }
            finally {
                fis.close();
            }
        }
    }

    private SecurityTokenPolicy getSecurityTokenPolicyByPattern(String uri) {
        int gCount;
        SecurityTokenPolicy securityTokenPolicy = null;

        // no regular expression policies were configured
        if (null == regExUriPattern)
            return securityTokenPolicy;

        Matcher matcher = regExUriPattern.matcher(uri);

        // matches() requires the whole path to fit one alternative, so a partial match yields no
        // policy.
        if (matcher.matches()) {
            gCount = regExUriGroupIndexList.size();
            for (int i = 1; i <= gCount; i++) {
                // Only the alternative that matched captured anything; the outer groups of the
                // others are null, so equals is false and the loop moves on to the matching one.
                if (uri.equals(matcher.group(regExUriGroupIndexList.get(i - 1)))) {
                    securityTokenPolicy = regExUriSecurityTokenPolicyList.get(i - 1);
                    if (logger.isDebugEnabled())
                        logger.debug(uri + ": Get Regular Express SecurityTokenPolicy, uriPattern=" + securityTokenPolicy.getUri() + ", " + securityTokenPolicy.toString());
                    break;
                }
            }
        }

        return securityTokenPolicy;
    }

    /**
     * Returns the cached policy when the request already holds one. Otherwise it looks up the
     * servlet path and caches only a non-null result, so a path without a policy is looked up
     * again on each call.
     */
    public SecurityTokenPolicy getSecurityTokenPolicy(HttpServletRequest request) {
        SecurityTokenPolicy securityTokenPolicy = null;

        Object obj = request.getAttribute(SecurityTokenPolicyAttributeName);
        if (null == obj) {
            String servletPath = request.getServletPath();
            securityTokenPolicy = getSecurityTokenPolicy(servletPath);

            if (null != securityTokenPolicy) {
                request.setAttribute(SecurityTokenPolicyAttributeName, securityTokenPolicy);
            }
        }
        else if (obj instanceof SecurityTokenPolicy) {
            securityTokenPolicy = (SecurityTokenPolicy) obj;
        }

        // During an include, getServletPath gives the including request's path, and the included
        // path is only in the include attribute. This debug line records both.
        if (logger.isDebugEnabled()) {
            String includeServletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");
            if (null != includeServletPath) {
                logger.debug(request.getRemoteAddr() + "- " + includeServletPath + " included by " + request.getServletPath());
            }
        }

        return securityTokenPolicy;
    }

    /**
     * Exact map entries take precedence; the regex pattern is tried only when the map has no entry
     * for the path.
     */
    private SecurityTokenPolicy getSecurityTokenPolicy(String servletPath) {
        SecurityTokenPolicy securityTokenPolicy = securityTokenPolicies.get(servletPath);

        if (null == securityTokenPolicy) {
            securityTokenPolicy = getSecurityTokenPolicyByPattern(servletPath);
        }

        if (logger.isDebugEnabled()) {
            if (null != securityTokenPolicy)
                logger.debug(servletPath + " # Get " + securityTokenPolicy.toString());
            else
                logger.debug(servletPath + " # Get null SecurityTokenPolicy");
        }

        return securityTokenPolicy;
    }

    /**
     * Reflects the constructor argument or the enable attribute of the last load.
     */
    public boolean isUseSecurityToken() {
        return useSecurityToken;
    }

    /*
     * getter/setter methods
     */
    public static long getValidAge() {
        return ValidAge;
    }

    public static void setValidAge(long validAge) {
        ValidAge = validAge;
    }

    public static int getRemoveCountPerRemoveEvent() {
        return RemoveCountPerRemoveEvent;
    }

    public static void setRemoveCountPerRemoveEvent(int removeCountPerRemoveEvent) {
        RemoveCountPerRemoveEvent = removeCountPerRemoveEvent;
    }

}

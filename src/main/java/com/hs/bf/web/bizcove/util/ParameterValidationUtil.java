/*
 * Screens a BizCove request's parameters before the page runs, when the parameter filter is
 * switched on in the properties. Each listed parameter is checked through ParamUtil against a rule
 * name or character pattern, and several free-text ones are checked against a quote-then-OR
 * pattern. The first failure sends an HTTP 406 and makes the method return false. Because
 * sendError commits the response, a caller must stop rendering when it gets false.
 */
package com.hs.bf.web.bizcove.util;

import com.hs.bf.web.props.Properties;
import com.hs.bf.web.util.ParamUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class ParameterValidationUtil {
    /**
     * Returns true when the filter is off, when the precheck is disabled, and when every check
     * passes; an IOException from sendError passes straight to the caller.
     */
    public static boolean validateParameters(
            HttpServletRequest request,
            HttpServletResponse response,
            PageContext pageContext,
            Properties bizflowProps
    )
            throws IOException {
        // Stays true unless a check fails, so with the filter disabled every request passes.
        boolean validatePassed = true;
        // Both conditions must hold: parameterFilter must be "ON" in any case, and precheck
        // anything but "OFF", so an unset (null) precheck still runs the checks.
        if ("ON".equalsIgnoreCase(bizflowProps.getProperty("com.hs.bf.web.parameterFilter")) &&
                !"OFF".equalsIgnoreCase(bizflowProps.getProperty("com.hs.bf.web.parameterFilter.precheck"))) {

            // The checks are joined with ||, so evaluation stops at the first failing parameter
            // and later ones are not examined. A testString result above zero, or a true
            // testPattern result, rejects the request. The second argument is a named rule such as
            // "Numeric" or "WordHyphen", or a literal character class. Sort and asort allow only
            // word characters, pipes and commas, which is the alphabet of the
            // "name|type|order,..." strings that SortColumns parses. The quote-OR pattern matches
            // a single quote, then spaces or plus signs, then OR.
            if (ParamUtil.testString(request.getParameterValues("_rfall"), "Alphabet", pageContext, "_rfall") > 0
                    || ParamUtil.testString(request.getParameterValues("ap"), "Numeric", pageContext, "ap") > 0
                    || ParamUtil.testString(request.getParameterValues("bcSetID"), "Numeric", pageContext, "bcSetID") > 0
                    || ParamUtil.testString(request.getParameterValues("maximizeBizCoveId"), "Numeric", pageContext, "maximizeBizCoveId") > 0
                    || ParamUtil.testString(request.getParameterValues("forward"), "Word", pageContext, "forward") > 0
                    || ParamUtil.testString(request.getParameterValues("isbizflow"), "Alphabet", pageContext, "isbizflow") > 0
                    || ParamUtil.testString(request.getParameterValues("isexcel"), "Alphabet", pageContext, "isexcel") > 0
                    || ParamUtil.testString(request.getParameterValues("lang"), "WordHyphen", pageContext, "lang") > 0
                    || ParamUtil.testString(request.getParameterValues("preview_bizcove"), "Alphabet", pageContext, "preview_bizcove") > 0
                    || ParamUtil.testString(request.getParameterValues("colIdx"), "Numeric", pageContext, "colIdx") > 0
                    || ParamUtil.testString(request.getParameterValues("winMode"), "Word", pageContext, "winMode") > 0
                    || ParamUtil.testString(request.getParameterValues("viewID"), "WordHyphen", pageContext, "viewID") > 0
                    || ParamUtil.testString(request.getParameterValues("skipNavigation"), "Alphabet", pageContext, "skipNavigation") > 0
                    || ParamUtil.testString(request.getParameterValues("clientWidth"), "Numeric", pageContext, "clientWidth") > 0
                    || ParamUtil.testString(request.getParameterValues("clientHeight"), "Numeric", pageContext, "clientHeight") > 0
                    || ParamUtil.testString(request.getParameterValues("unitHeight"), "Numeric", pageContext, "unitHeight") > 0
                    || ParamUtil.testString(request.getParameterValues("offsetTop"), "Numeric", pageContext, "offsetTop") > 0
                    || ParamUtil.testString(request.getParameterValues("procid"), "Numeric", pageContext, "procid") > 0
                    || ParamUtil.testString(request.getParameterValues("ps"), "Numeric", pageContext, "ps") > 0
                    || ParamUtil.testString(request.getParameterValues("refresh"), "Alphabet", pageContext, "refresh") > 0
                    || ParamUtil.testString(request.getParameterValues("reset"), "Alphabet", pageContext, "reset") > 0
                    || ParamUtil.testString(request.getParameterValues("Modify"), "Alphabet", pageContext, "Modify") > 0
                    || ParamUtil.testString(request.getParameterValues("submittype"), "Word", pageContext, "submittype") > 0
                    || ParamUtil.testString(request.getParameterValues("rf"), "Numeric", pageContext, "rf") > 0
                    || ParamUtil.testString(request.getParameterValues("rmsrch"), "Alphabet", pageContext, "rmsrch") > 0
                    || ParamUtil.testString(request.getParameterValues("search"), "Alphabet", pageContext, "search") > 0
                    || ParamUtil.testString(request.getParameterValues("sort"), "[\\|\\w,]", pageContext, "sort") > 0
                    || ParamUtil.testString(request.getParameterValues("asort"), "[\\|\\w,]", pageContext, "asort") > 0
                    || ParamUtil.testString(request.getParameterValues("task"), "Word", pageContext, "task") > 0
                    || ParamUtil.testString(request.getParameterValues("taskbizid"), "Numeric", pageContext, "taskbizid") > 0
                    || ParamUtil.testString(request.getParameterValues("__bizcoveId"), "Numeric", pageContext, "__bizcoveId") > 0
                    || ParamUtil.testString(request.getParameterValues("rtime"), "Numeric", pageContext, "rtime") > 0
                    || ParamUtil.testString(request.getParameterValues("in-workarea"), "Alphabet", pageContext, "in-workarea") > 0
                    || ParamUtil.testString(request.getParameterValues("servletpath"), "ServletPath", pageContext, "servletpath") > 0
                    || ParamUtil.testString(request.getParameterValues("hCount"), "Numeric", pageContext, "hCount") > 0
                    || ParamUtil.testString(request.getParameterValues("hPageCount"), "Numeric", pageContext, "hPageCount") > 0

                    // reject SQL injection attempts like ' OR
                    || ParamUtil.testPattern(request.getParameterValues("errMsg"), "'(\\s)*OR|'(\\+)*OR", pageContext, "errMsg")
                    || ParamUtil.testPattern(request.getParameterValues("hsearchvalues"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hsearchvalues")
                    || ParamUtil.testPattern(request.getParameterValues("userName"), "'(\\s)*OR|'(\\+)*OR", pageContext, "userName")
                    || ParamUtil.testPattern(request.getParameterValues("deptName"), "'(\\s)*OR|'(\\+)*OR", pageContext, "deptName")
                    || ParamUtil.testPattern(request.getParameterValues("hUserID"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hUserID")
                    || ParamUtil.testPattern(request.getParameterValues("hUserName"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hUserName")
                    || ParamUtil.testPattern(request.getParameterValues("hDeptName"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hDeptName")
                    || ParamUtil.testPattern(request.getParameterValues("hTagProcessID"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hTagProcessID")
                    || ParamUtil.testPattern(request.getParameterValues("hTagATSequence"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hTagATSequence")
                    || ParamUtil.testPattern(request.getParameterValues("hTagWISequence"), "'(\\s)*OR|'(\\+)*OR", pageContext, "hTagWISequence")
                    || ParamUtil.testPattern(request.getParameterValues("filter_worklist"), "'(\\s)*OR|'(\\+)*OR", pageContext, "filter_worklist")

                    || ParamUtil.testString(request.getParameterValues("bizcove"), "Numeric", pageContext, "bizcove") > 0
                    || ParamUtil.testString(request.getParameterValues("wcat"), "Word", pageContext, "wcat") > 0
                    || ParamUtil.testString(request.getParameterValues("qsearch"), "{{RiskyValue}},{{SQLQuery}}", pageContext, "qsearch") > 0
                    || ParamUtil.testParameters(request, "Alphabet", pageContext, "chkItem") > 0

                    ) {
                // The status is 406 with a fixed text that does not name the failing parameter.
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "Not acceptable request");
                validatePassed = false;
            }
        }
        // chkItem was checked by testParameters against the whole request rather than one
        // parameter's values, and its failure leads here like any other.
        return validatePassed;
    }
}

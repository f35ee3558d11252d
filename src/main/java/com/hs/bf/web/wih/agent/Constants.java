/*
 * Holds the keys shared by the servlet and its services: service names, request parameter names,
 * the factory init parameter, the default callback page and the invalid-service error.
 */
package com.hs.bf.web.wih.agent;

/**
 * 
 * The constants definition of the HWish Agent application
 *
 */
public class Constants {
    /**
     * Matched against the service parameter after toUpperCase, so service=getworkitem selects the
     * GETWORKITEM entry.
     */
    public static final String SERVICE_TYPE_GETPROCESSVARIABLES = "GETPROCESSVARIABLES";
    public static final String SERVICE_TYPE_SAVEAPPLICATION = "SAVEAPPLICATION";
    public static final String SERVICE_TYPE_GETWORKITEM = "GETWORKITEM";
    public static final String SERVICE_TYPE_GETRESPONSES = "GETRESPONSES";
    /**
     * The request value that selects this service is GETAPPLICATIONS, as the string spells it.
     */
    public static final String SERVICE_TYPE_GETAPPLICATONS = "GETAPPLICATIONS";

    public static final char FILE_NAME_DELIM = '_';
    public static final String DEBUG_LEVEL_PARAM = "debug-level";
    public static final String STORAGE_URI_PARAM = "storages-uri";

    public static final String STORAGE_DIR = "storages";
    public static final String STORAGE_URI =
        "/" +
        STORAGE_DIR;
    public static final String STORAGE_WIH_DIR = "wih";

    public static final String PROC_VARS_XML_SUFFIX = "processvariable.xml";
    public static final String APPLICATION_XML_SUFFIX = "application.xml";
    public static final String APPLICATION_FLG_XML_SUFFIX =
        "applicationflag.xml";
    public static final String ATTACHMENT_XML_SUFFIX = "attachment.xml";
    public static final String COMMENT_XML_SUFFIX = "comment.xml";
    public static final String WORKITEM_XML_SUFFIX = "workitem.xml";
    public static final String WORKITEM_FLAG_XML_SUFFIX = "workitemflag.xml";
    public static final String RESPONSE_XML_SUFFIX = "response.xml";

    /**
     * Init parameter whose value names a ServletContext attribute holding the factory; without it
     * a new HWSessionFactory is created.
     */
    public static final String HWSESSION_FACTORY_BEAN_ID =
        "hwsessionfactory-bean-id";
    /**
     * Map key for the session, stored as a one-element Object[] while request values are String[];
     * it replaces any request parameter with this name.
     */
    public static final String HWSESSION_BEAN_ID =
        "hwsession";
    public static final String PARAM_PROC_VAR_PREFIX = "PV.";

    public static final String PARAM_NAME_USE_CACHE = "usecache";
    /**
     * Missing sessioninfo or service gives 400; session info failing validation gives 403.
     */
    public static final String PARAM_NAME_SESSION_INFO_XML = "sessioninfo";
    public static final String PARAM_NAME_SERVER_ID = "svrid";
    public static final String PARAM_NAME_SERVER_ID_N = "sid";
    /**
     * Services parse this with Integer.parseInt and swallow failures, so a bad value leaves it 0
     * and later parameters unread.
     */
    public static final String PARAM_NAME_PROCESS_ID = "procid";
    public static final String PARAM_NAME_PROCESS_ID_N = "pid";
    public static final String PARAM_NAME_RESPONSE_GROUP_ID =
        "responsegroupid";
    public static final String PARAM_NAME_RESPONSE_GROUP_ID_N = "resgid";
    public static final String PARAM_NAME_WORKITEM_SEQ = "workseq";
    public static final String PARAM_NAME_WORKITEM_SEQ_N = "seq";
    public static final String PARAM_NAME_ACTIVITY_SEQ = "actid";
    public static final String PARAM_NAME_ACTIVITY_SEQ_N = "actseq";
    public static final String PARAM_NAME_SERVICE_NAME = "service";
    public static final String PARAM_NAME_APPLICATION_INDEX = "appidx";
    public static final String PARAM_NAME_APPLICATION_SEQUENCE = "appseq";
    public static final String PARAM_NAME_CALL_BACK = "callback";

    public static final String DEFAULT_CALL_BACK_URI =
        "/work/wih_agent_errorhandle.jsp";

    public static final int ERR_NUM_INVALID_SERVICE_NAME = 804;
    public static final String ERR_MSG_INVALID_SERVICE_NAME =
        "Invalid service name.";
}

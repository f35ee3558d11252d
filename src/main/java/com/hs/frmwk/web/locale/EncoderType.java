package com.hs.frmwk.web.locale;

/**
 * Package-private, so these constant names are visible only to classes in this package.
 */
interface EncoderType
{
    /**
     * Tomcat encoding type
     */
    public static final String TOMCAT = "tomcat";
    
    /**
     * WebLogic5x encoding type
     */
    public static final String WEBLOGIC5 = "weblogic5";
    
    /**
     * WebLogic6x encoding type
     */
    public static final String WEBLOGIC6 = "weblogic6";
    
    /**
     * WebSphere encoding type
     */
    public static final String WEBSPHERE = "websphere";
    
    /**
     * Default encoding
     */
    public static final String DEFAULT_ENCODING = "ISO_8859-1";
}

/*
 * Reports the JVM default locale and its parts for an object held in an HTTP session.
 * getDefaultLocale stores Locale.getDefault() in m_Locale and must run first, because the country,
 * language and display getters read that stored value. Removing the object from the session calls
 * dispose, which clears the value again.
 */
package com.hs.frmwk.web.locale;

import java.util.Locale;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class CheckLocale implements HttpSessionBindingListener
{
    /**
     * Null until getDefaultLocale runs and again after dispose; the getters use it without a null
     * check.
     */
    Locale m_Locale;
    
    /**
     * getDefaultLocale
     * 
     * @return String
     */
    public String getDefaultLocale()
    {
        // Each call refreshes the stored value, so en_US yields "en_US" here and then "US" from
        // getCountry.
        m_Locale = Locale.getDefault();
        return m_Locale.toString();
    }
    
    /**
     * getCountry
     * 
     * @return String
     */
    public String getCountry()
    {
        return m_Locale.getCountry();
    }
    
    /**
     * getLanguage
     * 
     * @return String
     */
    public String getLanguage()
    {
        return m_Locale.getLanguage();
    }
    
    /**
     * getDisplayLanguage
     * 
     * @return String
     */
    public String getDisplayLanguage()
    {
        return m_Locale.getDisplayLanguage();
    }
    
    /**
     * getDisplayCountry
     * 
     * @return String
     */
    public String getDisplayCountry()
    {
        return m_Locale.getDisplayCountry();
    }
    
    /**
     * valueBound
     * @param e HttpSessionBindingEvent
     */
    public void valueBound(HttpSessionBindingEvent e)
    {
    }
    
    /**
     * valueUnbound
     * @param e HttpSessionBindingEvent
     */
    public void valueUnbound(HttpSessionBindingEvent e)
    {
        dispose();
    }
    
    /**
     * dispose
     * 
     */
    public void dispose()
    {
        m_Locale = null;
    }
}

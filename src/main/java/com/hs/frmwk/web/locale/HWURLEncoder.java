/*
 * URL-encodes strings as UTF-8 form data through java.net.URLEncoder, so "a b&c" becomes
 * "a+b%26c". If encoding is switched off or fails, the input comes back unchanged.
 */
package com.hs.frmwk.web.locale;

import java.net.URLEncoder;

public class HWURLEncoder
{
    /**
     * isEncoding
     */
    public static boolean isEncoding = true;
    
    /**
     * encode
     * 
     * @param URLSrc String
     * @return String
     */
    public static String encode(String URLSrc)
    {
        String encodedURL = null;
        
        try
        {
            // Reads the shared static switch, so a change made by any caller affects every later
            // one-argument call.
            if (true == isEncoding)
            {
                encodedURL = URLEncoder.encode(URLSrc, "UTF-8");
            }
            else
            {
                encodedURL = URLSrc;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            encodedURL = URLSrc;
        }
        
        return encodedURL;
    }
    
    /**
     * encode
     * 
     * @param URLSrc String
     * @param isEncoding boolean true:encoder false:not
     * @return String
     */
    public static String encode(String URLSrc, boolean isEncoding)
    {
        String encodedURL = null;
        
        try
        {
            // The parameter hides the static field, so the shared switch is ignored here.
            if (true == isEncoding)
            {
                encodedURL = URLEncoder.encode(URLSrc, "UTF-8");
            }
            else
            {
                encodedURL = URLSrc;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            encodedURL = URLSrc;
        }
        
        return encodedURL;
    }
}

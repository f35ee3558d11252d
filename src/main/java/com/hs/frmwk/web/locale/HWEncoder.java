/*
 * Reinterprets a string by turning it into bytes with fromEnc and decoding those bytes as toEnc.
 */
package com.hs.frmwk.web.locale;

public class HWEncoder
{
    
    /**
     * encode
     * 
     * @param src String
     * @param fromEnc String
     * @param toEnc String
     * @return String
     */
    public static String encode(String src, String fromEnc, String toEnc)
    {
        String encodedSrc = null;
        
        try
        {
            // When any argument is null or empty, src comes back as is.
            if (null != src && !"".equals(src) && null != fromEnc &&
                    !"".equals(fromEnc) && null != toEnc &&
                    !"".equals(toEnc))
            {
                byte[] bytes = src.getBytes(fromEnc);
                encodedSrc = new String(bytes, toEnc);
            }
            else
            {
                encodedSrc = src;
            }
        }
        catch (Exception e)
        {
            // An unsupported charset name also returns the input unchanged.
            encodedSrc = src;
        }
        
        return encodedSrc;
    }
}

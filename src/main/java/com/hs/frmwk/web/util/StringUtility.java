/*
 * Static helpers for text: escaping and unescaping quotes and markup for JavaScript, HTML and
 * URLs, replacing substrings, estimating the display width of a title and cutting it to a width,
 * splitting on delimiters, and defaults for null or empty strings. Most escapers pass parallel key
 * and replacement arrays to replaceCharToStr, and the unescapers chain calls to replaceAll, so the
 * order of those calls decides how nested entities are resolved. The class holds no state.
 */
package com.hs.frmwk.web.util;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringUtility implements Serializable {
    
    public static final String STRINGTABLE  = "stringtable";
    public static final String LANGUAGE     = "language";
    /**
     * HTML entities; DOUBLE_QUOTE is what getJSParamString writes for a double quote and what
     * unescapeString turns back.
     */
    public static final String SINGLE_QUOTE = "&#39;";
    public static final String DOUBLE_QUOTE = "&quot;";
    public static final String EQUAL        = "#61;";
    public static final String AMP          = "#37;";
    
    public static String getSafeString(String strData) {
        return (strData != null)?strData:"";
    }
    
    /**
     * Backslash-escapes both quote kinds, so it's "x" becomes it\'s \"x\"; null gives null.
     */
    public static String getJSQuoteString(String source) {
        char[] keys  = {'\'', '\"'};
        String[] reps= {"\\'","\\\""};
        return replaceCharToStr(keys, reps, source);
    }
    
    /**
     * An empty string also falls back, but a string of only spaces is kept, unlike in isValidStr.
     */
    public static String getDefString(String strData,String strDefData) {
        return (strData != null && strData.length() > 0)?strData:strDefData;
    }

    /**
     * Only the first occurrence is replaced: replace("a-b-c", "-", "+") gives a+b-c.
     */
    public static String replace(String strSour, String strFind,String strReplace){
        int iPos = strSour.indexOf(strFind);
        if(iPos != -1){
            StringBuffer sbTemp = new StringBuffer(strSour.substring(0,iPos));
            sbTemp.append(strReplace);
            sbTemp.append(strSour.substring(iPos+strFind.length()));
            return sbTemp.toString();
        }else
            return strSour;
    }
    
    /**
     * The search resumes after each replaced part of the source, so inserted text is never
     * rescanned: replaceAll("aaa", "aa", "b") gives ba. strFind must be non-empty.
     */
    public static String replaceAll(String strSour, String strFind,String strReplace){
        int iEnd = strSour.indexOf(strFind);
        if(iEnd != -1 ){
            int iStart = 0;
            int iFindLen = strFind.length();
            StringBuffer sbTemp = new StringBuffer();
            while(iEnd != -1){
                sbTemp.append(strSour.substring(iStart,iEnd));
                sbTemp.append(strReplace);
                iStart = iEnd + iFindLen;
                iEnd = strSour.indexOf(strFind,iStart);
            }
            sbTemp.append(strSour.substring(iStart));
            return sbTemp.toString();
        }else
            return strSour;
    }
    
    /**
     * For a'b"c the result is a\'b&quot;c.
     */
    public static String getJSParamString(String source){
        StringBuffer sb = new StringBuffer();
        sb.append(replaceAll(source, "'", "\\'"));
        
        // double quotes become an HTML entity instead of an escape
        return replaceAll(sb.toString(), "\"", DOUBLE_QUOTE);
    }
    
    /**
     * Reverses getJSParamString(String): \' becomes ' and &amp;quot; becomes ".
     * @param source
     * @return
     */
    public static String unescapeString(String source){
        StringBuffer sb = new StringBuffer();
        sb.append(replaceAll(source, "\\'", "'"));

        return replaceAll(sb.toString(), DOUBLE_QUOTE, "\"");
    }
    
    /**
     * literalDelim is a character code, and only that one character gets a backslash: with 34, a
     * double quote, say "hi" becomes say \"hi\".
     */
    public static String getJSParamString(String source, int literalDelim){
        StringBuffer sb = new StringBuffer();
        sb.append((char)literalDelim);
        String delim = sb.toString();
        return replaceAll(source, delim, "\\"+delim);
    }
    
    /**
     * The double is truncated to an int code, so 39.9 acts as 39.
     */
    public static String getJSParamString(String source, double literalDelim){
        return getJSParamString(source, (int) literalDelim);
    }

    /**
     * keys and reps are parallel arrays, and for each character the first equal key wins.
     * Replacement text is appended and never re-examined, so an & that becomes &amp; is not
     * escaped again in the same pass.
     */
    public static String replaceCharToStr(char[] keys, String[] reps, String strData){
        if (strData == null)
            return null;

        int keylen = keys.length;
        StringBuffer sb = new StringBuffer();
        
        int iend = strData.length();
        for (int i = 0; i < iend; i++) {
            char ch = strData.charAt(i);
            
            boolean found = false;
            for (int j = 0; j < keylen; j++) {
                if (ch == keys[j]) {
                    sb.append(reps[j]);
                    found = true;
                    break;
                }
            }
            
            if (!found) sb.append(ch);
        }

        return sb.toString();
    }
    
    /**
     * At each position the keys are tried in array order and the first prefix match is consumed,
     * so a key that begins with another key must come earlier. Each key must be non-empty. A null
     * strData throws here instead of returning null as replaceCharToStr does.
     */
    public static String replaceStrToChar(String[] keys, char[] reps, String strData){
        StringBuffer sb = new StringBuffer();
        int keylen = keys.length;
        int i = 0;
        
        int iend = strData.length();
        while (i < iend) {
            boolean found = false;
            
            for (int j = 0; j < keylen; j++) {
                if (strData.startsWith(keys[j], i)) {
                    sb.append(reps[j]);
                    i += keys[j].length();
                    found = true;
                    break;
                }
            }
            
            if (!found) sb.append(strData.charAt(i++));
        }

        return sb.toString();
    }

    /**
     * Single quotes are left alone: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    public static String getEscapedStr(String value)
    {
        char[] keys = {'&', '"', '<', '>'};
        String[] reps = {"&amp;", "&quot;", "&lt;", "&gt;"};
        return replaceCharToStr(keys, reps, value);
    }
    
    /**
     * Only %, ' and " are percent-encoded, in one pass: 50%'s becomes 50%25%27s.
     */
    public static String encodeEx(String value) {
        char[] keys  = {'%' , '\'', '\"'};
        String[] reps= {"%25","%27","%22"};
        return replaceCharToStr(keys, reps, value);
    }
    
    /**
     * Mixes JavaScript backslashes for quotes with HTML entities for <, > and &: <a'> becomes
     * &lt;a\'&gt;.
     */
    public static String encodeQuote(String value) {
        char[] keys  = {'\'', '\"', '<',  '>',  '&'};
        String[] reps= {"\\'","\\\"", "&lt;", "&gt;", "&amp;"};
        return replaceCharToStr(keys, reps, value);
    }

    /**
     * &amp; is decoded last, so only one level of escaping is removed: &amp;lt; becomes &lt;, not
     * <.
     */
    public static String decodeLTGT(String source){
        String returnString = replaceAll(source, "&lt;", "<");
        returnString = replaceAll(returnString, "&gt;", ">");
        return replaceAll(returnString, "&amp;", "&");
    }
    
    /**
     * &amp; is decoded twice before the rest, so two levels fold together: &amp;amp;lt; becomes
     * &amp;lt;, then &lt;, then <.
     */
    public static String decodeAll(String source){
        String returnString = replaceAll(source, "&amp;", "&");
        returnString = replaceAll(returnString, "&amp;", "&");
        returnString = replaceAll(returnString, "&lt;", "<");
        returnString = replaceAll(returnString, "&gt;", ">");
        return replaceAll(returnString, "&quot;", "\"");
    }
    
    /**
     * Sums a width for each character by code range. Codes of 12288 and up count 14.5, 97 and up
     * 7, 65 and up 8.5, digits 8, whitespace 5, and anything else 7. The tests run top down, so
     * the 97 band also covers punctuation and accented letters below 12288. For "Ab 1" the sum is
     * 8.5 + 7 + 5 + 8 = 28.5, truncated to 28. Null throws.
     */
    public static int getStringLength(String szInTitle) {
        double nSize = 0;
        double iTemp = 0;// szInTitle 중 한글자
        double nTotal = 0;// 전체 한글자의 합
        for (int i = 0; i < szInTitle.length(); i++) {
            char chTemp = szInTitle.charAt(i);
            iTemp = chTemp;
            // 한글
            if (iTemp >= 12288) {
                nSize = 14.5;
            }
            // 소문자
            else if (iTemp >= 97) {
                nSize = 7;
            }
            // 대문자
            else if (iTemp >= 65) {
                nSize = 8.5;
            }
            // 숫자
            else if (Character.isDigit(chTemp)) {
                nSize = 8;
            }
            // space
            else if (Character.isWhitespace(chTemp)) {
                nSize = 5;
            }
            // 기타 7
            else {
                nSize = 7;
            }
            nTotal += nSize;
        }
        
        return (int)nTotal;
    }
    
    /**
     * Uses the same widths as getStringLength but stops at nLength minus 10, and keeps the
     * character that reaches the limit. With nLength 30 the limit is 20, so ABCDE runs A 8.5, B
     * 17, C 25.5 and returns ABC. An empty input returns null, and a limit of 0 or less still
     * returns the first character.
     */
    public static String subString(String szInTitle, int nLength) {
        nLength = nLength - 10;
        String szOutTitle = null;
        StringBuffer sbBuffer = new StringBuffer();
        double nSize = 0;
        double iTemp = 0;// szInTitle 중 한글자
        double nTotal = 0;// 전체 한글자의 합
        for (int i = 0; i < szInTitle.length(); i++) {
            char chTemp = szInTitle.charAt(i);
            iTemp = chTemp;
            // 한글
            if (iTemp >= 12288) {
                nSize = 14.5;
            }
            // 소문자
            else if (iTemp >= 97) {
                nSize = 7;
            }
            // 대문자
            else if (iTemp >= 65) {
                nSize = 8.5;
            }
            // 숫자
            else if (Character.isDigit(chTemp)) {
                nSize = 8;
            }
            // space
            else if (Character.isWhitespace(chTemp)) {
                nSize = 5;
            }
            // 기타 7
            else {
                nSize = 7;
            }
            nTotal += nSize;
            sbBuffer.append(chTemp);
            szOutTitle = sbBuffer.toString();
            if (nTotal >= nLength)
                break;
        }
        
        return szOutTitle;
    }
    
    public static boolean isValidStr(String value){
        if(value != null){
            value = value.trim();
            if(value.length() > 0){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    
    /**
     * Description
     *    format의 형식은  %s적어 인풋인값을 파라미터로 덧붙인다.
     *
     * @param     fmt              format string
     * @param     values[]         input parameter
     * @return    처리후의 문자열
     */
    public static String format(String fmt, String[] values) {
            StringBuffer buffer = new StringBuffer();
            int start = 0;
            int offset = -1;
            for (int i=0; i<values.length; i++) {
                    offset = fmt.indexOf("%s", start);
                    if (-1 != offset) {
                            buffer.append(fmt.substring(start, offset));
                            buffer.append(values[i]);
                            start = offset + 2;
                            offset = -1;
                    }
            }
            buffer.append(fmt.substring(start));
            return buffer.toString();
    }
    
    /**
     * Description
     *    문자열을 URL 인코딩하는 함수
     * @param     value    원문
     * @return    인코딩된 문자열
     */
    public static String encode(String value)
    {
        return URLEncoder.encode(value);
    }
    
    /**
     * Description
     *    문자열을 delimiter를 구분자로 토큰을 부분으로 나누어주는 함수
     *
     * @param     line        원문
     * @param     delimiter    구분자
     * @return    토큰으로 나뉜 Array
     */
    public static String[] getTokens(String line, String delimiter) {
        int count = 0;
        String str = line;
        int position = 0;
        
        while ((position = str.indexOf(delimiter)) != -1) {
            count++;
            str = str.substring(position + delimiter.length());
        }
        if (!"".equals(str))
            count++;
        
        String [] return_val = new String[count];
        count = 0;
        str = line;
        while ((position = str.indexOf(delimiter)) != -1) {
            if (position != 0)
                return_val[count++] = str.substring(0, position);
            else
                return_val[count++] = "";
            
            str = str.substring(position + delimiter.length());
        }
        if (!"".equals(str))
            return_val[count] = str;
        
        return return_val;
    }
    
    /**
     * Description
     *    문자열을 delimiter를 구분자로 토큰을 부분으로 나누어주는 함수(확장)
     *
     * @param     line        원문
     * @param     delimiter    구분자
     * @return    토큰으로 나뉜 Array
     */
    public static String[] getTokensEx(String line, String delimiter) {
        int index = 0;
        int position = 0;
        ArrayList al = new ArrayList();
        
        while ((position = line.indexOf(delimiter, index)) != -1) {
            al.add(line.substring(index, position));
            index = position + delimiter.length();
        }
        
        if (!"".equals(line) || (index > 0))
            al.add(line.substring(index));
        
        int count = al.size();
        String [] return_val = null;
        
        if(count > 0) {
            return_val = new String[count];
            for(index=0; index<count; index++)
                return_val[index] = (String)al.get(index);
        }
        
        return return_val;
    }

    /**
     * Description
     *     split the input string
     *
     * @param    line        the original string to split
     * @return    splited String array
     */
    public static String[] split(String line) {
        return split(line, " \t\r\f\n");
    }
    
    /**
     * Description
     *    split the input string
     *
     * @param    line        the original string to split
     * @param    delimiter    Delimiters for split string
     * @return    splited String array
     */
    public static String[] split(String line, String delimiter) {
        StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
        int tokenCount = tokenizer.countTokens();
        String[] result = new String[tokenCount];
        for(int i = 0; i < tokenCount; i++)
            result[i] = tokenizer.nextToken();
        
        return result;
    }
    
    public static ArrayList splitToArrayList(String line, String delimiter) {
        ArrayList stringList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
        int tokenCount = tokenizer.countTokens();
        for(int i = 0; i < tokenCount; i++)
            stringList.add(i, tokenizer.nextToken());
        
        return stringList;
    }
    
    public static String formatNullString(String s, String rep) {
      return (null == s || "".equals(s)) ? rep : s;
    }
}

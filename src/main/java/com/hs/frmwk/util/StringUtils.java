/*
 * Static helpers for joining, splitting, replacing and formatting strings, built on indexOf scans
 * and StringBuffer. The replace, replaceFirst and replaceLast overloads differ in whether they
 * change every match, the first or the last, and in whether target and replacement are chars or
 * strings. The array overloads apply the single-pair versions one after another.
 */
package com.hs.frmwk.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringUtils {

    /**
     * Each element's toString() is used, so a null element throws NullPointerException. An empty
     * list gives "". The delimiter goes before every element except the first.
     */
    public static String join(List list, String delim)
    {
        StringBuffer sb   = new StringBuffer();
        Iterator     it   = list.iterator();
        boolean      isFirst = true;

        while ( it.hasNext() ) {
          if ( ! isFirst ) {
            sb.append( delim );
          }
          else {
            isFirst = false;
          }
          sb.append( it.next().toString() );
        }

        return sb.toString();
    }

    /**
     * Null elements appear as "null", as StringBuffer.append does for a null String; an empty
     * array gives "".
     */
    public static String join(String[] arr, String delim)
    {
        StringBuffer sb   = new StringBuffer();
        int len = arr.length;

        for (int i = 0; i != len; ++i) {
          if ( 0 != i ) {
            sb.append( delim );
          }
          sb.append( arr[i] );
        }

        return sb.toString();
    }

    /**
     * Copies the tokens from the list version into an array, so the result always has at least one
     * element.
     */
    public static String[] split(String str, String delim)
    {
          String[] tokens = null;
          ArrayList list   = new ArrayList();

          split( str, delim, list );

          int count = list.size();
          tokens    = new String[count];

          for ( int i = 0; i != count; ++i ) {
            tokens[i] = (String)list.get( i );
          }

          return tokens;
    }

    /**
     * Appends to the caller's list without clearing it. Each delimiter ends a token and the rest
     * after the last one is always added, so "a,,b," split on "," gives "a", "", "b", "".
     */
    public static void split( String str, String delim, List list )
    {
          int    delimLen = delim.length();
          int    offset   = str.indexOf( delim );

          while ( -1 != offset ) {
            list.add( str.substring( 0, offset ) );
            str    = str.substring( offset + delimLen );
            offset = str.indexOf( delim );
          }

          list.add( str );
    }


    /**
     * Scans the unchanged source for each occurrence and overwrites the same index in the copy, so
     * the length stays the same. The source itself is returned when find does not occur.
     */
    public static String replace(String source, char find, char replace)
    {
          int offset = source.indexOf( find );
          if ( -1 != offset ) {
            int start = 0;
            StringBuffer sb = new StringBuffer( source );
            while ( -1 != offset ) {
              sb.setCharAt( offset, replace );
              start = offset + 1;
              offset = source.indexOf( find, start );
            }
            return sb.toString();
          }
          else {
            return source;
          }
    }

    /**
     * Copies the text between matches and inserts replace for each one: replacing '.' with "::" in
     * "a.b.c" gives "a::b::c".
     */
    public static String replace(String source, char find, String replace)
    {
          int offset = source.indexOf( find );
          if ( -1 != offset ) {
            int start = 0;
            StringBuffer sb = new StringBuffer();
            while ( offset != -1 ) {
              sb.append( source.substring( start, offset ) );
              sb.append( replace );
              start = offset + 1;
              offset = source.indexOf( find, start );
            }
            sb.append( source.substring( start ) );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    /**
     * A null replace counts as "". Matches are found left to right without overlap, because the
     * search restarts after each match: replacing "aa" with "x" in "aaa" gives "xa".
     */
    public static String replace(String source, String find, String replace)
    {
          int offset = source.indexOf( find );
          if ( -1 != offset ) {
            if ( null == replace ) {
              replace = "";
            }
            int findLen = find.length();
            int start = 0;
            StringBuffer sb = new StringBuffer();
            while ( offset != -1 ) {
              sb.append( source.substring( start, offset ) );
              sb.append( replace );
              start = offset + findLen;
              offset = source.indexOf( find, start );
            }
            sb.append( source.substring( start ) );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    /**
     * Pairs are applied one after another, so later pairs see earlier output: finds {'a','b'} with
     * replaces {'b','c'} turn "ab" into "bb" and then "cc". replaces must be at least as long as
     * finds.
     */
    public static String replace(String source, char[] finds, char[] replaces)
    {
          int findLen = finds.length;
          for ( int i = 0; i != findLen; ++i ) {
            source = StringUtils.replace( source, finds[i], replaces[i] );
          }
          return source;
    }

    public static String replace(String source, char[] finds, String[] replaces)
    {
          int findLen = finds.length;
          for ( int i = 0; i != findLen; ++i ) {
            source = StringUtils.replace( source, finds[i], replaces[i] );
          }
          return source;
    }

    public static String replace(String source, String[] finds, String[] replaces)
    {
          int findLen = finds.length;
          for ( int i = 0; i != findLen; ++i ) {
            source = StringUtils.replace( source, finds[i], replaces[i] );
          }
          return source;
    }

    public static String replaceFirst(String source, char find, char replace)
    {
          int offset = source.indexOf( find );
          if ( -1 != offset ) {
            StringBuffer sb = new StringBuffer( source );
            sb.setCharAt( offset, replace );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    public static String replaceFirst(String source, char find, String replace)
    {
          int offset = source.indexOf( find );
          if ( -1 != offset ) {
            StringBuffer sb = new StringBuffer();
            sb.append( source.substring( 0, offset ) );
            sb.append( replace );
            sb.append( source.substring( offset + 1 ) );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    public static String replaceFirst(String source, String find, String replace)
    {
          int offset = source.indexOf( find );
          if ( -1 != offset ) {
            int findLen = find.length();
            int start = 0;
            StringBuffer sb = new StringBuffer();
            sb.append( source.substring( start, offset ) );
            sb.append( replace );
            sb.append( source.substring( offset + findLen ) );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    public static String replaceLast(String source, char find, char replace)
    {
          int offset = source.lastIndexOf( find );
          if ( -1 != offset ) {
            StringBuffer sb = new StringBuffer( source );
            sb.setCharAt( offset, replace );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    public static String replaceLast(String source, char find, String replace)
    {
          int offset = source.lastIndexOf( find );
          if ( -1 != offset ) {
            StringBuffer sb = new StringBuffer();
            sb.append( source.substring( 0, offset ) );
            sb.append( replace );
            sb.append( source.substring( offset + 1 ) );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    /**
     * Uses the last start index of find, so in "aaa" with find "aa" the match is at index 1, and
     * replacing it with "x" gives "ax".
     */
    public static String replaceLast(String source, String find, String replace)
    {
          int offset = source.lastIndexOf( find );
          if ( -1 != offset ) {
            int findLen = find.length();
            int start = 0;
            StringBuffer sb = new StringBuffer();
            sb.append( source.substring( start, offset ) );
            sb.append( replace );
            sb.append( source.substring( offset + findLen ) );
            return sb.toString();
          }
          else {
            return source;
          }
    }

    /**
     * Returns the source unchanged when it is null or empty, or when repKey or repStr is null. The
     * do-while always replaces the first match and goes on only when isAll is true.
     */
    public static String replace (String srcString, String repKey, String repStr, boolean isAll) {
        if (srcString == null || srcString.length() <= 0 || null == repKey || null == repStr) {
            return srcString;
        }
        int idx = srcString.indexOf(repKey);
        if (idx != -1) {
            int startIdx = 0;
            int findLen = repKey.length();
            StringBuffer retStrBuffer = new StringBuffer(srcString.length());
            do {
                retStrBuffer.append(srcString.substring(startIdx, idx));
                retStrBuffer.append(repStr);
                startIdx = idx + findLen;
                idx = srcString.indexOf(repKey, startIdx);
            } while (idx != -1 && isAll);

            retStrBuffer.append(srcString.substring(startIdx));

            return retStrBuffer.toString();
        }

        return srcString;
    }

    /**
     * Replaces the span from the first startStr through the first endStr after it, both included.
     * iEnd is relative to iNext, so for "a<x>b</x>c" with "<x>", "</x>" and repStr "Z": iStart is
     * 1, iNext 4, iEnd 1, iNext becomes 9, and the result is "aZc".
     */
    public static String replace(
        String srcString, String startStr, String endStr, String repStr, boolean isAll)
    {
        String returnStr = srcString;
        StringBuffer sbTemp = null;

        int iStart = srcString.indexOf(startStr);
        int iNext = iStart + startStr.length();
        int iEnd = iStart < 0 ? -1 : srcString.substring(iNext).indexOf(endStr);

        if(iStart >= 0 && iEnd >= 0){
            sbTemp = new StringBuffer(srcString.length());
            iNext += iEnd + endStr.length();

            sbTemp.append(srcString.substring(0, iStart));              
            sbTemp.append(repStr);
            sbTemp.append(srcString.substring(iNext));
     
            returnStr = sbTemp.toString();
            sbTemp = null;
            
            // With isAll the method recurses on the new string and scans it again from its start.
            if(isAll){
                returnStr= replace(returnStr, startStr, endStr, repStr, isAll);
            }
        }

        return returnStr;
    }

    /**
     * Each value fills the next "%s" in order. Values left after the last "%s" are dropped, and
     * unfilled "%s" markers stay as written. format("%s-%s", {"a","b"}) gives "a-b".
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
     * Whitespace-only strings count as empty, because of trim().
     */
    public static boolean isEmpty(String val)
    {
        return val == null || val.trim().length() == 0;
    }    
}

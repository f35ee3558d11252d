/*
 * Wraps the framework resource lookup with a default language and two fixed sections, string table
 * and exception, and adds MessageFormat substitution on top.
 */
package com.hs.bf.web.xslt.resource;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * ResourceBag looks up string and exception items of a resource bundle.
 * 
 * 
 */
public class ResourceBag implements Serializable {
    public static String STRINGTABLE_SECTION = "stringtable";

    public static String EXCEPTION_SECTION = "exception";

    /**
     * Default language for the overloads that take no language argument; starts as "en".
     */
    private String language = "en";

    public static String getResString(String lang, String sectionId,
            String itemId) {
        // The static and instance lookups both delegate unchanged to the framework ResourceBag.
        return com.hs.frmwk.web.resource.ResourceBag.getResourceString(lang,
                sectionId, itemId);
    }

    public String getString(String lang, String sectionId, String itemId) {
        return com.hs.frmwk.web.resource.ResourceBag.getResourceString(lang,
                sectionId, itemId);
    }

    public String getString(String lang, String sectionId, String itemId,
            Object[] args) {
        String formatString = getString(lang, sectionId, itemId);

        // A missing item comes back as null and is returned without formatting; otherwise
        // placeholders are filled from args, so "Count {0}" with args {"42"} gives "Count 42".
        if (formatString != null) {
            MessageFormat format = new MessageFormat(formatString);
            formatString = format.format(args);
        }

        return formatString;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getString(String itemId) {
        return getString(this.language, STRINGTABLE_SECTION, itemId);
    }

    public String getExceptionString(int code) {
        // Exception items are keyed by the decimal text of the code, so code 12 looks up item "12"
        // in the exception section.
        return getString(this.language, EXCEPTION_SECTION, String.valueOf(code));
    }

    public String getString(String language, String itemId) {
        return getString(language, STRINGTABLE_SECTION, itemId);
    }

    public String getExceptionString(String language, int code) {
        return getString(language, EXCEPTION_SECTION, String.valueOf(code));
    }
}

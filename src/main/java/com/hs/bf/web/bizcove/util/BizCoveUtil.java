/*
 * Reads BizCove display options: whether Excel export uses a format other than XLS, and the width
 * and wrap HTML attribute fragments for a table column depending on whether the view is maximized.
 */
package com.hs.bf.web.bizcove.util;

import com.hs.frmwk.common.ini.IniFile;
import com.hs.frmwk.xml.dom.Element;

public class BizCoveUtil {

    public static boolean getExcelExportFormatOption(IniFile systemIniFile) {
        //option is either XLS or XLSX
        String x = systemIniFile.getValue("BIZCOVE", "EXPORT");
        // Only "XLS" in any case returns false; any other value returns true.
        if ("XLS".equalsIgnoreCase(x)) return false;
        return true;
    }

    public static WordWrapOption getWordWrapOption(Element column, boolean maximizedBizCove) {
        WordWrapOption wwo = new WordWrapOption();
        wwo.wordWrap = column.getAttribute("wordwrap");
        wwo.colWidth = column.getAttribute("width");
        wwo.colWidthUnit = column.getAttribute("widthunit");

        if (maximizedBizCove) {
            //word-wrap and auto width; only percentage widths are kept
            wwo.wordWrap = "";

            // Maximized views keep a width only for "%" units, so width 40 with unit % gives
            // width="40%".
            if ("%".equals(wwo.colWidthUnit))
                wwo.colWidth = "width=\"" + wwo.colWidth + wwo.colWidthUnit + "\"";
            else
                wwo.colWidth = "";

        } else {
            if (null == wwo.colWidth || wwo.colWidth.length() == 0)
                wwo.colWidth = "";
            else if (!"cpl".equalsIgnoreCase(wwo.colWidthUnit))
                wwo.colWidth = "width=\"" + wwo.colWidth + wwo.colWidthUnit + "\"";
            else {
                // Example: width "30" with unit "cpl" gives cpl 30 and width="10"; a non-numeric
                // width throws NumberFormatException.
                wwo.cpl = Integer.parseInt(wwo.colWidth);
                wwo.colWidth = "width=\"10\"";
            }

            //now modification for word wrap
            if ("no".equalsIgnoreCase(wwo.wordWrap)) {
                // A "no" wordwrap clears the width and cpl chosen above, so a nowrap column
                // carries no width.
                wwo.wordWrap = "nowrap=\"true\"";
                wwo.colWidth = "";
                wwo.cpl = -1;
            } else {
                wwo.wordWrap = "";
            }
        }
        return wwo;
    }
}

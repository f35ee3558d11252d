/*
 * Result holder for getWordWrapOption; cpl of -1 means no cpl width.
 */
package com.hs.bf.web.bizcove.util;

public class WordWrapOption {
    public String wordWrap = "";
    public String colWidth = "";
    public String colWidthUnit = "";
    public int cpl = -1;

}

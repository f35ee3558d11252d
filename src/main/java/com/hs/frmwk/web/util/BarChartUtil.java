/*
 * Renders a grouped bar chart as markup text in one of two forms: nested HTML tables whose row
 * heights and background images make the bars, or a VML page of absolutely positioned rectangles.
 * Callers size the chart with setGroupCount and setXCount, set the y bounds with setYBound, fill
 * in values and group labels through the 1-based setters, then call go or go_Excel. Values are
 * kept in values[group][item] as ratios of the y range, and each render path turns them into pixel
 * heights against graphHeight or yTotal. All HTML builders share indentCount, delimiter and
 * indentStr. Every render appends to the single sb buffer and returns its whole contents, and the
 * object clears its references when it is unbound from an HTTP session.
 */
package com.hs.frmwk.web.util;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class BarChartUtil
  implements HttpSessionBindingListener
{
  /**
   * Background image file names for the HTML bars, indexed by 0-based item position, so item j
   * uses the same image in every group; setBarColor replaces entries by 1-based number.
   */
  String[] colors = { new String("barchartchip1.gif"), new String("barchartchip2.gif"), new String("barchartchip3.gif"), new String("barchartchip4.gif"), new String("barchartchip5.gif"), new String("barchartchip6.gif"), new String("barchartchip7.gif"), new String("barchartchip8.gif"), new String("barchartchip9.gif"), new String("barchartchip10.gif"), new String("barchartchip11.gif"), new String("barchartchip12.gif") };
  /**
   * Hex fill colors for the VML bars and legend swatches, also indexed by item position; each
   * entry already carries its leading "#".
   */
  String[] colors2 = { new String("#6677D1"), new String("#6DA7EC"), new String("#6CD6E8"), new String("#45D381"), new String("#BDE63F"), new String("#FFD126"), new String("#EB6A6E"), new String("#E859CE"), new String("#9B59E8"), new String("#573282"), new String("#87818F"), new String("#BEBBC2") };
  public int colorNum = 0;
  /**
   * Nesting depth shared by all HTML builders; they raise it before opening tags and lower it
   * before closing ones so GetIndent can prefix each line.
   */
  public int indentCount = 0;
  /**
   * Accumulates every rendered chart; go and go_Excel append to it and return all of it, so a
   * second call on the same instance returns the earlier output again.
   */
  public StringBuffer sb;

  static int xLabelWidth = 40;
  /**
   * Width of the y-label column, and also the amount subtracted from height to get graphHeight.
   */
  static int yLabelWidth = 20;
  /**
   * Top_Excel and Left_Excel give the pixel offsets of the VML frame's top-left corner; bars and
   * labels are placed relative to them.
   */
  static int Top_Excel = 100;
  static int Left_Excel = 100;

  protected String bgColor = "FFFFFF";
  protected String tableClass = "";

  protected int yMin;
  protected int yMax;
  /**
   * Six y-axis labels running from yMax down to yMin, filled by setYBound and read by both render
   * paths.
   */
  protected int[] yNames;

  protected String[] xNames;

  /**
   * Ratios per group and item; the HTML path draws a group only if all of its ratios lie in 0..1.
   * The array is replaced with a zero-filled one whenever both counts are positive and either
   * count is set.
   */
  protected double[][] values;
  protected int height = 250;
  /**
   * Plot-area height, kept equal to height minus yLabelWidth (230 with the defaults); setHeight
   * updates both fields together.
   */
  protected int graphHeight = this.height - yLabelWidth;
  protected int xCount;
  protected int groupCount;
  /**
   * Appended after each tag; with this empty default and the empty indentStr, the HTML comes out
   * on a single line.
   */
  protected String delimiter = "";
  protected String indentStr = "";

  protected String contextPath = "";
  /**
   * VML frame size in pixels; getTable_Excel recomputes xTotal from the counts, so only yTotal
   * from the constructor reaches the VML output.
   */
  protected int xTotal = 600;
  protected int yTotal = 300;
  protected String imageBaseDir = "";

  /**
   * When non-null, written as the summary attribute of the outer HTML table.
   */
  protected String summary = null;

  /**
   * Both constructors allocate the six y labels and the output buffer; values and xNames stay null
   * until the counts are set.
   */
  public BarChartUtil()
  {
    this.yNames = new int[6];
    this.sb = new StringBuffer(20);
  }
  public BarChartUtil(int width, int height) { this.xTotal = width; this.yTotal = height;

    this.yNames = new int[6];
    this.sb = new StringBuffer(20);
  }

  public void setImageBaseDir(String imageBaseDir) {
    this.imageBaseDir = imageBaseDir;
  }

  public void setContextPath(String cPath) {
    this.contextPath = cPath;
  }

  /**
   * Dnum is truncated to an int and used as a 1-based position, so 3.7 replaces colors[2]; valid
   * numbers run from 1 to 12.
   */
  public void setBarColor(double Dnum, String value) {
    int num = (int)Dnum;
    this.colors[(num - 1)] = value;
  }

  /**
   * Declared with a return type, so this is an ordinary method and not a constructor, and new
   * never runs it; it parses the two sizes, replaces yNames and sb (dropping earlier labels and
   * output) and returns null.
   */
  public String BarChartUtil(String Swidth, String Sheight) {
    this.xTotal = Integer.parseInt(Swidth);
    this.yTotal = Integer.parseInt(Sheight);
    this.yNames = new int[6];
    this.sb = new StringBuffer(20);
    return null;
  }
  public void setHeight(int height) {
    this.height = height;
    this.graphHeight = (height - yLabelWidth);
  }
  /**
   * Replacing values discards any values set before, so set both counts before any setValue call;
   * Integer.parseInt throws NumberFormatException on non-numeric text.
   */
  public void setXCount(String Sxcount) {
    int xCount = Integer.parseInt(Sxcount);
    this.xCount = xCount;

    if ((this.groupCount > 0) && (this.xCount > 0))
      this.values = new double[this.groupCount][this.xCount];
  }
  public void setXCount(int xcount) {
    this.xCount = xcount;

    if ((this.groupCount > 0) && (xcount > 0))
      this.values = new double[this.groupCount][xcount];
  }
  /**
   * Allocates one x label per group and, once xCount is also positive, a fresh zero-filled values
   * array; labels and values set earlier are lost.
   */
  public void setGroupCount(int groupCount) {
    this.groupCount = groupCount;

    if ((this.groupCount > 0) && (this.xCount > 0))
      this.values = new double[this.groupCount][this.xCount];
    if (this.groupCount > 0)
      this.xNames = new String[this.groupCount];
  }
  public void setGroupCount(String SgroupCount) {
    int groupCount = Integer.parseInt(SgroupCount);
    this.groupCount = groupCount;

    if ((this.groupCount > 0) && (this.xCount > 0))
      this.values = new double[this.groupCount][this.xCount];
    if (this.groupCount > 0)
      this.xNames = new String[this.groupCount];
  }
  /**
   * Stores the value unchanged, so the caller must pass a ratio already in 0..1 for the HTML chart
   * to draw that group; group and item are 1-based.
   */
  public void setValue(int group, int item, double value) {
    this.values[(group - 1)][(item - 1)] = value;
  }
  // Stores the value as a ratio within the y bounds.
  public void setValue(int group, int item, int value) {
    // setYBound must run first because yMin and yMax are read here; with bounds 0..200, a value of
    // 50 gives (50-0)/200 = 0.25.
    this.values[(group - 1)][(item - 1)] = (double)(value - this.yMin) / (this.yMax - this.yMin);
  }

  /**
   * Same normalization as the int overload, with the group truncated from a double and the item
   * and value parsed from text.
   */
  public void setValue(double Dgroup, String Sitem, String Svalue)
  {
    int group = (int)Dgroup;
    int item = Integer.parseInt(Sitem);
    int value = Integer.parseInt(Svalue);

    this.values[(group - 1)][(item - 1)] = (double)(value - this.yMin) / (this.yMax - this.yMin);
  }
  /**
   * The group is truncated to an int and used as a 1-based index into xNames, which setGroupCount
   * allocates.
   */
  public void setXName(double Dgroup, String value) {
    int group = (int)Dgroup;
    this.xNames[(group - 1)] = value;
  }

  public void setXName(int group, String value)
  {
    this.xNames[(group - 1)] = value;
  }

  /**
   * Labels step from max to min in five equal parts, using integer division.
   */
  public void setYBound(int min, int max)
  {
    this.yMin = min;
    this.yMax = max;

    // Bounds 0..100 give 100, 80, 60, 40, 20; bounds 0..7 give 7, 6, 5, 3, 2 because each step
    // truncates.
    for (int i = 0; i < 5; i++)
      this.yNames[i] = (this.yMax - (this.yMax - this.yMin) * i / 5);
    // Set directly so the bottom label equals yMin exactly.
    this.yNames[5] = this.yMin;
  }

  /**
   * String form of setYBound; both bounds are parsed with Integer.parseInt before the same label
   * steps.
   */
  public void setYBound(String min, String max)
  {
    this.yMin = Integer.parseInt(min);
    this.yMax = Integer.parseInt(max);

    for (int i = 0; i < 5; i++)
      this.yNames[i] = (this.yMax - (this.yMax - this.yMin) * i / 5);
    this.yNames[5] = this.yMin;
  }

  public String getSummary() {
    return this.summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public void setBGColor(String color)
  {
    this.bgColor = color;
  }
  public void setTableClass(String classname) {
    this.tableClass = classname;
  }

  /**
   * Appends the HTML chart to sb; indentCount keeps its value between calls.
   */
  public void doAction()
  {
    this.sb.append(getTable());
  }

  /**
   * Appends the VML page to sb, after any output already there.
   */
  public void doAction_Excel()
  {
    this.sb.append(getTable_Excel());
  }

  @Override
  public String toString()
  {
    return this.sb.toString();
  }

  /**
   * Outer two-column table: the left cell holds the y labels, and the right cell stacks the plot
   * box above the row of group labels.
   */
  private String getTable()
  {
    StringBuffer sbLocal = new StringBuffer();

    sbLocal.append("<TABLE width=\"");
    // Width example: 4 items × 10 groups × 15 = 600; 2 items × 3 groups × 15 = 90 falls below the
    // floor, so 400 is used.
    if (15 * this.xCount * this.groupCount > 400)
      sbLocal.append(15 * this.xCount * this.groupCount);
    else
      sbLocal.append(400);
    sbLocal.append("\"  cellspacing=\"0\" cellpadding=\"0\"");
    if (null != this.summary)
    {
      sbLocal.append(" summary=\"");
      sbLocal.append(this.summary);
      sbLocal.append("\" ");
    }
    sbLocal.append(" CLASS=\"");
    sbLocal.append(this.tableClass);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TD valign=\"top\" width=\"");
    sbLocal.append(yLabelWidth);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(getYLabel());
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TD>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(this.indentCount));
    sbLocal.append("<TD align=\"center\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE width=\"100%\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TD align=\"center\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(getGraphTable());
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TD>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TD align=\"center\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(getXLabel());
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TD>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TD>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);

    return sbLocal.toString();
  }

  /**
   * Six rows in a table 20px taller than the plot; the first two rows are top-aligned, the middle
   * two centered and the last two bottom-aligned, which spreads the labels from the top of the
   * axis to its bottom.
   */
  private String getYLabel()
  {
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE  cellspacing=\"1\" cellpadding=\"1\" height=\"");
    sbLocal.append(this.graphHeight + 20);
    sbLocal.append("\" width=\"");
    sbLocal.append(yLabelWidth);
    sbLocal.append("\" CLASS=\"");
    sbLocal.append(this.tableClass);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);

    for (int i = 0; i < 6; i++) {
      if (i == 0) {
        sbLocal.append(GetIndent(++this.indentCount));
      } else {
        sbLocal.append(GetIndent(this.indentCount));
      }
      sbLocal.append("<TR>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));

      if ((i == 0) || (i == 1))
        sbLocal.append("<TD valign=\"top\" align=\"right\">");
      else if ((i == 2) || (i == 3))
        sbLocal.append("<TD valign=\"center\" align=\"right\">");
      else {
        sbLocal.append("<TD valign=\"bottom\" align=\"right\">");
      }

      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append(this.yNames[i]);
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TD>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TR>");
      sbLocal.append(this.delimiter);
    }

    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);
    return sbLocal.toString();
  }

  /**
   * One cell per group, each 100/groupCount percent wide by integer division, so 3 groups give
   * 33%; with no groups the loop never divides.
   */
  private String getXLabel()
  {
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE cellspacing=\"1\" cellpadding=\"1\" width=\"");
    sbLocal.append("100%");
    sbLocal.append("\" CLASS=\"");
    sbLocal.append(this.tableClass);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);

    for (int i = 0; i < this.groupCount; i++) {
      if (i == 0) {
        sbLocal.append(GetIndent(++this.indentCount));
      } else {
        sbLocal.append(GetIndent(this.indentCount));
      }
      sbLocal.append("<TD align=\"center\" width=\"");
      sbLocal.append(100 / this.groupCount + "%");
      sbLocal.append("\">");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append(this.xNames[i]);
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TD>");
      sbLocal.append(this.delimiter);
    }

    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);
    return sbLocal.toString();
  }

  /**
   * Bordered box of height graphHeight filled with bgColor; getTotalXTable supplies the bars
   * inside it.
   */
  private String getGraphTable()
  {
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE width=\"100%\" bgcolor=\"");
    sbLocal.append(this.bgColor);
    sbLocal.append("\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\" height=\"");
    sbLocal.append(this.graphHeight);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TD>");
    sbLocal.append(this.delimiter);

    sbLocal.append(getTotalXTable(this.values));

    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TD>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);

    return sbLocal.toString();
  }

  /**
   * Returns null when there are no groups; otherwise builds one equal-width cell per group, each
   * filled from that group's row of ratios.
   */
  private String getTotalXTable(double[][] tabRatio)
  {
    if (this.groupCount < 1)
      return null;
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE cellspacing=\"0\" cellpadding=\"0\" height=\"");
    sbLocal.append(this.graphHeight);
    sbLocal.append("\" width=\"100%\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);

    for (int i = 0; i < this.groupCount; i++) {
      if (i == 0) {
        sbLocal.append(GetIndent(++this.indentCount));
      } else {
        sbLocal.append(GetIndent(this.indentCount));
      }
      sbLocal.append("<TD align=\"center\" width=\"");
      sbLocal.append(100 / this.groupCount + "%");
      sbLocal.append("\">");
      sbLocal.append(this.delimiter);

      sbLocal.append(getGroupXTable(tabRatio[i]));

      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TD>");
      sbLocal.append(this.delimiter);
    }
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);

    return sbLocal.toString();
  }

  /**
   * Returns null when xCount is below 1 or when any ratio lies outside 0..1, checking every item
   * before it builds anything; otherwise builds one cell per item and passes the item index as the
   * color index.
   */
  private String getGroupXTable(double[] tabRatio)
  {
    if (this.xCount < 1) {
      return null;
    }
    int chk = 1;
    int i;
    for (i = 0; i < this.xCount; i++) 
      if ((tabRatio[i] < 0.0D) || (tabRatio[i] > 1.0D))
        chk = 0;
    if (chk == 0) {
      return null;
    }
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE cellspacing=\"3\" cellpadding=\"0\" height=\"");
    sbLocal.append(this.graphHeight);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);

    for (i = 0; i < this.xCount; i++) {
      if (i == 0) {
        sbLocal.append(GetIndent(++this.indentCount));
      } else {
        sbLocal.append(GetIndent(this.indentCount));
      }
      sbLocal.append("<TD>");
      sbLocal.append(this.delimiter);

      sbLocal.append(getBaseTable(tabRatio[i], i));

      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TD>");
      sbLocal.append(this.delimiter);
    }

    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    sbLocal.append(this.delimiter);

    return sbLocal.toString();
  }

  /**
   * Each bar is two stacked tables: a spacer of graphHeight - colHeight, then the colored block of
   * colHeight, so the bar rises from the bottom of the plot.
   */
  private String getBaseTable(double tabRatio, int colorIdx)
  {
    if ((tabRatio > 1.0D) || (tabRatio < 0.0D)) {
      return null;
    }
    StringBuffer sbLocal = new StringBuffer();
    // Truncating cast: with graphHeight 230, a ratio of 0.5 gives 115 and a 115 spacer, while
    // 0.001 gives 0, which is raised to 1 so the bar still shows one pixel above a 229 spacer.
    int colHeight = (int)(this.graphHeight * tabRatio);
    if (colHeight == 0)
      colHeight = 1;
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TABLE cellspacing=\"0\" cellpadding=\"0\" height=\"");
    sbLocal.append(this.graphHeight - colHeight);
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(++this.indentCount));
    sbLocal.append("<TD width=\"");
    sbLocal.append("15");
    sbLocal.append("\">");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(this.indentCount));
    sbLocal.append("</TD>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TR>");
    sbLocal.append(this.delimiter);
    sbLocal.append(GetIndent(--this.indentCount));
    sbLocal.append("</TABLE>");
    // Bars taller than 5px get a cell of non-breaking spaces at a 1pt font; bars of 5px or less
    // get an empty cell. Both cells use the item's image as their background.
    if (colHeight > 5) {
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(this.indentCount));
      sbLocal.append("<TABLE cellspacing=\"0\" cellpadding=\"0\" height=\"");
      sbLocal.append(colHeight);
      sbLocal.append("\">");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append("<TR>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append("<TD width=\"15\"");
      sbLocal.append(" background=\"");
      sbLocal.append(this.imageBaseDir);
      sbLocal.append("/");
      sbLocal.append(this.colors[colorIdx]);
      sbLocal.append("\" style=\"FONT-SIZE: 1pt;\">");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append("&#160;&#160;&#160;&#160;&#160;");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TD>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TR>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TABLE>");
    }
    if (colHeight <= 5) {
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append("<TABLE border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"");
      sbLocal.append(colHeight);
      sbLocal.append("\">");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append("<TR>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(++this.indentCount));
      sbLocal.append("<TD width=\"15\"");
      sbLocal.append(" background=\"");
      sbLocal.append(this.imageBaseDir);
      sbLocal.append("/");
      sbLocal.append(this.colors[colorIdx]);
      sbLocal.append("\">");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TD>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TR>");
      sbLocal.append(this.delimiter);
      sbLocal.append(GetIndent(--this.indentCount));
      sbLocal.append("</TABLE>");
    }

    return sbLocal.toString();
  }

  /**
   * Writes a full HTML page that declares the VML namespace and behavior, then places the frame
   * rectangle, bars, x labels and y labels inside one group.
   */
  private String getTable_Excel() {
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append("<html xmlns:v=\"urn:schemas-microsoft-com:vml\"><head><style>v\\:* ");
    sbLocal.append("{ ");
    sbLocal.append("behavior: url(#default#VML); }</style></head><body>");

    sbLocal.append("<v:group id=\"Group1\" style=\"position:absolute;left:0pt;top:0pt;\">");

    // 15px per bar plus 10px per group plus 20, with a floor of 400: 10 groups of 4 items give
    // 600+100+20 = 720, and 3 groups of 4 give 230, raised to 400. This must run before the bar
    // and x-label builders, which divide xTotal by groupCount.
    this.xTotal = (this.groupCount * this.xCount * 15 + this.groupCount * 10 + 20);
    if (this.xTotal < 400) {
      this.xTotal = 400;
    }

    sbLocal.append("<v:rect id=\"Rect1\" style=\"POSITION: absolute; OVERFLOW: visible; LEFT: ");
    sbLocal.append(Left_Excel);
    sbLocal.append("px; TOP: ");
    sbLocal.append(Top_Excel);
    sbLocal.append("px; WIDTH: ");
    sbLocal.append(this.xTotal);
    sbLocal.append("px; HEIGHT: ");
    sbLocal.append(this.yTotal);
    sbLocal.append("px\" fillcolor=\"#");
    sbLocal.append(this.bgColor);
    sbLocal.append("\" strokecolor=\"black\" strokeweight=\"1pt\">");

    sbLocal.append("</v:rect>");

    sbLocal.append(getGraphTable_Excel());

    sbLocal.append(getXLabel_Excel());

    sbLocal.append(getYLabel_Excel());

    sbLocal.append("</v:group>");
    sbLocal.append("</body></html>");
    return sbLocal.toString();
  }

  /**
   * Gives each group an equal slot of xTotal; groupCount must be positive, or the integer division
   * throws ArithmeticException.
   */
  private String getGraphTable_Excel() {
    StringBuffer sbLocal = new StringBuffer();
    int xWidth = 0;
    int xGapInGroup = 0;
    xGapInGroup = this.xTotal / this.groupCount;
    xWidth = Left_Excel;
    for (int i = 0; i < this.groupCount; i++) {
      // With xTotal 400 and 2 groups, each slot is 200px, so group 1 starts at 200+10+100 = 310;
      // the step of 15 before each bar places its bars at 325, 340 and so on, each 10px wide with
      // a 5px gap.
      xWidth = xGapInGroup * i + 10 + Left_Excel;
      for (int j = 0; j < this.xCount; j++) {
        sbLocal.append("<v:rect id=\"Rect1\" style=\"POSITION: absolute; OVERFLOW: visible; LEFT: ");
        xWidth += 15;
        sbLocal.append(xWidth);
        sbLocal.append("px; TOP: ");
        // Top is the frame bottom minus the bar height, so every bar stands on Top_Excel + yTotal;
        // with yTotal 300, a ratio of 0.25 gives top 325.0 and height 75.0, printed as doubles. A
        // zero value is drawn 2px tall and 2px higher, so it stays visible.
        if (this.values[i][j] == 0.0D)
          sbLocal.append(this.yTotal + Top_Excel - this.values[i][j] * this.yTotal - 2.0D);
        else
          sbLocal.append(this.yTotal + Top_Excel - this.values[i][j] * this.yTotal);
        sbLocal.append("px; WIDTH: ");
        sbLocal.append("10");
        sbLocal.append("px; HEIGHT: ");
        if (this.values[i][j] == 0.0D) {
          sbLocal.append(this.values[i][j] * this.yTotal + 2.0D);
        }
        else {
          sbLocal.append(this.values[i][j] * this.yTotal);
        }
        sbLocal.append("px\" fillcolor=\"");
        // Filled by item index, which matches the swatch from setExcelLegendColor(int) for the
        // same index.
        sbLocal.append(this.colors2[j]);
        sbLocal.append("\" strokecolor=\"black\" strokeweight=\"1pt\">");

        sbLocal.append("</v:rect>");
      }
    }return sbLocal.toString();
  }

  /**
   * One white label box per group, aligned with the group's start, placed 10px below the frame and
   * 10px narrower than the group slot; groupCount must be positive.
   */
  private String getXLabel_Excel() {
    int xGapInGroup = 0;
    xGapInGroup = this.xTotal / this.groupCount;

    int xLabelStart = 0; int yLabelStart = 0;

    StringBuffer sbLocal = new StringBuffer();
    for (int i = 0; i < this.groupCount; i++) {
      sbLocal.append("<v:rect style=\"POSITION: absolute; OVERFLOW: visible; HEIGHT: 30px; LEFT: ");
      xLabelStart = xGapInGroup * i + 10 + Left_Excel;
      sbLocal.append(xLabelStart);
      sbLocal.append("px; TOP: ");
      yLabelStart = this.yTotal + Top_Excel + 10;
      sbLocal.append(yLabelStart);
      sbLocal.append("px; WIDTH: ");
      sbLocal.append(xGapInGroup - 10);
      sbLocal.append("px;\" fillcolor=\"white\" strokecolor=\"white\" strokeweight=\"1pt\"><p>");
      sbLocal.append(this.xNames[i]);
      sbLocal.append("</p></v:textbox></v:rect>");
    }

    return sbLocal.toString();
  }

  /**
   * Six labels in a 50px column whose left edge is 55px left of the frame (at 45), spaced yTotal/5
   * apart by integer division and raised 5px. With yTotal 300 the tops are 95, 155, 215, 275, 335
   * and 395, so yNames[0] (yMax) sits at the frame's top edge.
   */
  private String getYLabel_Excel() {
    int yLabelStart = 100;
    StringBuffer sbLocal = new StringBuffer();
    for (int i = 0; i < 6; i++) {
      sbLocal.append("<v:rect style=\"POSITION: absolute; OVERFLOW: visible; HEIGHT: 30px; LEFT: ");
      sbLocal.append(Left_Excel - 55);
      sbLocal.append("px; TOP: ");
      yLabelStart = this.yTotal / 5 * i + Top_Excel - 5;
      sbLocal.append(yLabelStart);
      sbLocal.append("px; WIDTH: ");
      sbLocal.append("50");
      sbLocal.append("px;\" fillcolor=\"white\" strokecolor=\"white\" strokeweight=\"1pt\"><p>");
      sbLocal.append(this.yNames[i]);
      sbLocal.append("</p></v:textbox></v:rect>");
    }return sbLocal.toString();
  }

  /**
   * Builds a 10x10 swatch filled with colors2 at the given 0-based index, matching that item's bar
   * color in the VML chart.
   */
  public String setExcelLegendColor(int colorNum) {
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append("<v:rect id=\"Rect1\" style=\"POSITION: relative; OVERFLOW: visible; LEFT: 20px; TOP: 2px; WIDTH: 10px; HEIGHT: 10px\" fillcolor=\"");
    sbLocal.append(this.colors2[colorNum]);
    sbLocal.append("\"></v:rect>");
    try {
      return sbLocal.toString(); } catch (Exception e) {
    }
    return null;
  }

  /**
   * Prepends "#" to the fill, so pass the hex digits without it.
   */
  public String setExcelLegendColor(String color)
  {
    StringBuffer sbLocal = new StringBuffer();
    sbLocal.append("<v:rect id=\"Rect1\" style=\"POSITION: relative; OVERFLOW: visible; LEFT: 20px; TOP: 2px; WIDTH: 10px; HEIGHT: 10px\" fillcolor=\"#");
    sbLocal.append(color);
    sbLocal.append("\"></v:rect>");
    try {
      return sbLocal.toString(); } catch (Exception e) {
    }
    return null;
  }

  /**
   * Renders the VML chart into sb and returns sb's whole contents, including anything rendered
   * earlier on this instance.
   */
  public String go_Excel()
  {
    doAction_Excel();
    try {
      return toString(); } catch (Exception e) {
    }
    return null;
  }

  /**
   * Renders the HTML chart into sb and returns sb's whole contents, including anything rendered
   * earlier on this instance.
   */
  public String go()
  {
    doAction();
    try {
      return toString(); } catch (Exception e) {
    }
    return null;
  }

  /**
   * Concatenates indentStr index times; a zero or negative index gives an empty string, and so
   * does the default empty indentStr.
   */
  private String GetIndent(int index) {
    String ret = "";
    for (int i = 0; i < index; i++)
      ret = ret + this.indentStr;
    return ret;
  }

  /**
   * Clears the object's references; after this, go or go_Excel throws NullPointerException because
   * sb is null.
   */
  public void dispose()
  {
    this.colors = null;
    this.colors2 = null;
    this.sb = null;
    this.bgColor = null;
    this.tableClass = null;
    this.yNames = null;
    this.xNames = null;
    this.values = ((double[][])null);
    this.delimiter = null;
    this.indentStr = null;
    this.contextPath = null;
  }

  public void valueBound(HttpSessionBindingEvent e)
  {
  }

  /**
   * The servlet container calls this when the object is removed from a session or the session
   * ends, which ties disposal to the session's lifetime; binding does nothing.
   */
  public void valueUnbound(HttpSessionBindingEvent e)
  {
    dispose();
  }
}

/*
 * Collects menu entries for a panel and renders them as HTML. The add methods append Menu objects
 * to an ordered list, and print(Writer) writes each entry's markup in insertion order with no
 * separator. Each Menu renders as a button, as an image optionally wrapped in a link, or as text
 * optionally wrapped in a link and a styled span. Image entries read baseImageDir from their
 * owning PanelMenus at print time, not when they are added.
 */
package com.hs.bf.web.taglibs;

import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

public class PanelMenus implements Serializable
{
    /**
     * Any type value other than button or image is printed as text.
     */
    private static int TYPE_BUTTON = 1;
    private static int TYPE_IMAGE = 2;
    private static int TYPE_TEXT = 3;
    private ArrayList   menus = null;
    private String      baseImageDir = null;
    
    /**
     * As a non-static inner class, a Menu holds a hidden reference to its PanelMenus, so
     * serializing a Menu also serializes its owner.
     */
    public class Menu implements Serializable
    {
        int     type = TYPE_TEXT;
        String  title = null;
        String  href = null;
        String  imageSrc = null;
        String  styleName = null;
        
        public Menu(int type, String title, String href, String imageSrc, String styleName)
        {
            this.type = type;
            this.title = title;
            this.href = href;
            this.imageSrc = imageSrc;
            this.styleName = styleName;
        }
        
        public String print() throws Exception
        {
            StringBuffer sb = new StringBuffer(128);
            try{
              if( TYPE_BUTTON == type ){
                  // For buttons, href is placed in the onClick handler as script, not used as a
                  // link target.
                  sb.append("<input type='button' value='").append(title).append("'");
                  
                  if( null != styleName )
                      sb.append(" class='").append(styleName).append("'");
                  
                  if( null != href )
                      sb.append(" onClick='").append(href).append("'");
                                    
                  sb.append(">");
              }
              else if( TYPE_IMAGE == type ){
                  if( null != href )
                      sb.append("<a href='").append(href).append("'>");
                  
                  // StringBuffer appends a null baseImageDir or imageSrc as the text "null".
                  sb.append("<img src='").append(baseImageDir).append(imageSrc).
                     append("' alt='").append(title).append("'").append(" title='").append(title).
                     append("' border='0'");
                  
                  if( null != styleName )
                      sb.append(" class='").append(styleName).append("'");
                  
                  sb.append(">");
                  
                  if( null != href )
                      sb.append("</a>");
              }
              else {
                  if( null != href )
                      sb.append("<a href='").append(href).append("'>");
                  
                  if( null != styleName )
                      sb.append("<span class='").append(styleName).append("'>");
                  
                  sb.append(title);
                  
                  if( null != styleName )
                      sb.append("</span>");
                  
                  if( null != href )
                      sb.append("</a>");
              }
            }catch (Exception e){
                throw e;
            }
            
            return sb.toString();
        }
    }
    
    public PanelMenus()
    {
        menus = new ArrayList();
    }
    
    public String getBaseImageDir()
    {
        return baseImageDir;
    }
    
    public void setBaseImageDir(String baseImageDir)
    {
        this.baseImageDir = baseImageDir;
        
        // Adds a trailing slash unless the value already ends in "/" or "\", so "images" becomes
        // "images/" and "images\" stays as it is. An empty string makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        if( null != this.baseImageDir ){
        	char lastChar = this.baseImageDir.charAt(this.baseImageDir.length()-1);
        	if( '/' != lastChar && '\\' != lastChar ){
        		this.baseImageDir = this.baseImageDir + "/";
        	}
        }
    }
    
    private void addMenu(int type, String title, String href, String imageSrc, String styleName)
    {
        menus.add(new Menu(type, title, href, imageSrc, styleName));
    }
    
    public void addImageMenu(String title, String href, String imageSrc, String styleName)
    {
        addMenu(TYPE_IMAGE, title, href, imageSrc, styleName);
    }
    
    public void addButtonMenu(String title, String href, String styleName)
    {
        addMenu(TYPE_BUTTON, title, href, null, styleName);
    }
    
    public void addTextMenu(String title, String href, String styleName)
    {
        addMenu(TYPE_TEXT, title, href, null, styleName);
    }
    
    public int size()
    {
        return menus.size();
    }
    
    /**
     * Exceptions from the writer or a Menu propagate to the caller, and entries already written
     * stay in the output.
     */
    public void print(Writer out) throws Exception
    {
        for(int i = 0; i < menus.size(); i++)
            out.write(((Menu)menus.get(i)).print());
    }
}

package com.hs.bf.web.taglibs;

import java.io.Serializable;

/**
 * Wizard模型下action按钮类.
 */
public class WizardActionButton implements Serializable
{
	/**
	 * WizardActionButton取消动作字符.
	 * 
	 * @see WizardActionButton#CANCEL
	 */
	public static char CANCEL  = 'C';

	/**
	 * WizardActionButton返回动作字符.
	 * 
	 * @see WizardActionButton#BACK
	 */
	public static char BACK    = 'B';

	/**
	 * WizardActionButton下一步动作字符.
	 * 
	 * @see WizardActionButton#NEXT
	 */
	public static char NEXT    = 'N';

	/**
	 * WizardActionButton完成动作字符.
	 * 
	 * @see WizardActionButton#FINISH
	 */
	public static char FINISH  = 'F';

	/**
	 * WizardActionButton预览动作字符.
	 * 
	 * @see WizardActionButton#PREVIEW
	 */
	public static char PREVIEW = 'P';

	/**
	 * WizardActionButton自定义动作字符.
	 * 
	 * @see WizardActionButton#CUSTOM
	 */
	public static char CUSTOM  = 'M';

	/**
	 * WizardActionButton是否有效的属性.
	 */
	private boolean enabled    = false;

	/**
	 * WizardActionButton动作字符的属性.
	 * 
	 * @see #CANCEL
	 * @see #BACK
	 * @see #NEXT
	 * @see #FINISH
	 * @see #PREVIEW
	 * @see #CUSTOM
	 */
	private char actionID      = 'F';

	/**
	 * WizardActionButton按钮的动作所需调用的脚本属性.
	 * 
	 * @see #WizardActionButton(char, boolean, String)
	 * @see #WizardActionButton(char, boolean, String, String)
	 */
	private String function    = null;

	/**
	 * WizardActionButton资源对象资源名属性.
	 * 
	 * @see #WizardActionButton(char, boolean, String, String)
	 */
	private String resID       = null;

	/**
	 * Hidden is independent of enabled, so a button may be enabled yet hidden, or visible but
	 * disabled. Only the three-argument boolean constructor and setHide change it, and it
	 * otherwise stays false.
	 */
	private boolean hide       = false;

	/**
	 * 创建一个WizardActionButton对象，设置动作字符和按钮是否有效.
	 * 
	 * @param actionID 动作字符
	 * @param enabled  按钮是否有效
	 * 
	 * @see #actionID
	 * @see #enabled
	 */
	public WizardActionButton( char actionID, boolean enabled )
	{
		// This constructor leaves function and resID null and hide false, so the button carries
		// only its action code and state.
		this.enabled  = enabled;
		this.actionID = actionID;
	}

	/**
	 * 创建一个WizardActionButton对象，设置动作字符,按钮是否有效和是否隐藏.
	 * 
	 * @param actionID 动作字符
	 * @param enabled  按钮是否有效
	 * @param hide  按钮是否隐藏
	 * 
	 * @see #actionID
	 * @see #enabled
	 */
	public WizardActionButton( char actionID, boolean enabled, boolean hide )
	{
		// This is the only constructor that sets hide. function and resID stay null.
		this.actionID = actionID;
		this.enabled  = enabled;
		this.hide     = hide;
	}

	/**
	 * 创建一个WizardActionButton对象，设置动作字符、按钮是否有效及按钮调用的脚本.
	 * 
	 * @param actionID 动作字符
	 * @param enabled  按钮是否有效
	 * @param function 当前按钮脚本
	 * 
	 * @see #actionID
	 * @see #enabled
	 * @see #function
	 */
	public WizardActionButton( char actionID, boolean enabled, String function )
	{
		// resID stays null and hide stays false. The script is stored as given and is not checked
		// or trimmed here.
		this.actionID = actionID;
		this.enabled  = enabled;
		this.function = function;
	}

	/**
	 * 创建一个WizardActionButton对象，设置动作字符、按钮是否有效、按钮调用的脚本及资源名.
	 * 
	 * @param actionID 动作字符
	 * @param enabled  按钮是否有效
	 * @param function 当前按钮脚本
	 * @param resID    当前按钮资源对象资源名
	 * 
	 * @see #actionID
	 * @see #enabled
	 * @see #function
	 * @see #resID
	 */
	public WizardActionButton( char actionID, boolean enabled, String function, String resID )
	{
		// This sets everything except hide, which stays false until setHide is called.
		this.enabled  = enabled;
		this.actionID = actionID;
		this.function = function;
		this.resID    = resID;
	}

	/**
	 * 按钮是否是可用状态.
	 * 
	 * @return true	：可用
	 * 			 false	：不可用
	 * @see #enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isHide()
	{
		return hide;
	}
	
	/**
	 * 设置按钮是否隐藏.
	 * 
	 * @param hide	:true	隐藏
	 * 						false	不隐藏
	 * 
	 * @see #hide
	 */
	public void setHide( boolean hide )
	{
		this.hide = hide;
	}
	
	/**
	 * 设置按钮是可用状态.
	 * 
	 * @param enabled	:true	可用状态
	 * 						false	不可用状态
	 * 
	 * @see #enabled
	 */
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	/**
	 * 返回当前的动作字符.
	 * 
	 * @return 动作字符
	 * @see #actionID
	 */
	public char getActionID()
	{
		// The value is whatever character was passed in. It is not checked against CANCEL, BACK,
		// NEXT, FINISH, PREVIEW or CUSTOM.
		return actionID;
	}

	/**
	 * 设置当前的动作字符.
	 * 
	 * @param actionID 动作字符
	 * @see #actionID
	 */
	public void setActionID( char actionID )
	{
		// Any character is accepted. Note that CUSTOM is 'M', because CANCEL already uses 'C'.
		this.actionID = actionID;
	}

	/**
	 * 返回当前按钮脚本.
	 * 
	 * @return 按钮脚本
	 * 
	 * @see #function
	 * @see #WizardActionButton(char, boolean, String)
	 * @see #WizardActionButton(char, boolean, String, String)
	 */
	public String getFunction()
	{
		return function;
	}

	/**
	 * 设置当前的按钮脚本.
	 * 
	 * @param function 按钮脚本
	 * @see #function
	 * @see #WizardActionButton(char, boolean, String)
	 * @see #WizardActionButton(char, boolean, String, String)
	 */	
	public void setFunction( String function )
	{
		this.function = function;
	}

	/**
	 * 返回当前的资源对象的资源名.
	 * 
	 * @return the resID
	 * 
	 * @see #resID
	 * @see #WizardActionButton(char, boolean, String, String)
	 */
	public String getResID()
	{
		return resID;
	}

	/**
	 * 设置当前的资源对象的资源名.
	 * 
	 * @param resID 资源名
	 * 
	 * @see #resID
	 * @see #WizardActionButton(char, boolean, String, String)
	 */
	public void setResID( String resID )
	{
		this.resID = resID;
	}
}

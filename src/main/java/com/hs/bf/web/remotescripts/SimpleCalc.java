/*
 * Adds two decimal integer strings and returns the sum as a string.
 */
package com.hs.bf.web.remotescripts;

import javax.servlet.http.HttpSession;

public class SimpleCalc
{
	private HttpSession							session					= null;

	public SimpleCalc()
	{
	}

	public SimpleCalc(HttpSession p_session)
	{
		session = p_session;
	}

	/**
	 * For example, "2" and "3" give "5". Non-integers throw NumberFormatException, and int
	 * overflow wraps around.
	 */
	public String plus(String a, String b)
	{
		String tempReturnValue = Integer.toString(Integer.parseInt(a) + Integer.parseInt(b));
		return tempReturnValue;
	}
}

/*
 * Writes a script that reports an error when the tag is given a non-zero number or a non-empty
 * message, and writes nothing otherwise. The script defines showBizFlowErrorMessage, which alerts
 * the message, sends the top window (or the opener's top) to an error page for some numbers, and
 * can close a window. The function is then run after wait milliseconds.
 */
package com.hs.bf.web.taglibs;

import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.frmwk.web.util.JSUtils;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class PageErrorsTag extends TagSupport
{
    private String lang = "en";
    private int number = 0;
	private String message = "";
	private int wait = 100;
	private String errorpage = null;
	private String errorpageTarget = null;
	private boolean closeWhenError = false;
	private String closeWindow = null;

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setWait(int wait) {
		this.wait = wait;
	}

	public void setErrorpage(String errorpage) {
		this.errorpage = errorpage;
	}

	public void setErrorpageTarget(String errorpageTarget) {
		this.errorpageTarget = errorpageTarget;
	}

	public void setCloseWhenError(boolean closeWhenError) {
		this.closeWhenError = closeWhenError;
	}

	public void setCloseWindow(String closeWindow) {
		this.closeWindow = closeWindow;
	}

    public int doStartTag() throws JspException
	{
		try {
			if ( 0 != number || ! "".equals(message))
			{
				ServletRequest req = pageContext.getRequest();
				JspWriter out = pageContext.getOut();

			    out.println("<script language=\"javascript\">");
			    out.println("<!--");

			    out.println("function showBizFlowErrorMessage() {");
				// The guard stores the function on Function.prototype during the first call, so
				// the alert shows only once. The redirect and close that follow sit outside the
				// guard and run on every call.
				out.println("if (!Function.prototype.showBizFlowErrorMessage) {");
				out.println("Function.prototype.showBizFlowErrorMessage = showBizFlowErrorMessage;");
			    out.print("\talert(\"");
			    if ( 0 != number ){
				    out.print("[");
				    out.print(number);
				    out.print("] ");
				    // With a number, the message attribute is replaced by the "exception" resource
				    // for that number in lang. For example, number 42 prints "[42] " followed by
				    // that text, and String.valueOf below turns a null result into the text
				    // "null".
				    message = ResourceBag.getResString(lang, "exception",
				    	Integer.toString(number));
				}
				out.print(JSUtils.getJSText(String.valueOf(message)));
			    out.println("\");");
				out.println("}"); //unique function-guard end

                //
                // for these error numbers, send the top window
                // to the error page (or the root).
                //
			    if ( 3101 == number || 3103 == number || 19852 == number ) {
			        if ( null != errorpageTarget )  {
				        out.print(errorpageTarget);
				        out.print('.');
				    }
				    out.print("var url = '");
				    out.print(((HttpServletRequest)req).getContextPath());
				    if ( null != errorpage ) out.print(errorpage);
				    else out.print('/'); //root
				    out.println("';");
				    out.println("if(opener) {opener.top.location.href=url;}");
				    out.println("else { top.location.href=url; }");
				}

				if ( closeWhenError )  {
					if ( null == closeWindow ) out.println("window.close();");
					else { out.print(closeWindow); out.println(".close();"); }
				}

				out.println("}"); //end function

			    // A positive wait delays the call by that many milliseconds, 100 by default; zero
			    // or less calls it immediately while the page is parsed.
			    if ( wait > 0 )  {
					out.print("window.setTimeout(showBizFlowErrorMessage, "); out.print(wait); out.println(", 'javascript');");
				}
				else {
					out.println("showBizFlowErrorMessage();");
				}
			    out.println("//-->");

				out.print("</script>");
			}

			return (SKIP_BODY);
		} catch (Exception ex) {
			throw new JspTagException(ex.getMessage());
		}
    }

}

/*
 * Emits a JavaScript statement through JSUtils according to the task attribute: "setvar",
 * "sethref", "alert" or "confirm". For each task, doStartTag picks one of three JSUtils variants.
 * It uses the argument-free helper when args is null, the args helper in the default format
 * otherwise, or the printf-style helper when usePrintfFormat is set. Unbinding from a session runs
 * dispose, which nulls every field except usePrintfFormat.
 */
package com.hs.frmwk.web.taglibs;

import com.hs.frmwk.web.util.JSUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class JSExprTag extends TagSupport implements HttpSessionBindingListener{
    
    /**
     * Defaults to "setvar", so a tag without a task attribute sets a variable.
     */
    private String    task   = "setvar";
    private String    name   = "";
    private String    value  = "";
    /**
     * Null selects the argument-free helpers; any non-null array, even an empty one, selects the
     * formatting helpers.
     */
    private Object[]  args   = null;
    /**
     * Only the "confirm" task passes retvar on.
     */
    private String    retvar = "";
    private boolean   usePrintfFormat = false;
    
    public void setTask(String task){
        this.task = task;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setValue(String value){
        this.value = value;
    }
    
    public void setArgs(Object[] args){
        this.args = args;
    }
    
    public void setRetvar(String retvar){
        this.retvar = retvar;
    }
    
    public void setUsePrintfFormat(boolean usePrintfFormat){
        this.usePrintfFormat = usePrintfFormat;
    }
    
	public int doStartTag() throws JspException{
		HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
		// Creates a session if the request has none; the returned session is not used here.
		req.getSession();
		JspWriter out = pageContext.getOut();
		
		if("setvar".equals(task)){
			if(null == args){
				JSUtils.printVariable(out, name, value);
			}
			else{
				if(!usePrintfFormat){
					JSUtils.printVariable(out, name, value, args);
				}
				else{
					JSUtils.printfVariable(out, name, value, args);
				}
			}
		}
		else if("sethref".equals(task)){
			if(null == args){
				JSUtils.printHref(out, name, value);
			}
			else{
				if(!usePrintfFormat){
					JSUtils.printHref(out, name, value, args);
				}
				else{
					JSUtils.printfHref(out, name, value, args);
				}
			}
		}
		else if("alert".equals(task)){
			if(null == args){
				JSUtils.printAlert(out, value);
			}
			else{
				if(!usePrintfFormat){
					JSUtils.printAlert(out, value, args);
				}
				else{
					JSUtils.printfAlert(out, value, args);
				}
			}
		}
		else if("confirm".equals(task)){
			if(null == args){
				JSUtils.printConfirm(out, value, retvar);
			}
			else{
				if(!usePrintfFormat){
					JSUtils.printConfirm(out, value, args, retvar);
				}
				else{
					JSUtils.printfConfirm(out, value, args, retvar);
				}
			}
		}
		else{
			// An unknown task, or a null one after dispose, writes a JavaScript line comment
			// naming it instead of failing. An IOException from that write is dropped.
			try{
				out.println("// Cannot understand the task: [" + task +"]");
			}
			catch(IOException ioe) { }
		}
		return SKIP_BODY;
	}
	
	public void valueBound(HttpSessionBindingEvent event) {}
	
    public void valueUnbound(HttpSessionBindingEvent event) {
        dispose();
    }
    
    public void dispose() {
        task = null;
        name = null;
        value = null;
        args = null;
        retvar = null;
    }
}

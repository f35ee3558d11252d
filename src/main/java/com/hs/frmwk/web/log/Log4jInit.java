package com.hs.frmwk.web.log;

import com.hs.ja.web.servlet.ServletUtil;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.PropertyConfigurator;

/**
 * Log4jInit class is a servlet that keeps Log4j config
 * 
 */
public class Log4jInit extends HttpServlet
{
    /**
     * doGet method
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    {
    }
    
    /**
     * Configures Log4j from the file named by the log4j-init-file parameter.
     */
    public void init()
    {
        // Configuration happens once at servlet init; every exception is swallowed, so a bad or
        // missing file leaves Log4j as it was.
        try
        {
            String file = getInitParameter("log4j-init-file");
            //If the log4j-init-file is not set, then no point in trying
            if( null != file)
            {
                // The parameter is a path inside the web application, turned into a file system
                // path first.
                String filePath = ServletUtil.getRealPath(getServletContext(), file);
                PropertyConfigurator.configure( filePath);
            }
            
        }
        catch( Exception e)
        {
        
        }
    }
}

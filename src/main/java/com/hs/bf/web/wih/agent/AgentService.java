package com.hs.bf.web.wih.agent;

import java.io.OutputStream;
import java.util.Map;

/**
 * 
 * The interface of all agent services. This definies the calling method for
 * the service classes.
 * 
 */
public interface AgentService {
    /**
     * Whether need a call back for the customer to invoke the specified JSP
     * 
     * @return The boolean value indicates the call back status
     */
    boolean needCallBack();

    /**
     * To setup the parameter map
     * 
     * @param map The parameter map
     */
    void setParameterMap(Map map);

    /**
     * To setup the output stream for the writing
     * 
     * @param outputStream The output stream to write
     */
    void setOutputStream(OutputStream outputStream);

    /**
     * To do the service, and return the result to the specified output stream
     * 
     * @throws AgentException exception which indicates the error 
     */
    void doService()
        throws AgentException;

    /**
     * To dispose all the object references
     */
    void dispose();
}

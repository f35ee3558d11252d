/*
 * Carries a numeric code, a message and an actor naming the error's source as its own fields, and
 * getMessage returns that field rather than anything given to Exception; the servlet writes these
 * to the response when a service fails.
 */
package com.hs.bf.web.wih.agent;

import com.hs.bf.web.beans.HWException;

/**
 * 
 * The exception class
 *
 */
public class AgentException
    extends Exception {
    private int number = 0;
    private String message = "";
    private String actor = "";

    public AgentException() {
    }

    public AgentException(int number, String message, String actor) {
        this.number = number;
        this.message = message;
        this.actor = actor;
    }

    public AgentException(int number, String message, Object actorObject) {
        this.number = number;
        this.message = message;
        // Throws NullPointerException on a null actorObject; the servlet passes itself, so actor
        // becomes its class name.
        this.actor = actorObject.getClass().getName();
    }

    public AgentException(HWException e) {
        this.number = e.getNumber();
        this.message = e.getMessage();
        // Records the HWException class name, not the runtime class of e.
        this.actor = HWException.class.getName();
    }

    public AgentException(Exception e) {
        // Any other wrapped exception gets the fixed code 900.
        this.number = 900;
        this.message = e.getMessage();
        this.actor = e.getClass().getName();
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getActor() {
        return this.actor;
    }

}

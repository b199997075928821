/*
 * Holder for a single detail string, defaulting to empty rather than null.
 */
package com.dy.aikexue.beans;

public class JPushBean {

    public String detail="";
}

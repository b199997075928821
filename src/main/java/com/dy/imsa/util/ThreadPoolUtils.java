package com.dy.imsa.util;

/** The IM screens' background threads: the program's pool ({@link com.dy.rcp.util.ThreadPoolUtils}). */
public class ThreadPoolUtils extends com.dy.rcp.util.ThreadPoolUtils {
}

package com.dy.imsa.util;

/** Plain text from HTML, as the program makes it ({@link com.dy.rcp.util.HTMLRegex}). */
public class HTMLRegex extends com.dy.rcp.util.HTMLRegex {
}

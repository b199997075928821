package com.dy.imsa.util;

/** Gives the base address of a server by its name ("rcp", "SRV-I", "sr-rel") when the settings hold none. */
public interface CustomUrlPrefix {
	String getUrlPrefix(String name);
}

package com.dy.imsa.util;

/** Helpers for the replies the screens get, as the program has them ({@link com.dy.rcp.util.Tools#getCacheValue}). */
public class NetworkUtil extends com.dy.rcp.util.Tools {
}

/*
 * Writes debug messages to slf4j's "sdk" logger, with the arguments filling "{}" placeholders in
 * order.
 */
package com.dy.sdk.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sdk's log, with slf4j's "{}" placeholders.
 */
public class L {
    private static final Logger LOG = LoggerFactory.getLogger("sdk");

    public static void debug(String format, Object... args) {
        LOG.debug(format, args);
    }
}

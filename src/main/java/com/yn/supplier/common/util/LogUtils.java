/*
 * Sends an error message and its throwable to one shared SLF4J logger named after this class.
 */
package com.yn.supplier.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    private final static Logger log = LoggerFactory.getLogger(LogUtils.class);

    public static void error(String message, Throwable throwable) {
        log.error(message, throwable);
    }
}

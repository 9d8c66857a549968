/*
 * Installs an InternalLoggerFactory as the process-wide default as a side effect of construction,
 * using Log4J when none is given.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.logging.Log4JLoggerFactory;

/**
 * Log4J logging config
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public class GraphLoggerConfigurator {

    // Each new instance replaces the current default.
    public GraphLoggerConfigurator(InternalLoggerFactory newDefaultInternalLoggerFactory) {
        InternalLoggerFactory.setDefaultFactory(newDefaultInternalLoggerFactory);
    }

    public GraphLoggerConfigurator() {
        this(new Log4JLoggerFactory());
    }
}

package com.weibo.graph.util;

import java.nio.charset.Charset;

/**
 * Charsets of the graph code, as Charset objects so that encoding throws no checked exception.
 */
public final class CharsetUtil {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private CharsetUtil() {
    }
}

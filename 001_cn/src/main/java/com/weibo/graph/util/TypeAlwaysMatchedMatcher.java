/*
 * Matcher whose match accepts every message, including null.
 */
package com.weibo.graph.util;

public class TypeAlwaysMatchedMatcher extends TypeParameterMatcher {
    @Override
    public boolean match(Object msg) {
        return true;
    }
}

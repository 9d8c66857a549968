package com.weibo.graph.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A name recorded in the registry of names of its kind. A name may be made again (for example by
 * a second instance of the same service) and then stands for the same name.
 */
public class UniqueName {

    private final String name;

    public UniqueName(ConcurrentHashMap<String, Boolean> names, String name) {
        if (names == null) {
            throw new NullPointerException("names");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        names.putIfAbsent(name, Boolean.TRUE);
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.weibo.graph.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.SharedMetricRegistries;

/**
 * Process-wide metric registries by name; the graph caches and services record into the default
 * one, which InternalLoggerReporter writes out.
 */
public final class InternalMetricsFactory {

    private static final String DEFAULT_REGISTRY_NAME = "graph";

    private InternalMetricsFactory() {
    }

    public static MetricRegistry getDefaultMetricsRegistry() {
        return getRegistryInstance(DEFAULT_REGISTRY_NAME);
    }

    /**
     * The same name always gives the same registry.
     */
    public static MetricRegistry getRegistryInstance(String name) {
        return SharedMetricRegistries.getOrCreate(name);
    }
}

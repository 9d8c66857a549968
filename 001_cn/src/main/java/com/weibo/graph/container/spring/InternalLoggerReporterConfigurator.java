/*
 * Configures and runs an InternalLoggerReporter over the default or a named metrics registry.
 * Setters adjust the builder, and the first call to getInstance or start builds the reporter.
 * start reports every periods seconds, and stop halts it.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.logging.InternalLogger;

import com.codahale.metrics.MetricFilter;
import com.google.common.base.Preconditions;
import com.weibo.graph.metrics.InternalLoggerReporter;
import com.weibo.graph.metrics.InternalMetricsFactory;

import java.util.concurrent.TimeUnit;

@SuppressWarnings({
        "PMD.CommentRequired"
})
public final class InternalLoggerReporterConfigurator {

    private InternalLoggerReporter.Builder builder;
    private InternalLoggerReporter reporter;
    // Report interval in seconds; 10 unless setPeriods gives a larger value.
    private int periods = 10;

    private InternalLoggerReporterConfigurator() {
        builder = InternalLoggerReporter.forRegistry(InternalMetricsFactory.getDefaultMetricsRegistry());
    }

    private InternalLoggerReporterConfigurator(String metricRegistryName) {
        builder = InternalLoggerReporter.forRegistry(InternalMetricsFactory.getRegistryInstance(metricRegistryName));
    }

    public InternalLoggerReporter getInstance() {
        if (reporter == null) {
            // Built only once; setter calls made after this point change the builder but not the
            // reporter already returned.
            reporter = builder.build();
        }
        return reporter;
    }

    public void start() {
        InternalLoggerReporter thisReporter = reporter != null ? reporter : getInstance();
        thisReporter.start(periods, TimeUnit.SECONDS);
    }

    public void stop() {
        // Throws IllegalStateException if neither getInstance nor start has built the reporter
        // yet.
        Preconditions.checkState(reporter != null, "reporter must not be null at this moment. plz set reporter before executing this method");
        reporter.stop();
    }

    public void setOutputLogger(InternalLogger logger) {
        builder.outputTo(Preconditions.checkNotNull(logger, "output logger"));
    }

    public void setFilter(MetricFilter filter) {
        builder.filter(Preconditions.checkNotNull(filter, "filter"));
    }

    public void setPeriods(int periods) {
        // A value such as 5 throws IllegalArgumentException, while 10 or 30 is accepted.
        Preconditions.checkArgument(periods >= 10, "periods must be >= 10s");
        this.periods = periods;
    }
}

package com.weibo.graph.metrics;

import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;

import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

/**
 * Writes every metric of a registry to an InternalLogger at INFO on each period, one line per
 * metric. Rates are per second and durations in milliseconds.
 */
public class InternalLoggerReporter extends ScheduledReporter {

    public static Builder forRegistry(MetricRegistry registry) {
        return new Builder(registry);
    }

    public static class Builder {
        private final MetricRegistry registry;
        private InternalLogger logger;
        private MetricFilter filter;

        private Builder(MetricRegistry registry) {
            this.registry = registry;
            this.logger = InternalLoggerFactory.getInstance("metrics");
            this.filter = MetricFilter.ALL;
        }

        public Builder outputTo(InternalLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder filter(MetricFilter filter) {
            this.filter = filter;
            return this;
        }

        public InternalLoggerReporter build() {
            return new InternalLoggerReporter(registry, logger, filter);
        }
    }

    private final InternalLogger logger;

    private InternalLoggerReporter(MetricRegistry registry, InternalLogger logger, MetricFilter filter) {
        super(registry, "internal-logger-reporter", filter, TimeUnit.SECONDS, TimeUnit.MILLISECONDS);
        this.logger = logger;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void report(SortedMap<String, Gauge> gauges, SortedMap<String, Counter> counters,
                       SortedMap<String, Histogram> histograms, SortedMap<String, Meter> meters,
                       SortedMap<String, Timer> timers) {
        if (!logger.isInfoEnabled()) {
            return;
        }
        for (Map.Entry<String, Gauge> entry : gauges.entrySet()) {
            logger.info("type=GAUGE, name={}, value={}", entry.getKey(), entry.getValue().getValue());
        }
        for (Map.Entry<String, Counter> entry : counters.entrySet()) {
            logger.info("type=COUNTER, name={}, count={}", entry.getKey(), entry.getValue().getCount());
        }
        for (Map.Entry<String, Histogram> entry : histograms.entrySet()) {
            Histogram histogram = entry.getValue();
            Snapshot s = histogram.getSnapshot();
            logger.info("type=HISTOGRAM, name={}, count={}, min={}, max={}, mean={}, stddev={}, median={}, "
                            + "p75={}, p95={}, p98={}, p99={}, p999={}",
                    entry.getKey(), histogram.getCount(), s.getMin(), s.getMax(), s.getMean(), s.getStdDev(),
                    s.getMedian(), s.get75thPercentile(), s.get95thPercentile(), s.get98thPercentile(),
                    s.get99thPercentile(), s.get999thPercentile());
        }
        for (Map.Entry<String, Meter> entry : meters.entrySet()) {
            Meter meter = entry.getValue();
            logger.info("type=METER, name={}, count={}, mean_rate={}, m1={}, m5={}, m15={}, rate_unit={}",
                    entry.getKey(), meter.getCount(), convertRate(meter.getMeanRate()),
                    convertRate(meter.getOneMinuteRate()), convertRate(meter.getFiveMinuteRate()),
                    convertRate(meter.getFifteenMinuteRate()), getRateUnit());
        }
        for (Map.Entry<String, Timer> entry : timers.entrySet()) {
            Timer timer = entry.getValue();
            Snapshot s = timer.getSnapshot();
            logger.info("type=TIMER, name={}, count={}, min={}, max={}, mean={}, stddev={}, median={}, "
                            + "p75={}, p95={}, p98={}, p99={}, p999={}, mean_rate={}, m1={}, m5={}, m15={}, "
                            + "rate_unit={}, duration_unit={}",
                    entry.getKey(), timer.getCount(), convertDuration(s.getMin()), convertDuration(s.getMax()),
                    convertDuration(s.getMean()), convertDuration(s.getStdDev()), convertDuration(s.getMedian()),
                    convertDuration(s.get75thPercentile()), convertDuration(s.get95thPercentile()),
                    convertDuration(s.get98thPercentile()), convertDuration(s.get99thPercentile()),
                    convertDuration(s.get999thPercentile()), convertRate(timer.getMeanRate()),
                    convertRate(timer.getOneMinuteRate()), convertRate(timer.getFiveMinuteRate()),
                    convertRate(timer.getFifteenMinuteRate()), getRateUnit(), getDurationUnit());
        }
    }
}

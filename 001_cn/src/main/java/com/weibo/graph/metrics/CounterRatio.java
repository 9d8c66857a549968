/*
 * Gauge that reports the ratio of two Counter values, reading both counts again each time it is
 * sampled.
 */
package com.weibo.graph.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.RatioGauge;

public class CounterRatio extends RatioGauge {
    private final Counter numerator;
    private final Counter denominator;

    public CounterRatio(Counter numerator, Counter denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    protected Ratio getRatio() {
        // A zero denominator count yields NaN through RatioGauge.Ratio.
        return Ratio.of(numerator.getCount(), denominator.getCount());
    }
}

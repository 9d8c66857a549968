/*
 * Tracks lookup outcomes in three counters and reports hits over total as a ratio gauge. Every
 * recording method increments total, so misses are not stored separately; they are derived as
 * total minus hits minus exceptions.
 */
package com.weibo.graph.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.RatioGauge;

public class HitsRatio extends RatioGauge {
    
    public static HitsRatio of() {
        return new HitsRatio();
    }
    
    private HitsRatio() { }
    
    private Counter total = new Counter();
    private Counter hits = new Counter();
    private Counter exceptions = new Counter();

    public void miss() {
        total.inc();
    }

    public void hit() {
        total.inc();
        hits.inc();
    }
    
    public void exceptioned() {
        total.inc();
        exceptions.inc();
    }
    
    @Override
    public String toString() {
        long h = hits.getCount();
        long t = total.getCount();
        long e = exceptions.getCount();
        // Example: total 10, hits 6 and exceptions 1 print miss(3).
        return "hits("+h+")/miss("+(t - h - e)+")/exception("+e+")/total("+t+')';
    }

    @Override
    protected Ratio getRatio() {
        // Exceptions count toward total and so lower the ratio. Before any call the ratio is NaN.
        return Ratio.of(hits.getCount(), total.getCount());
    }
}

/*
 * Aggregates the plain "method" lines of the profile log into per-method statistics. analyze
 * passes each line to processLog, which creates or updates a StatResult keyed by method name. Each
 * StatResult tracks count, min, max, a running mean, and one StatRange per bucket built from the
 * configured bounds. Once the whole stream is read, printReport writes one line per method, with
 * times converted from nanoseconds to milliseconds.
 */
package com.weibo.api.profile.report;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 基于指定区间对耗时进行统计。如[10,100]，将统计0-10ms, 10-100ms, 100-正无穷大的请求量
 *
 */
public class ProfileLogAnalyzer implements LogAnalyzer {

    // 统计工作区间，如[1,5,10]，则分别统计0-1ms, 1-5ms, 5-10ms, 10-正无穷间的数量
    private long[] ranges;
    // key=任务名,如com.qq.Class.add; value=统计结果
    private Map<String, StatResult> results;

    private static final String SPLIT = " ";
    private static final float NANO_TO_MILLIS = 1000.0f * 1000.0f;

    /**
     * Bounds use the logged unit, nanoseconds when Reporter builds them. The array is kept by
     * reference and reused for every StatResult.
     */
    public ProfileLogAnalyzer(long[] ranges) {
        this.ranges = ranges;
        results = new HashMap<String, StatResult>();
    }

    @Override
    public void analyze(InputStream in, PrintWriter out) {
        BufferedReader reader = null;
        try {
            // Reads UTF-8 with a 100 KB buffer. A line that throws is printed and skipped, so one
            // bad line does not stop the report.
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 100 * 1024);
            String line = reader.readLine();
            while (line != null) {
                try {
                    processLog(line);
                } catch (Exception e) {
                    System.out.println("error process line:" + line + " " + e.getMessage());
                }
                line = reader.readLine();
            }
            // Results build up across lines, so the report is written only after the last line has
            // been read.
            printReport(out);
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
            System.out.println("io error:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Each line holds tag, count, then min, max and mean in ms to four decimals, then
     * "count|fraction" per bucket; e.g. 1 of 4 calls gives "1|0.25". Method order follows the
     * HashMap and is not fixed.
     */
    private void printReport(PrintWriter out) {
        List<StatResult> list = new ArrayList<StatResult>(results.values());
        for (StatResult result : list) {
            double total = result.count;
            out.print(result.tag);
            out.print(SPLIT);
            out.print(result.count);
            out.print(SPLIT);
            out.print(round((float) result.min / NANO_TO_MILLIS));
            out.print(SPLIT);
            out.print(round((float) result.max / NANO_TO_MILLIS));
            out.print(SPLIT);
            out.print(round(result.avg / NANO_TO_MILLIS));
            out.print(SPLIT);

            for (StatRange range : result.ranges) {
                out.print(range.count);
                out.print("|");
                out.print(round(range.count / total));
                out.print(SPLIT);
            }
            out.println();
        }
        out.flush();
    }

    public static double round(double value) {
        return round(value, 4, 4);
    }

    /**
     * Rounds through BigDecimal to the given scale; roundingMode is one of BigDecimal's int
     * rounding constants.
     */
    public static double round(double value, int scale, int roundingMode) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, roundingMode);
        double d = bd.doubleValue();
        return d;
    }


    /**
     * Two leading tokens are skipped before the tag, and only lines whose third token is exactly
     * "method" count, so "method-" resource lines are ignored. The time is the own time logged by
     * MethodInvokeProfile, and the next token is the method name. Failed calls and non-numeric
     * times are skipped. A short line throws, and analyze catches it.
     */
    private void processLog(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        if (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();// 日期
            tokenizer.nextToken();// 时分秒
            String type = tokenizer.nextToken();// 日志类型
            if ("method".equals(type)) {// 只统计method
                String successToken = tokenizer.nextToken();
                boolean success = "true".equals(successToken) || "1".equals(successToken);
                String timeToken = tokenizer.nextToken();
                long time = NumberUtils.toLong(timeToken, -1);
                if (time < 0) {
                    System.out.println("warn invalid time:" + timeToken);
                    return;
                }
                if (success) {
                    String method = tokenizer.nextToken();
                    StatResult statResult = results.get(method);
                    if (statResult == null) {
                        statResult = new StatResult(method, ranges);
                        results.put(method, statResult);
                    }
                    statResult.time(time);
                }
            }
        }
    }

    public static class StatResult {

        public final String tag;
        public long count = 0;
        public double avg = -1;
        public long min = -1;
        public long max = -1;
        public StatRange[] ranges;

        public StatResult(String tag, long[] ranges) {
            this.tag = tag;
            this.ranges = new StatRange[ranges.length + 1];// 多一个，后续index存储超出range之外的数，如ranges为1-10，则耗时>=10的存储到index=2中
            // Bounds {10, 100} give the buckets [0,10), [10,100) and [100, Long.MAX_VALUE).
            long start = 0;
            for (int i = 0; i < ranges.length; i++) {
                long end = ranges[i];
                this.ranges[i] = new StatRange(start, end);
                start = end;
            }
            this.ranges[ranges.length] = new StatRange(start, Long.MAX_VALUE);
        }

        public void time(long time) {
            count++;
            // min and max start at -1, so the first recorded time replaces both.
            if (min <= 0 || time < min) {
                min = time;
            }
            if (max <= 0 || time > max) {
                max = time;
            }
            // Running mean: with avg 10 after one call, a second call of 20 gives 10 + (20 - 10) /
            // 2 = 15.
            if (avg <= 0) {
                avg = time;
            } else {
                avg = avg + (time - avg) / count;
            }
            // Every bucket is checked; with ascending bounds exactly one matches.
            for (StatRange range : ranges) {
                range.checkRange(time);
            }

        }
    }

    // 落到[start,end)区间内，则区间内的计数+1
    public static class StatRange {

        // 左区间
        public long start;
        // 右区间以内（不含）
        public long end;
        // 落入区间的数量
        public long count;

        public StatRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public void checkRange(long time) {
            if (time >= start && time < end) {
                count++;
            }
        }
    }
}

/*
 * Per-row latency samples are sorted by table into a slow map (cost above 500) and a normal map; a
 * daemon thread started when the class loads calls parseSlowRegions every 60000 milliseconds.
 * Parsing snapshots the slow records and treats each table's slow records as one key range. That
 * range is split wherever a recent fast record falls inside it, and each piece that holds more
 * than two slow records is registered in slowRegionManager as an auto read resource. The record
 * sets are then emptied through clearOpRecords, while slowRegionManager keeps its entries until
 * clearSlowRegoins runs.
 */
package com.weibo.api.commons.hbase;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Collects per-table latency samples and turns runs of slow reads into key ranges. The maps are
 * plain HashMaps and TreeSets that are written under the class lock.
 */
public class SlowRegoinUtil {

    public static Map<String, SortedSet<OpRecord>> opRecordMap = new HashMap<String, SortedSet<OpRecord>>();
    public static Map<String, SortedSet<OpRecord>> slowOpRecordMap = new HashMap<String, SortedSet<OpRecord>>();

    /**
     * A cost strictly above this goes to the slow map; a cost of exactly 500 counts as normal.
     */
    final static int READ_SLOW_RECORD = 500;
    /**
     * A slow range must hold more than this many records, that is, at least three.
     */
    final static int SLOW_REGION_LEN = 2;
    /**
     * Each per-table set stops accepting records once it holds 501 of them, until the next clear.
     */
    final static int OP_RECORD_MAX = 501;
    final static int PARSE_SLOW_REGION_INTERVAL = 60 * 1000;

    public static UnhealthRegionManager slowRegionManager = new UnhealthRegionManager();

    static class OpRecord implements Comparable<OpRecord> {
        private byte key[];
        private long start;
        private long cost;

        public OpRecord(byte key[], long start, long cost) {
            this.key = key;
            this.start = start;
            this.cost = cost;
        }

        public byte[] getKey() {
            return key;
        }

        public long getStart() {
            return start;
        }

        public long getCost() {
            return cost;
        }

        public void setKey(byte[] key) {
            this.key = key;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public void setCost(long cost) {
            this.cost = cost;
        }

        public int compareTo(OpRecord o) {
            // Orders by key and then by start time. Records with the same key and
            // start compare equal and are kept only once by the TreeSet.
            int keyCompare = Bytes.compareTo(this.getKey(), o.getKey());
            if (keyCompare != 0) {
                return keyCompare;
            }
            return start < o.getStart() ? -1 : (start == o.getStart() ? 0 : 1);
        }
    }

    static {
        // The thread runs from the first use of the class; failures and interrupts are logged and
        // the loop goes on to its next sleep or parse.
        Thread parseSlowRegionThread = new Thread("parseSlowRegionThread") {
            public void run() {
                while (true) {
                    try {
                        parseSlowRegions();
                    } catch (Exception e) {
                        ApiLogger.error("parseSlowRegoins error, ", e);
                    }
                    try {
                        Thread.sleep(PARSE_SLOW_REGION_INTERVAL);
                    } catch (InterruptedException e) {
                        ApiLogger.error("parseSlowRegoins error, ", e);
                    }

                }
            }
        };

        parseSlowRegionThread.setDaemon(true);
        parseSlowRegionThread.start();
    }

    public static void addElapseTimeStat(String table, Boolean isWrite, byte[] key, long starttime, long cost) {
        OpRecord opRecord = new OpRecord(key, starttime, cost);

        if (cost > READ_SLOW_RECORD) {
            ApiLogger.debug("[slowregion] add to slow record, table " + table + " isWrite " + isWrite + " key "
                    + Bytes.toString(key) + " start " + starttime + " cost " + cost);
            addToRecordMap(slowOpRecordMap, table, opRecord);
        } else {
            addToRecordMap(opRecordMap, table, opRecord);
        }

    }

    private static synchronized void addToRecordMap(Map<String, SortedSet<OpRecord>> map, String table, OpRecord opRecord) {
        SortedSet<OpRecord> recordList = map.get(table);
        if (recordList == null) {
            recordList = new TreeSet<OpRecord>();
            map.put(table, recordList);
        }

        // Records beyond the cap are dropped without notice, and a record equal under compareTo to
        // one already present is not added either.
        if (recordList.size() < OP_RECORD_MAX) {
            recordList.add(opRecord);
        }
    }

    public static synchronized void parseSlowRegions() {
        ApiLogger.debug("[slowregion] parseSlowRegions start ...");
        long start = System.currentTimeMillis();
        // Each table's slow set is copied into a new TreeSet, so the splits work on a copy that
        // shares only the OpRecord objects.
        Map<String, SortedSet<OpRecord>> snapshotSlowOpRecordMap = new HashMap<String, SortedSet<OpRecord>>();

        for (String table : slowOpRecordMap.keySet()) {
            SortedSet<OpRecord> sortedRecords = new TreeSet<OpRecord>();
            for (OpRecord opRecord : slowOpRecordMap.get(table)) {
                sortedRecords.add(opRecord);
            }
            snapshotSlowOpRecordMap.put(table, sortedRecords);
        }

        for (String table : snapshotSlowOpRecordMap.keySet()) {
            // The table's normal records are passed alongside, and parseUnhealthRegions walks them
            // to find split points.
            UnhealthRegionManager unhealthRegions = parseUnhealthRegions(table, snapshotSlowOpRecordMap.get(table),
                    opRecordMap.get(table));
            if (unhealthRegions != null && unhealthRegions.getUnhealthRegions().size() > 0) {
                for (UnhealthRegionManager.UnhealthRegion region : unhealthRegions.getUnhealthRegions()) {
                    slowRegionManager.register(region.getResource());
                }
            }
        }

        // clear the opRecords
        clearOpRecords();
        ApiLogger.debug("[slowregion] parseSlowRegions end, cost " + (System.currentTimeMillis() - start));

    }

    public static synchronized void clearOpRecords() {
        // Loops over the tables of the normal map and empties each table's sets in both maps; the
        // emptied sets stay in the maps.
        for (String table : opRecordMap.keySet()) {

            if (slowOpRecordMap.containsKey(table)) {
                slowOpRecordMap.get(table).clear();
            }

            if (opRecordMap.containsKey(table)) {
                opRecordMap.get(table).clear();
            }
        }
    }

    public static synchronized void clearSlowRegoins() {
        slowRegionManager.clearAll();
    }

    private static synchronized UnhealthRegionManager parseUnhealthRegions(String table,
            SortedSet<OpRecord> slowRecords, SortedSet<OpRecord> records) {
        // Two or fewer slow records produce no range: slow keys a and c give null, while a, c and
        // e give a starting range [a,e].
        if (slowRecords.size() <= SLOW_REGION_LEN)
            return null;

        UnhealthRegionManager regions = new UnhealthRegionManager();

        List<SortedSet<OpRecord>> slowRegionList = new ArrayList<SortedSet<OpRecord>>();

        slowRegionList.add(slowRecords);

        StringBuffer strBuffer = new StringBuffer("[slowregion] 1 init slow region list, table " + table);
        strBuffer.append(" [" + Bytes.toString(slowRecords.first().getKey()) + ","
                + Bytes.toString(slowRecords.last().getKey()) + "] ");
        ApiLogger.debug(strBuffer);

        // Slow keys b, d, f and h with a recent fast record at key e split [b,h] into [b,d] and
        // [f,h]; each piece holds two records, so neither is registered.
        for (OpRecord record : records) {
            long elapse = System.currentTimeMillis() - record.getStart();

            // A fast record whose start lies more than 60000 ms before now is ignored as a split
            // point.
            if (elapse > PARSE_SLOW_REGION_INTERVAL) {
                continue;
            }

            // a fast record inside a slow region splits it in two
            for (SortedSet<OpRecord> region : slowRegionList) {

                // The split point must lie strictly between the range's first and last records,
                // ordered by key and then start time; a record equal to either end splits nothing.
                if (region.first().compareTo(record) < 0 && region.last().compareTo(record) > 0) {

                    List<SortedSet<OpRecord>> list = splitSlowRegion(region, record);

                    // The break right after slowRegionList changes ends the for-each before its
                    // iterator runs again, and it also means each fast record splits at most one
                    // range.
                    slowRegionList.remove(region);
                    slowRegionList.addAll(list);
                    break;

                }
            }

        }

        StringBuffer strBuffer2 = new StringBuffer("[slowregion] 2 splited slow region list, table " + table);

        for (SortedSet<OpRecord> slowRegion : slowRegionList) {
            if (slowRegion.size() > SLOW_REGION_LEN) {
                strBuffer2.append(" [" + Bytes.toString(slowRegion.first().getKey()) + ","
                        + Bytes.toString(slowRegion.last().getKey()) + "] ");
                // register the slow region
                String resource = UnhealthRegionManager.makeResourceKey("hbase.unhealthregion.read.auto", table,
                        Bytes.toString(slowRegion.first().getKey()), Bytes.toString(slowRegion.last().getKey()));
                regions.register(resource);
            }
        }

        ApiLogger.debug(strBuffer2);

        return regions;

    }

    private static List<SortedSet<OpRecord>> splitSlowRegion(SortedSet<OpRecord> region, OpRecord record) {
        List<SortedSet<OpRecord>> list = new ArrayList<SortedSet<OpRecord>>();
        // headSet holds the records ordered before the split record and tailSet those from it on;
        // both are views backed by the snapshot, and an empty half is left out.
        SortedSet<OpRecord> first = region.headSet(record);
        if (first.size() > 0)
            list.add(first);

        SortedSet<OpRecord> second = region.tailSet(record);

        if (second.size() > 0)
            list.add(second);

        return list;
    }
}

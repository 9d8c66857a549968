/*
 * Runs a background daemon loop that copies the key ranges SlowRegoinUtil has flagged as slow into
 * the shared read-unhealth manager of UnhealthRegionResource. One interval later, the loop probes
 * each registered range with two HBase gets and unregisters the ranges that answer quickly. The
 * constructor only builds the HBase configuration. init must run once before anything else,
 * because it creates the table pool that the probes use and starts the thread. Each round promotes
 * and clears the slow regions, sleeps recoveryInterval milliseconds and then runs recovery, so a
 * range promoted in a round is not probed before that sleep ends.
 */
package com.weibo.api.commons.hbase;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.SystemTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.HTablePool;
import org.apache.hadoop.hbase.util.Bytes;

public class FastFailHelper {

    /**
     * A range recovers only when both the start-key get and the end-key get take under 100 by
     * SystemTimer: 40 and 90 recovers, while 40 and 100 does not.
     */
    private final int HBASE_RECOVERY_TIME = 100;

    private int poolSize = 5;

    private Configuration conf = null;

    private HTablePool tablePool = null;
    /**
     * Milliseconds the loop sleeps between promotion and recovery; a change takes effect at the
     * thread's next sleep.
     */
    private int recoveryInterval = 60 * 1000;

    private Thread checkFailedThread = new Thread("checkFailedThread") {
        public void run() {
            // An exception from either step is logged and the loop starts over at promotion, so
            // the thread ends only with the JVM; an interrupt during the sleep skips that round's
            // recovery.
            while (true) {
                try {

                    checkAutoFastFail();

                    Thread.sleep(recoveryInterval);
                    checkAutoRecovery();
                } catch (InterruptedException e) {
                    ApiLogger.error("checkFailedThread error ", e);
                } catch (Exception e) {
                    ApiLogger.error("checkFailedThread error ", e);
                }
            }
        }
    };

    public int getRecoveryInterval() {
        return recoveryInterval;
    }

    public void setRecoveryInterval(int recoveryInterval) {
        this.recoveryInterval = recoveryInterval;
    }

    public FastFailHelper() {
        this(new HashMap<String, String>());
    }

    public FastFailHelper(Map<String, String> confMap) {
        conf = HBaseConfiguration.create();

        // Each map entry overrides the matching HBase default before init builds the table pool
        // from this configuration.
        for (Map.Entry<String, String> e : confMap.entrySet()) {
            conf.set(e.getKey(), e.getValue());
        }

    }

    public void init() {
        tablePool = new HTablePool(conf, poolSize);
        // As a daemon the thread never keeps the JVM alive; calling init a second time makes
        // Thread.start throw IllegalThreadStateException.
        checkFailedThread.setDaemon(true);
        checkFailedThread.start();
    }

    public void checkAutoFastFail() {
        ApiLogger.debug("[hbasefastfail] start checkAutoFastFail ...");
        long start = System.currentTimeMillis();
        StringBuffer strBuffer = new StringBuffer();
        // first get from slow region manager, and add the slow regions to
        // unhealth regions update
        for (UnhealthRegionManager.UnhealthRegion slowRegion : SlowRegoinUtil.slowRegionManager.getUnhealthRegions()) {
            // register ignores a resource that is already present, so a range flagged in several
            // rounds is kept once.
            UnhealthRegionResource.getReadUnhealth().register(slowRegion.getResource());
            strBuffer.append(slowRegion.getResource());
        }
        // Clearing right after copying means each batch of slow regions is promoted only once; the
        // next parse round refills the manager.
        SlowRegoinUtil.clearSlowRegoins();
        ApiLogger.debug("[hbasefastfail] end checkAutoFastFail, unhealthregions " + strBuffer + " cost "
                + (System.currentTimeMillis() - start));

    }

    public void checkAutoRecovery() {
        ApiLogger.debug("[hbasefastfail] start checkAutoRecovery ...");
        long start = System.currentTimeMillis();
        checkRegionAutoRecovery(UnhealthRegionResource.getReadUnhealth(), false);
        ApiLogger.debug("[hbasefastfail] end checkAutoRecovery, cost " + (System.currentTimeMillis() - start));

    }

    private void checkRegionAutoRecovery(UnhealthRegionManager manager, boolean isWrite) {
        List<String> recoveryList = new ArrayList<String>();
        // The loop walks the list by index from the end and only collects matches, so the list is
        // not changed while it is being indexed; the unregister calls happen after the loop.
        for (int i = manager.getUnhealthRegions().size() - 1; i >= 0; i--) {
            String table = UnhealthRegionManager.getTableFromResource(manager.getUnhealthRegions().get(i)
                    .getResource());
            // A resource that does not split into four parts gives no table and stays registered.
            if (StringUtils.isEmpty(table))
                continue;
            try {
                boolean ret = checkRegoinReadStats(table, manager.getUnhealthRegions().get(i).getStartkey(), manager
                        .getUnhealthRegions().get(i).getEndkey());
                if (ret) {
                    recoveryList.add(manager.getUnhealthRegions().get(i).getResource());
                }
            } catch (IOException e) {
                // A failed probe leaves the range registered until a later round succeeds.
                ApiLogger.warn("checkRegoinReadStats error, ", e);
            }
        }

        for (String resourceString : recoveryList) {
            manager.unregister(resourceString);
        }

    }

    private boolean checkRegoinReadStats(String table, String startKey, String endKey) throws IOException {
        Get getStart = new Get(Bytes.toBytes(startKey));
        Get getEnd = new Get(Bytes.toBytes(endKey));
        HTableInterface hTable = null;

        try {
            // Both gets run against the same pooled handle, which the finally block closes whether
            // or not a get throws.
            hTable = tablePool.getTable(table);

            long start = SystemTimer.currentTimeMillis();
            hTable.get(getStart);
            long end = SystemTimer.currentTimeMillis();

            long start2 = SystemTimer.currentTimeMillis();
            hTable.get(getEnd);
            long end2 = SystemTimer.currentTimeMillis();

            long usetime = end - start;
            long usetime2 = end2 - start2;

            if (usetime < HBASE_RECOVERY_TIME && usetime2 < HBASE_RECOVERY_TIME) {
                ApiLogger.warn("[hbasefastfail] recovery table " + table + " startkey " + startKey + " endkey "
                        + endKey);
                return true;
            } else {
                ApiLogger.warn("[hbasefastfail] table " + table + " startkey " + startKey + " endkey " + endKey
                        + " in fastfail model, check cost " + usetime);
                return false;
            }

        } catch (IOException e) {
            throw e;
        } finally {
            // here avoid npe
            if (hTable != null)
                hTable.close();
        }
    }
}

/*
 * Keeps one read and one write UnhealthRegionManager, each created on its first request and reused
 * afterwards. It also offers filters that report whether a row or a key range of a table falls in
 * any registered region.
 */
package com.weibo.api.commons.hbase;

import cn.galvevio.api.commons.util.ApiLogger;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hbase.util.Bytes;

public class UnhealthRegionResource {

    private static UnhealthRegionManager readUnhealth = null;
    private static UnhealthRegionManager writeUnhealth = null;

    public static UnhealthRegionManager getReadUnhealth() {
        if (readUnhealth == null) {
            readUnhealth = new UnhealthRegionManager();
        }
        return readUnhealth;
    }

    public static UnhealthRegionManager getWriteUnhealth() {
        if (writeUnhealth == null) {
            writeUnhealth = new UnhealthRegionManager();
        }
        return writeUnhealth;
    }

    /**
     * A null manager, an empty table or a null row gives false; table names compare ignoring case,
     * and the first region that contains the row returns true.
     */
    public static boolean filter(UnhealthRegionManager manager, String table, byte[] row) {
        if (manager == null || StringUtils.isEmpty(table) || row == null)
            return false;

        for (UnhealthRegionManager.UnhealthRegion reg : manager.getUnhealthRegions()) {
            if (table.equalsIgnoreCase(reg.getTable()) && reg.isInUnhealthRegion(row)) {
                // read filter
                ApiLogger.debug("table " + table + "filter " + Bytes.toString(row) + " in unhealthRegion");
                return true;
            }
        }

        ApiLogger.debug("table " + table + "filter " + Bytes.toString(row) + " not in unhealthRegoin");
        return false;
    }

    public static boolean filter(UnhealthRegionManager switcher, String table, byte[] start, byte[] end) {
        // Applies the same checks to a start and end key pair, using the region's overlap test, so
        // a range that fully covers a region is also filtered.
        if (StringUtils.isEmpty(table) || start == null || end == null)
            return false;

        // Regions of other tables are skipped without testing the keys.
        for (UnhealthRegionManager.UnhealthRegion reg : switcher.getUnhealthRegions()) {
            if (table.equalsIgnoreCase(reg.getTable())) {
                if (reg.isInUnhealthRegoin(start, end)) {

                    ApiLogger.debug("table " + table + "filter start " + Bytes.toString(start) + " end "
                            + Bytes.toString(end) + " in unhealthRegion");
                    return true;
                }

            }
        }

        // scan
        ApiLogger.debug("table " + table + "filter start " + Bytes.toString(start) + " end " + Bytes.toString(end)
                + " not in unhealthRegion");
        return false;
    }
}

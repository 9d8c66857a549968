/*
 * Holds a list of unhealthy key ranges, each named by a resource string of the form
 * prefix:::table:::startkey:::endkey, with "~" standing for an open bound. register and unregister
 * match resources ignoring case and hold the object lock. Each UnhealthRegion parses its resource
 * once, so row keys and key ranges can be tested against its inclusive bounds.
 */
package com.weibo.api.commons.hbase;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hbase.util.Bytes;

public class UnhealthRegionManager {

    public static final String KEY_SPLIT = ":::";
    public static final String EMPTY_KEY = "~";

    public static final String UNHEALTH_REGION_READ = "hbase.unhealthregion.read";

    public static final String UNHEALTH_REGION_WRITE = "hbase.unhealthregion.write";

    public static final String UNHEALTH_REGION_READ_AUTO = "hbase.unhealthregion.read.auto";

    public static final String UNHEALTH_REGION_WRITE_AUTO = "hbase.unhealthregion.write.auto";

    private List<UnhealthRegion> unhealthRegions = new ArrayList<UnhealthRegionManager.UnhealthRegion>();

    /**
     * Returns the live list. Callers that iterate over it do so without the lock that register and
     * unregister hold.
     */
    public List<UnhealthRegion> getUnhealthRegions() {
        return unhealthRegions;
    }

    /**
     * Returns true both when the resource is added and when a match ignoring case already exists;
     * a resource that does not split into four parts makes the UnhealthRegion constructor throw.
     */
    public synchronized boolean register(String resource) {
        ApiLogger.debug("register resource " + resource);

        for (UnhealthRegion reg : unhealthRegions) {
            if (reg.getResource().equalsIgnoreCase(resource))
                return true;
        }

        UnhealthRegion reg = new UnhealthRegion(resource);
        return unhealthRegions.add(reg);
    }

    public synchronized boolean unregister(String resource) {

        ApiLogger.debug("unregister resource " + resource);

        // Only the first match ignoring case is removed, and the method returns at once, so the
        // for-each never advances after the removal.
        for (UnhealthRegion reg : unhealthRegions) {
            if (reg.getResource().equalsIgnoreCase(resource)) {
                unhealthRegions.remove(reg);
                return true;
            }
        }

        return false;
    }

    public synchronized void clearAll() {
        unhealthRegions.clear();
    }

    public static String getTableFromResource(String resource) {

        // split takes a regular expression, but ":::" holds no special characters; a key that
        // contains ":::" yields more than four parts, and this method then returns null.
        String[] keys = resource.split(KEY_SPLIT);

        if (keys != null && keys.length == 4)
            return keys[1];

        return null;
    }

    public static String makeResourceKey(String prefix, String table, String startkey, String endkey) {
        // An empty bound becomes "~" because split drops trailing empty strings: "p:::t:::a:::"
        // would give three parts and fail parsing, while "p:::t:::a:::~" gives four.
        if (StringUtils.isEmpty(startkey)) {
            startkey = EMPTY_KEY;
        }

        if (StringUtils.isEmpty(endkey)) {
            endkey = EMPTY_KEY;
        }

        String resource = prefix + KEY_SPLIT + table + KEY_SPLIT + startkey + KEY_SPLIT + endkey;

        return resource;
    }

    public static String[] parseResourceKey(String resource) {

        String[] keys = resource.split(KEY_SPLIT);

        if (keys != null && keys.length == 4)
            return keys;

        // Any other part count fails with a RuntimeException instead of returning null.
        throw new RuntimeException("Resource format invalid on switcher:" + resource);

    }

    public class UnhealthRegion {
        private String resource;
        private String table;
        private String startkey;
        private String endkey;

        public String getStartkey() {
            return startkey;
        }

        public void setStartkey(String startkey) {
            this.startkey = startkey;
        }

        public String getEndkey() {
            return endkey;
        }

        public void setEndkey(String endkey) {
            this.endkey = endkey;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public UnhealthRegion(String resource) {
            this.resource = resource;
            String[] keys = parseResourceKey(resource);
            this.table = keys[1];
            this.startkey = keys[2];
            this.endkey = keys[3];

            ApiLogger.debug("unhealth region resource " + resource + " table " + keys[1] + " start " + keys[2]
                    + " end " + keys[3]);

        }

        /**
         * Both bounds are inclusive, and "~" on either side means unbounded: with startkey "b" and
         * endkey "d", the keys b, c and d match while e does not.
         */
        public boolean isInUnhealthRegion(byte key[]) {
            if (key == null || startkey == null || endkey == null)
                return false;

            int startRet = 0;
            // first check start
            if (startkey.equalsIgnoreCase(EMPTY_KEY)) {
                startRet = 1;
            } else {
                startRet = Bytes.compareTo(key, Bytes.toBytes(startkey));
            }

            int endRet = 0;
            // then check end
            if (endkey.equalsIgnoreCase(EMPTY_KEY)) {
                endRet = -1;
            } else {
                endRet = Bytes.compareTo(key, Bytes.toBytes(endkey));
            }

            // only when it in the bound range then it is a unhealth region
            if (startRet >= 0 && endRet <= 0) {
                return true;
            }

            return false;
        }

        // for get or scan
        public boolean isInUnhealthRegoin(byte[] start, byte[] end) {
            // A scan overlaps when either of its ends lies inside the region or the region's start
            // lies inside the scan; region [c,d] and scan [a,z] match only through
            // containsRegionStart.
            if (!isInUnhealthRegion(start) && !isInUnhealthRegion(end) && !containsRegionStart(start, end)) {
                return false;
            }

            return true;
        }

        private boolean containsRegionStart(byte[] start, byte[] end) {
            // An open "~" start returns false here, because such a region already contains any
            // scan start at or below its end.
            if (start == null || end == null || startkey == null || startkey.equalsIgnoreCase(EMPTY_KEY))
                return false;
            byte[] s = Bytes.toBytes(startkey);
            return Bytes.compareTo(s, start) >= 0 && Bytes.compareTo(s, end) <= 0;
        }
    }

}

/*
 * Holds two app id sets, for blocking activity statuses and for annotations, parsed from
 * comma-separated strings. The instance setters replace the static sets, and the static checks
 * read them. Until a setter runs, a set is null and every check returns false.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 对给定的appid做特殊处理
 *
 */
public class TaoBaoUtil {
    
    /**
     * Replaced as a whole set by the setter, never changed in place; readers see either the old
     * set or the new one.
     */
    private static Set<Integer> blockActivityAppIds;
    private static Set<Integer> annotationAppIds;
    
    /**
     * 是否屏蔽活动类微博的appid
     * @param appid
     * @return
     */
    public static boolean isBlockActivityAppId(int appid) {
        return contain(blockActivityAppIds, appid);
    }
    
    /**
     * 是否属于微博注解appid
     * @param appid
     * @return
     */
    public static boolean isAnnotationAppId(int appid) {
        return contain(annotationAppIds, appid);
    }
    
    public static Set<Integer> getBlockActivityAppIds() {
        return blockActivityAppIds;
    }
    
    /**
     * An instance method that writes a static field, so every caller of the static checks sees the
     * last string configured through any instance.
     */
    public void setBlockActivityAppIds(String blockActivityAppIdStr) {
        blockActivityAppIds = getAppIds(blockActivityAppIdStr);
        ApiLogger.info("load block activity appIds:" + blockActivityAppIds);
    }
    
    public static Set<Integer> getAnnotationAppIds() {
        return annotationAppIds;
    }

    public void setAnnotationAppIds(String annotationAppIdStr) {
        annotationAppIds = getAppIds(annotationAppIdStr);
        ApiLogger.info("load annotation appIds:" + annotationAppIds);
    }

    /**
     * A null set counts as not containing the id, so checks made before configuration return false
     * and do not throw.
     */
    public static boolean contain(Set<Integer> set, int id) {
        return set == null ? false : set.contains(id);
    }
    
    /**
     * Splits on commas and keeps only positive integers; text that does not parse becomes -1 and
     * is dropped. Example: "12,0,abc,34" gives {12, 34}. An empty or null string gives an empty
     * set.
     */
    public static Set<Integer> getAppIds(String appIdStr) {
        Set<Integer> appIds = new HashSet<Integer>();
        if (StringUtils.isEmpty(appIdStr)) {
            return appIds;
        }
        String[] array = appIdStr.split(",");
        for (String idStr : array) {
            int appId = NumberUtils.toInt(idStr, -1);
            if (appId > 0) {
                appIds.add(appId);
            }
        }
        return appIds;
    }
}

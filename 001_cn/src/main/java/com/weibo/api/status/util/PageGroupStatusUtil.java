/*
 * Decides whether page-group statuses may be shown for the current request, and strips the
 * viewer's own statuses from a list. canShowPageGroupStatus reads the request's spr string from
 * RequestTraceContext. PC requests depend only on a switch that is registered once, when the class
 * loads. MAPI requests depend on a version number that extractVersion cuts out of spr and
 * isProperVersion compares with ORIGINAL_VERSION.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PageGroupStatusUtil {

    /**
     * Minimum version accepted for MAPI requests, compared as a whole number against the three
     * digits returned by extractVersion.
     */
    private static int ORIGINAL_VERSION = 460;

    private static SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();

    //是否展示PC端群组house 默认开
    private static Switcher pageGroupStatusForPCSwitcher = swManager.registerSwitcher("feature.status.pageGroupStatus.PC", true);

    public static boolean canShowPageGroupStatus() {
        RequestTraceContext context = RequestTraceContext.get();
        // With no trace context spr is null, which makes the MAPI branch false, so only the PC
        // switch can still allow display.
        String spr = context != null ? context.getSpr() : null;
        return (RequestTraceContext.isPC() && pageGroupStatusForPCSwitcher.isOpen()) ||
                (RequestTraceContext.isMAPI() && isProperVersion(spr));
    }

    private static boolean isProperVersion(String spr) {
        String strVersion = extractVersion(spr);
        if (StringUtils.isEmpty(strVersion)) {
            return false;
        }
        // If parsing fails, version stays 0, which is below the threshold, so unparsable digits
        // give false.
        int version = 0;
        try {
            version = Integer.parseInt(strVersion);
        } catch (NumberFormatException exception) {
            ApiLogger.error("parsing spr error [PageGroupStatusUtil]");
        }

        if (version >= ORIGINAL_VERSION)
            return true;
        else
            return false;
    }

    private static String extractVersion(String spr) {
        if (StringUtils.isEmpty(spr)) {
            return null;
        }
        // spr is split on ';', and the first field starting with "from" is used; that field must
        // split on ':' into exactly two parts.
        String[] sprElem = StringUtils.split(spr, ";");
        if (sprElem == null || sprElem.length == 0) {
            return null;
        }
        String fromField = null;
        for (String field : sprElem) {
            if (field != null && field.startsWith("from")) {
                fromField = field;
                break;
            }
        }
        if (fromField == null) {
            return null;
        }
        String[] fromElem = StringUtils.split(fromField, ":");
        if (fromElem == null || fromElem.length != 2) {
            return null;
        }
        String fromValue = fromElem[1];
        // Example: "from:1046095010;wm:3333_6001" gives the value "1046095010", which has at least
        // ten characters; characters 2 to 4 give "460", which equals ORIGINAL_VERSION and passes.
        if (StringUtils.isEmpty(fromValue) || fromValue.length() < 10) {
            return null;
        }
        return fromValue.substring(2, 5);
    }

    public static List<Status> filterSelfStatuses(List<Status> statuses, long curUid) {
        // Empty input or a zero uid returns the same list object; otherwise a new list is built
        // without the statuses whose author id equals curUid.
        if (CollectionUtils.isEmpty(statuses) || curUid == 0) {
            return statuses;
        }
        List<Status> filteredStatuses = new ArrayList<Status>();
        for (Status status : statuses) {
            if (status.author.id != curUid) {
                filteredStatuses.add(status);
            }
        }
        return filteredStatuses;
    }

    /**
     * Prints the version extracted from a sample spr, which is "460" for this string.
     */
    public static void main(String[] args) throws Exception {

        String spr = "from:1046095010;wm:3333_6001";
        String v = extractVersion(spr);
        System.out.println(v);

    }

}

/*
 * Decides from the current RequestTraceContext whether page-group statuses may be shown. PC
 * requests follow a runtime switch, mobile API requests need a supported client version parsed
 * from the spr string, and requests from a whitelisted original source pass too. The static block
 * fills the whitelist and registers the PC switch before any check can run. filterSelfStatuses
 * separately removes a given user's own statuses from a list.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.util.ClientVersionUtil;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PageGroupStatusUtil {


    // 最初版本号（460）
    private static final String ORIGINAL_VERSION = "460";

    private static final String PAGE_MODULE_NAME = "pageGroup";

    private static SwitcherManager swManager;

    private static Switcher pageGroupStatusForPCSwitcher;

    /**
     * Matched by exact string comparison against the request's original source.
     */
    private static final Set<String> pageGroupStatusAppKeyWhiteList = new HashSet<String>();

    static {
        pageGroupStatusAppKeyWhiteList.add("APP_KEY_PLACEHOLDER_1");

        pageGroupStatusAppKeyWhiteList.add("APP_KEY_PLACEHOLDER_2");

        pageGroupStatusAppKeyWhiteList.add("APP_KEY_PLACEHOLDER_3");

        swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        // Registered once at class load with true as its flag; later checks read its current state
        // through isOpen.
        pageGroupStatusForPCSwitcher = swManager.registerSwitcher("feature.status.pageGroupStatus.PC", true);
    }

    /**
     * PC requests need the PC switch; mobile API requests need a supported client version in spr;
     * any request whose original source is whitelisted also passes. Without a trace context none
     * of them passes.
     */
    public static boolean canShowPageGroupStatus() {
        // A missing context leaves spr null, which isProperVersion rejects. The whitelist check is
        // reached only when the PC and mobile checks fail, and it does not depend on platform.
        RequestTraceContext context = RequestTraceContext.get();
        String spr = context != null ? context.getSpr() : null;
        //pc端看pc开关，手机端看客户端版本，或来源appkey在白名单中
        return (RequestTraceContext.isPC() && pageGroupStatusForPCSwitcher.isOpen()) ||
                (RequestTraceContext.isMAPI() && isProperVersion(spr)) || canShowPageGroupStatusForAppkey();
    }

    /**
     * 判断AppKey是否在白名单列表中
     */
    public static boolean canShowPageGroupStatusForAppkey() {
        RequestTraceContext context = RequestTraceContext.get();
        if (context != null && pageGroupStatusAppKeyWhiteList
                .contains(context.getOriginalSource())) {
            return true;
        }
        return false;
    }

    /**
     * 判断spr里面的客户端版本号是否支持
     */
    private static boolean isProperVersion(String spr) {
        String strVersion = extractVersion(spr);
        if (StringUtils.isEmpty(strVersion)) {
            return false;
        } else {
            try {
                // A parse failure in the version comparison counts as unsupported instead of
                // failing the request.
                return ClientVersionUtil.isClientVersionSupported(ORIGINAL_VERSION, strVersion, PAGE_MODULE_NAME);
            } catch (NumberFormatException exception) {
                ApiLogger.error("parsing spr error [PageGroupStatusUtil]");
                return false;
            }
        }
    }

    /**
     * 在spr中提取版本号
     *
     * @param spr (如： from:1046095010;wm:3333_6001)
     * @return （如：460）
     */
    private static String extractVersion(String spr) {
        if (StringUtils.isEmpty(spr)) {
            return null;
        }

        // StringUtils.split drops empty tokens, so repeated or trailing ';' characters add no
        // fields.
        String[] sprElem = StringUtils.split(spr, ";");
        if (sprElem == null || sprElem.length == 0) {
            return null;
        }

        String fromField = null;
        for (String field : sprElem) {
            // Takes the first field that starts with "from", matched by prefix only.
            if (field != null && field.startsWith("from")) {
                fromField = field;
                break;
            }
        }

        if (fromField == null) {
            return null;
        }

        String[] fromElem = StringUtils.split(fromField, ":");
        // Requires exactly one value after the key, so a value that itself contains ':' is
        // rejected.
        if (fromElem == null || fromElem.length != 2) {
            return null;
        }

        String fromValue = fromElem[1];
        // Requires at least 10 characters, then keeps the three at indexes 2, 3 and 4.
        if (StringUtils.isEmpty(fromValue) || fromValue.length() < 10) {
            return null;
        }

        //from:104xxxxxxx
        return fromValue.substring(2, 5);
    }

    /**
     * 过滤自己发的feed流
     */
    public static List<Status> filterSelfStatuses(List<Status> statuses, long curUid) {

        // Empty input or uid 0 returns the same list object; otherwise a new list holds every
        // status whose author id differs from curUid.
        if (CollectionUtils.isEmpty(statuses) || curUid == 0l) {
            return statuses;
        }

        List<Status> filteredStatuses = new ArrayList<>();
        for (Status status : statuses) {
            if (status.author.id != curUid) {
                filteredStatuses.add(status);
            }
        }

        return filteredStatuses;
    }

    /**
     * Prints the version extracted from a sample spr.
     */
    public static void main(String[] args) throws Exception {
        String spr = "from:1046095010;wm:3333_6001";
        String v = extractVersion(spr);
        System.out.println(v);
    }

}

/*
 * Holds the app keys from the comma-separated property longtext.appkey.whitelist and answers
 * whether a given key is among them, under a runtime switch that is registered as open by default.
 * The set is static: Spring fills it when it calls the setter on the bean, and the static
 * isWhiteListAppkey reads it.
 */
package com.weibo.api.status.service.impl;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("longTextStatusAppkeyWhiteList")
public class LongTextStatusAppkeyWhiteList {
    private static SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
    private static Switcher whiteListSwitcher = swManager.registerSwitcher("feature.longtext.appkey.white_list", true);
    private static Set<String> appkeys = new HashSet<String>();
    
    @Value("${longtext.appkey.whitelist}")
    public void setLongTextStatusAppkeyWhiteList(String white) {
        if (StringUtils.hasText(white)) {
            // Splits on commas without trimming, so "a, b" stores "a" and " b"; keys are only ever
            // added, and a second call adds to the existing set.
            String[] ids = white.split(",");
            for (String id : ids) {
                appkeys.add(id);
            }
        }
    }
    
    public static boolean isWhiteListAppkey(String appkey) {
        // A closed switch makes every key count as not listed.
        if (whiteListSwitcher.isClose()) {
            return false;
        }
        // An empty set or a blank app key returns false without a lookup.
        if (appkeys.size() == 0 || !StringUtils.hasText(appkey)) {
            return false;
        }
        return appkeys.contains(appkey);
    }
}

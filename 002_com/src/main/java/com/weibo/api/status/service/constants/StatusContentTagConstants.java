/*
 * Holds cache key suffixes, a future timeout value and two switches for the upstream and
 * downstream content-tag path of hot statuses, each registered on the shared SwitcherManager with
 * the value true at class load.
 */
package com.weibo.api.status.service.constants;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

public final class StatusContentTagConstants {

    public static final String TAG_TIPS_CACHE_SUFFIX = "ttcs";
    public static final String KEY_SUFFIX = "sdt";

    public static final int FUTURE_TIMEOUT = 200;

    public static Switcher statusHotWeiboTagUpstreamSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.status.hot.weibo.contentTag.upstream", true);

    public static Switcher statusHotWeiboTagDownstreamSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.status.hot.weibo.contentTag.downstream", true);

}

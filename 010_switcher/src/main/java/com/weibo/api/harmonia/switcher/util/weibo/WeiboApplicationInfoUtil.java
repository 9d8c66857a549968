/*
 * Finds the running node's application name and group (IDC) once, in a static initializer, from a
 * node-pool name of the form app-idc. loadNodePool tries three sources in turn: the NODE_POOL_NAME
 * system property, the node config file at NODE_CONF_PATH, and finally the default node config
 * under a conf directory taken from WEIBO_CONF_PATH or a fixed default path. The first pool found
 * is stored in a static field. If none is found, class initialization fails with
 * IllegalStateException. The static getters return the first and second dash-separated parts of
 * the pool name.
 */
package com.weibo.api.harmonia.switcher.util.weibo;

import com.weibo.platform.commons.conf.NodePool;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiboApplicationInfoUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(WeiboApplicationInfoUtil.class);
    private static WeiboNodePool weiboNodePool;

    static {
        // Passes null so the conf directory falls back to the environment variable and then to the
        // fixed path.
        loadNodePool(null);
    }

    public static class WeiboNodePool {
        private String name;
        private String deployPath;

        private String[] nameParts;

        WeiboNodePool(String name, String deployPath) {
            this.name = name;
            this.deployPath = deployPath;

            // A name such as 'app-idc-x' gives app 'app' and IDC 'idc'. 'app' or 'app-' splits
            // into one part, because trailing empty strings are dropped, and is rejected.
            nameParts = name.split("-");
            if (nameParts.length < 2) {
                throw new IllegalArgumentException("invalid node pool name:" + name);
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeployPath() {
            return deployPath;
        }

        public void setDeployPath(String deployPath) {
            this.deployPath = deployPath;
        }

        public String getAppName() {
            return nameParts[0];
        }

        public String getIDC() {
            return nameParts[1];
        }
    }

    private static void loadNodePool(String weiboConfPath) {
        // 从系统属性获取节点池
        String poolName = System.getProperty("NODE_POOL_NAME");
        WeiboNodePool weiboNodePool = null;
        // A blank property is treated as absent, but a non-blank name without a dash throws here
        // and skips the other sources.
        if (StringUtils.isNotBlank(poolName)) {
            weiboNodePool = new WeiboNodePool(poolName, null);
        }

        // 从节点配置文件获取节点池
        if (weiboNodePool == null) {
            String nodeConfPath = System.getProperty("NODE_CONF_PATH");
            NodePool node = NodePool.loadNodePool(nodeConfPath, null);
            // A null NodePool becomes null, which lets the search fall through to the default node
            // config.
            weiboNodePool = convertNodePool(node);
        }

        // 使用默认节点池
        if (weiboNodePool == null) {
            if (StringUtils.isBlank(weiboConfPath)) {
                weiboConfPath = System.getenv("WEIBO_CONF_PATH");
                LOGGER.info("system env conf path: {}", weiboConfPath);
            }

            if (StringUtils.isBlank(weiboConfPath)) {
                weiboConfPath = "/data1/confs";
                LOGGER.info("default conf path: {}", weiboConfPath);
            }

            LOGGER.warn("ConfigLoader can not get node config, use default node pool.");
            NodePool node = NodePool.loadDefaultNodeConf(weiboConfPath);
            weiboNodePool = convertNodePool(node);
        }

        if (weiboNodePool == null) {
            // Because this runs inside the static initializer, the failure shows up as
            // ExceptionInInitializerError on first use of the class.
            throw new IllegalStateException("failed to load default app node config");
        }

        // The static field is set only once a pool has been found, and the getters read it from
        // here on.
        WeiboApplicationInfoUtil.weiboNodePool = weiboNodePool;

        LOGGER.info("loaded WeiboNodePool: app: {}, idc: {}", weiboNodePool.getAppName(), weiboNodePool.getIDC());
    }

    private static WeiboNodePool convertNodePool(NodePool node) {
        if (node == null)
            return null;

        return new WeiboNodePool(node.getName(), node.getDeployPath());
    }


    public static String getAppName() {
        return weiboNodePool == null ? null : weiboNodePool.getAppName();
    }

    public static String getGroupName() {
        // The group name is the IDC part of the pool name.
        return weiboNodePool == null ? null : weiboNodePool.getIDC();
    }

}

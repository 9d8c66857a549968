/*
 * Reads the thread count from StandardThreadExecutor's static weiboTasksCount counter, and reports
 * support only when that class loads.
 */
package com.weibo.api.container;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.tomcat.StandardThreadExecutor;

public class TomcatThreadCountProvider implements ContainerThreadCountProvider{

    @Override
    public int getThreadCount() {
        // Without the counter, -1 is returned; the warning is logged only when the millisecond
        // clock ends in 1, about one call in ten.
        if (StandardThreadExecutor.weiboTasksCount != null) {
            return StandardThreadExecutor.weiboTasksCount.get();
        } else {
            if(System.currentTimeMillis()%10L == 1){
                ApiLogger.warn("TomcatThreadCountProvider can't get tomcat thread count!");
            }
        }
        return -1;
    }

    @Override
    public boolean isSupport() {
        try {
            Class.forName("com.weibo.api.tomcat.StandardThreadExecutor");
        } catch (Exception e) {
            ApiLogger.debug("TomcatThreadCountProvider:" + e.getMessage());
            return false;
        } catch (Error e) {
            ApiLogger.debug("TomcatThreadCountProvider:" + e.getMessage());
            return false;
        }
        return true;
    }
}

/*
 * Identifies an application and its group.
 */
package com.weibo.api.harmonia.switcher.impl.db;

/**
 * 应用信息：应用名（对应switchers表的app_name）及分组名（对应group_name）
 */
public class ApplicationInfo {

    private String application;

    private String group;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public String toString() {
        // Prints "app@group"; a missing part prints as "null".
        return application + "@" + group;
    }

}

/*
 * Callback interface that takes an AppInfo to update a service address.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.disco.AppInfo;

/**
 * 处理disco推来的服务地址变更
 */
public interface CommandDelegate {

    void updateServiceAddress(AppInfo appInfo);
}

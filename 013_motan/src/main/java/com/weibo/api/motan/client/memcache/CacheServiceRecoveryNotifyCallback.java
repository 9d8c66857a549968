/*
 * Receives a namespace's pool config when subscribing and whenever it changes.
 */
package com.weibo.api.motan.client.memcache;

public interface CacheServiceRecoveryNotifyCallback {

	void call(CacheServerPoolConf poolConf);
}

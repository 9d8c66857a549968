/*
 * Callback receiving a hostname together with its new set of addresses.
 */
package com.weibo.api.client.balancer;

import java.util.Set;

public interface HostAddressListener {
    void onHostAddressChanged(String hostname, Set<String> newAddressList);
}

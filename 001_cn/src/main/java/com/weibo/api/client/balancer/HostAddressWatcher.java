/*
 * Registers a listener per hostname, returning the current addresses, and requests an immediate
 * recheck.
 */
package com.weibo.api.client.balancer;

import java.util.Set;

public interface HostAddressWatcher {

    Set<String> register(final String hostname, final HostAddressListener addressListener);

    void tryWatchHostAddressImmediately(final String hostname);

}

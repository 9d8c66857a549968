/*
 * Lets a service report, switch on and switch off a degraded mode.
 */
package com.weibo.graph.service;

public interface ServiceDegradable {

    boolean serviceDegraded();

    void degradeService();

    void restoreService();
}

/*
 * Reports the container's thread count, if the container is supported.
 */
package com.weibo.api.container;

public interface ContainerThreadCountProvider {
    public boolean isSupport();
    public int getThreadCount();
}

package com.weibo.oxeye.client;

/**
 * 按调用参数选择服务地址，使同一参数（如用户id）总落在同一台服务器
 */
public interface HashStrategy {

    /**
     * @param args 调用的参数
     * @param size 可用服务地址数，大于0
     * @return 所选地址的下标，0到size-1
     */
    int select(Object[] args, int size);
}

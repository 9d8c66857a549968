/*
 * Supplies the name of the server room this host sits in.
 */
package com.weibo.vintage.service;

/**
 * 给出本机所在机房
 */
public interface ServerRoomAwareService {

    String getServerRoom();
}

/*
 * Tells whether a repository reads from the server or from the local snapshot.
 */
package com.weibo.vintage.repository;

/**
 * 存储所在：服务器上，或本机快照
 */
public enum RepositoryLocation {
    remote, local
}

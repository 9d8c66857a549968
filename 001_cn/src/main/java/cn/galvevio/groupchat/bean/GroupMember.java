/*
 * Empty Serializable type; serialVersionUID is pinned rather than computed.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 群聊的一个成员：群聊服务(远程RPC服务)接口的数据类型。
 */
public class GroupMember implements Serializable {

	private static final long serialVersionUID = 1L;
}

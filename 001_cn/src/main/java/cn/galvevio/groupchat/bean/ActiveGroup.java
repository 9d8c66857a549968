/*
 * Empty Serializable type whose fixed serialVersionUID keeps its serialized form stable.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 群聊会话列表中的一个活跃群：群聊服务(远程RPC服务)接口的数据类型。
 */
public class ActiveGroup implements Serializable {

	private static final long serialVersionUID = 1L;
}

/*
 * Serializable type with no fields besides its pinned serialVersionUID.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 活跃群的详情：群聊服务(远程RPC服务)接口的数据类型。
 */
public class ActiveGroupDetail implements Serializable {

	private static final long serialVersionUID = 1L;
}

/*
 * Empty Serializable type; the fixed serialVersionUID pins its serialized form.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 活跃群的未读和最新消息信息：群聊服务(远程RPC服务)接口的数据类型。
 */
public class ActiveGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}

/*
 * Serializable type with no fields except its fixed serialVersionUID.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 加群的结果：群聊服务(远程RPC服务)接口的数据类型。
 */
public class JoinResult implements Serializable {

	private static final long serialVersionUID = 1L;
}

/*
 * Serializable type carrying no fields beyond a fixed serialVersionUID.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 一个群聊：群聊服务(远程RPC服务)接口的数据类型。
 */
public class GroupChat implements Serializable {

	private static final long serialVersionUID = 1L;
}

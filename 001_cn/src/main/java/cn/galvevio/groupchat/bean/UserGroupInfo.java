/*
 * Empty Serializable type whose serialVersionUID is fixed at 1.
 */
package cn.galvevio.groupchat.bean;

import java.io.Serializable;

/**
 * 用户在一个群里的设置：群聊服务(远程RPC服务)接口的数据类型。
 */
public class UserGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}

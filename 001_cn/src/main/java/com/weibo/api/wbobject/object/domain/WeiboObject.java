package com.weibo.api.wbobject.object.domain;

import java.io.Serializable;

/**
 * An object of the remote object service (WbobjectRpcService), by object id; no caller in this tree
 * reads one.
 */
public class WeiboObject implements Serializable {

	private static final long serialVersionUID = 1L;
}

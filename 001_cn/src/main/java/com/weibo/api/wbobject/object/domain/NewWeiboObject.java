package com.weibo.api.wbobject.object.domain;

import java.io.Serializable;

/**
 * An object of the remote object service in its new form (WbobjectRpcService.getNewWeiboObjectsByIds); no
 * caller in this tree reads one.
 */
public class NewWeiboObject implements Serializable {

	private static final long serialVersionUID = 1L;
}

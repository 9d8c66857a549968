package com.weibo.api.engine.rpc.model;

import java.io.Serializable;

/**
 * A page of the remote feed engine's unread pool (FeedCommonRPCService) holding a T; no caller in this
 * tree reads one.
 */
public class AdPageWrapper<T> implements Serializable {

	/**
	 * Under Java serialization, both sides must declare this same serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
}

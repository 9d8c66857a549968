package com.weibo.api.engine.rpc.model;

import java.io.Serializable;

/**
 * The answer of the remote feed engine (FeedCommonRPCService) holding a T (the timeline ids); no caller
 * in this tree reads one.
 */
public class FeedRpcResponse<T> implements Serializable {

	/**
	 * Under Java serialization, both sides must declare this same serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
}

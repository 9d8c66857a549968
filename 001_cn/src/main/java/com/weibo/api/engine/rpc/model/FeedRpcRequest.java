package com.weibo.api.engine.rpc.model;

import java.io.Serializable;

/**
 * A timeline request of the remote feed engine (FeedCommonRPCService), passed whole over RPC; no caller
 * in this tree builds or reads one.
 */
public class FeedRpcRequest implements Serializable {

	/**
	 * Sent whole, so both sides must declare this same serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
}

package com.weibo.api.engine.rpc.model;

import java.io.Serializable;

/**
 * One feed of a timeline answered by the remote feed engine (FeedCommonRPCService); no caller in this
 * tree reads one.
 */
public class FeedMeta implements Serializable {

	/**
	 * Java serialization needs this serialVersionUID to match on both sides.
	 */
	private static final long serialVersionUID = 1L;
}

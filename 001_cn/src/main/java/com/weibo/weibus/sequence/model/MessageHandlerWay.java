/*
 * Two message handling modes, with async as the default.
 */
package com.weibo.weibus.sequence.model;

public enum MessageHandlerWay {
	async, sync;

	public static MessageHandlerWay getDefault() {
		return async;
	}
}

/*
 * Immutable pair of a message type, which MsgForwarder filters on, and the raw message text that
 * gets forwarded.
 */
package cn.galvevio.api.mcq.forward;

/**
 * 要转发的一条队列消息：消息的type和原文。
 */
public class ForwardMsg {

	private final String type;
	private final String msg;

	public ForwardMsg(String type, String msg) {
		this.type = type;
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "ForwardMsg[type=" + type + ", msg=" + msg + "]";
	}
}

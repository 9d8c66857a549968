/*
 * Copies a message to every configured writer when its type passes the filter.
 */
package cn.galvevio.api.mcq.forward;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.mcq.BaseWriter;

import java.util.List;
import java.util.Set;

/**
 * 把读到的队列消息原样转发到其他队列：types为空时转发所有消息，否则只转发type在其中的消息；
 * 依次写入每个writer，写失败的异常抛给调用方。
 */
public class MsgForwarder {

	private Set<String> types;
	private List<BaseWriter> writers;

	public void forward(ForwardMsg msg) {
		// With no writers, forwarding is off and the call does nothing.
		if (writers == null || writers.isEmpty()) {
			return;
		}
		if (types != null && !types.isEmpty() && !types.contains(msg.getType())) {
			return;
		}
		// Writers run in list order. An exception from one writer stops the loop, so earlier
		// writers already have the message and later writers never get it.
		for (BaseWriter writer : writers) {
			writer.writeMsg(msg.getMsg());
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("MsgForwarder forward type=" + msg.getType() + " to " + writers);
		}
	}

	public void setTypes(Set<String> types) {
		this.types = types;
	}

	public void setWriters(List<BaseWriter> writers) {
		this.writers = writers;
	}
}

/*
 * Callback that handles one queue message, given its type, id and parsed JSON, and returns an int.
 */
package cn.galvevio.api.mcq;

import cn.galvevio.api.commons.util.JsonWrapper;

public interface MsgHandler {
	
	public int handleMsq(String type, String msgId, JsonWrapper json);

}

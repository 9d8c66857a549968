/*
 * Thin BaseWriter that passes each message to mcqWriters under the fixed writeKey. Choosing the
 * server, retrying and throwing on failure are all left to McqVikaCacheClient.
 */
package cn.galvevio.api.mcq;

/**
 * 把消息写入memcacheq队列writeKey：经mcqWriters写到其中一台队列服务器，
 * 所有服务器都写失败时抛出IllegalStateException。
 */
public class McqBaseWriter implements BaseWriter {

	/**
	 * Both setters must be called before the first write; with a null mcqWriters every write fails
	 * with NullPointerException.
	 */
	protected String writeKey;
	protected McqVikaCacheClient mcqWriters;

	@Override
	public String getWriteKey() {
		return writeKey;
	}

	@Override
	public void writeMsg(String msg) {
		// Without a listId, the client picks the starting server from its own rotating counter.
		mcqWriters.set(writeKey, msg);
	}

	/**
	 * listId选择首先尝试的服务器（取模）。
	 */
	@Override
	public void writeMsg(long listId, String msg) {
		mcqWriters.set(writeKey, msg, listId);
	}

	@Override
	public void writeMsg(byte[] msg) {
		mcqWriters.set(writeKey, msg);
	}

	@Override
	public void writeMsg(long listId, byte[] msg) {
		mcqWriters.set(writeKey, msg, listId);
	}

	@Override
	@Deprecated
	public void writeMsg2(String msg) {
		writeMsg(msg);
	}

	public void setWriteKey(String writeKey) {
		this.writeKey = writeKey;
	}

	public void setMcqWriters(McqVikaCacheClient mcqWriters) {
		this.mcqWriters = mcqWriters;
	}

	@Override
	public String toString() {
		return "McqBaseWriter[" + writeKey + "]";
	}
}

/*
 * Write operations for a message queue, taking text or bytes and optionally a long listId, plus
 * the key that writes go to.
 */
package cn.galvevio.api.mcq;

public interface BaseWriter {
	
	public void writeMsg(String msg);
	
	public void writeMsg(long listId, String msg);
	
	public void writeMsg(byte[] msg);
	
	public void writeMsg(long listId, byte[] msg);
	
	@Deprecated
	public void writeMsg2(String msg);
	
	public String getWriteKey();
}

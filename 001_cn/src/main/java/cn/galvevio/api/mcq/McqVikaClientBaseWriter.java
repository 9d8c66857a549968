/*
 * Sends text messages under writeKey to one of two McqVikaCacheClient instances, choosing by
 * message length when distinctBySize is on.
 */
package cn.galvevio.api.mcq;

public class McqVikaClientBaseWriter {

	protected String writeKey;
	protected boolean distinctBySize = false;
	protected McqVikaCacheClient mcq512BWriters;
	protected McqVikaCacheClient mcqWriters;

	public McqVikaClientBaseWriter() {
		//默认false
		this.distinctBySize = false;
	}

	public void writeMsg(String msg) {
		// A message shorter than 512 characters goes to mcq512BWriters only if distinctBySize is
		// true and that client is set. A 100-character message goes there, while a 600-character
		// or null message goes to mcqWriters, so mcqWriters must always be set.
		if(distinctBySize && mcq512BWriters != null) {
			if(msg!=null &&  msg.length() < 512){
				mcq512BWriters.set(writeKey, msg);
			}else{
				mcqWriters.set(writeKey, msg);
			}
		} else {
			mcqWriters.set(writeKey, msg);
		}
	}

	public String getWriteKey() {
		return writeKey;
	}

	public void setWriteKey(String writeKey) {
		this.writeKey = writeKey;
	}

	public boolean isDistinctBySize() {
		return distinctBySize;
	}

	public void setDistinctBySize(boolean distinctBySize) {
		this.distinctBySize = distinctBySize;
	}

	public McqVikaCacheClient getMcq512BWriters() {
		return mcq512BWriters;
	}

	public void setMcq512BWriters(McqVikaCacheClient mcq512bWriters) {
		mcq512BWriters = mcq512bWriters;
	}

	public McqVikaCacheClient getMcqWriters() {
		return mcqWriters;
	}

	public void setMcqWriters(McqVikaCacheClient mcqWriters) {
		this.mcqWriters = mcqWriters;
	}
}

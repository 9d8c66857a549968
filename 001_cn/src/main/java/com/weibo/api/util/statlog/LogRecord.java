package com.weibo.api.util.statlog;

/**
 * One line of the stat log: who did what from where, with what result, and its extra attributes.
 */
public class LogRecord {

	private String id;
	private String ip;
	private Long uid;
	private Integer source;
	private int opType;
	private int opResult;
	private final ExtAttr extAttr = new ExtAttr();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public int getOpResult() {
		return opResult;
	}

	public void setOpResult(int opResult) {
		this.opResult = opResult;
	}

	public ExtAttr getExtAttr() {
		return extAttr;
	}

	/**
	 * Tab-separated: time in seconds, id, ip, uid, source, op type, op result, extra attributes.
	 */
	@Override
	public String toString() {
		return System.currentTimeMillis() / 1000 + "\t" + id + "\t" + ip + "\t" + uid + "\t" + source + "\t" + opType
				+ "\t" + opResult + "\t" + extAttr;
	}
}

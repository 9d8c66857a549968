package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * 主页关系变更: uid followed or unfollowed the page pageId at msgTime (ms); the firehose event
 * tells which.
 */
public class PageInfoChange implements Serializable {

	/**
	 * Instances are serialized; changing this id makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -1739620519337218826L;

	private long uid;

	private long pageId;

	private long msgTime;

	public PageInfoChange(long uid, long pageId, long msgTime) {
		this.uid = uid;
		this.pageId = pageId;
		this.msgTime = msgTime;
	}

	public long getUid() {
		return uid;
	}

	public long getPageId() {
		return pageId;
	}

	public long getMsgTime() {
		return msgTime;
	}
}

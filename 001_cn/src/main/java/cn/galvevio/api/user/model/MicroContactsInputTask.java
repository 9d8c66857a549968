/*
 * Collects the input-task records seen by one user: a new object starts with an empty list, setUid
 * sets the owner, and each addNewContent call appends one immutable InputTaskContent in call
 * order.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户看过（忽略）的输入型任务，每条为任务类型、对象id和记录时间
 */
public class MicroContactsInputTask implements Serializable {

	private static final long serialVersionUID = 3867340153180546251L;

	private long uid;

	/**
	 * Created eagerly, so addNewContent never meets null; it is a plain list, so repeated records
	 * are all kept.
	 */
	private List<InputTaskContent> inputTaskContentList = new ArrayList<InputTaskContent>();

	public static class InputTaskContent implements Serializable {

		private static final long serialVersionUID = -2086014785390101153L;

		private final int type;
		private final long objId;
		private final long timestamp;

		public InputTaskContent(int type, long objId, long timestamp) {
			this.type = type;
			this.objId = objId;
			this.timestamp = timestamp;
		}

		public int getType() {
			return type;
		}

		public long getObjId() {
			return objId;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * Returns the live list, so changes made through it alter this object.
	 */
	public List<InputTaskContent> getInputTaskContentList() {
		return inputTaskContentList;
	}

	public void addNewContent(int type, long objId, long timestamp) {
		this.inputTaskContentList.add(new InputTaskContent(type, objId, timestamp));
	}
}

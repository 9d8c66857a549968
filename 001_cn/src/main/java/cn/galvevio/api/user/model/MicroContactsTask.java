/*
 * Holds the confirm tasks for one user pair and converts the task set to and from the JSON array
 * text used in storage. parseTaskContents(String) builds a HashSet of TaskContent from that text,
 * and parseTaskContents(Set) writes it back. toString reuses the writer. Tasks are equal when
 * their type and objId match. MicroContactsTask objects are equal when uid and confirmUid match,
 * so the task contents and timestamp play no part in set or map lookups.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

/**
 * 一对关注关系（uid 关注 confirmUid）上待用户确认的任务。任务集合存库时为 JSON 数组，
 * 例如 [{"type":1,"obj_id":323432,"timestamp":23432424}]；timestamp 为该行的版本，
 * 更新和删除时用作乐观锁。
 */
public class MicroContactsTask implements Serializable {

	private static final long serialVersionUID = -6484313437117380913L;

	private final long uid;

	private final long confirmUid;

	private final Set<TaskContent> confirmTasks;

	/**
	 * Not set by the constructor, so it reads 0 until setTimestamp is called.
	 */
	private long timestamp;

	/**
	 * 一个任务：类型和相关对象的id；同类型同对象的任务只算一个
	 */
	public static class TaskContent implements Serializable {

		private static final long serialVersionUID = 5385221646062815592L;

		private final int taskType;
		private final long objId;
		private final long timestamp;

		TaskContent(int taskType, long objId, long timestamp) {
			this.taskType = taskType;
			this.objId = objId;
			this.timestamp = timestamp;
		}

		public int getTaskType() {
			return taskType;
		}

		private JsonBuilder toJson() {
			JsonBuilder jb = new JsonBuilder();
			jb.append("type", taskType);
			jb.append("obj_id", objId);
			jb.append("timestamp", timestamp);
			return jb.flip();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			TaskContent that = (TaskContent) o;
			// timestamp is left out of the comparison. Example: tasks (1, 5, 100) and (1, 5, 200)
			// are equal, so a HashSet keeps whichever was added first and ignores the other.
			return this.taskType == that.taskType && this.objId == that.objId;
		}

		@Override
		public int hashCode() {
			// Uses only taskType and objId, which keeps it consistent with equals.
			return 31 * taskType + (int) (objId ^ (objId >>> 32));
		}

		@Override
		public String toString() {
			return toJson().toString();
		}
	}

	/**
	 * @param confirmTasks null 按空集合处理
	 */
	public MicroContactsTask(long uid, long confirmUid, Set<TaskContent> confirmTasks) {
		this.uid = uid;
		this.confirmUid = confirmUid;
		// The given set is kept by reference, not copied.
		this.confirmTasks = confirmTasks == null ? new HashSet<TaskContent>() : confirmTasks;
	}

	public long getConfirmUid() {
		return confirmUid;
	}

	public Set<TaskContent> getConfirmTasks() {
		return confirmTasks;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 解析库里的任务 JSON 数组；null 得空集合，解析失败的元素跳过并记日志
	 */
	public static Set<TaskContent> parseTaskContents(String content) {
		Set<TaskContent> result = new HashSet<TaskContent>();
		// Blank or whitespace-only text returns the empty set without trying to parse.
		if (content == null || content.trim().length() == 0) {
			return result;
		}
		try {
			Iterator<JsonNode> iterator = new JsonWrapper(content).getRootNode().getElements();
			while (iterator.hasNext()) {
				JsonNode node = iterator.next();
				try {
					// With no "type" key, get returns null and the call throws. The inner catch
					// then skips only this element.
					int type = node.get("type").getValueAsInt();
					// A missing obj_id or timestamp becomes 0. Example: {"type":1} parses to (1,
					// 0, 0) and is written back with obj_id 0 and timestamp 0.
					long objId = node.has("obj_id") ? node.get("obj_id").getValueAsLong() : 0L;
					long timestamp = node.has("timestamp") ? node.get("timestamp").getValueAsLong() : 0L;
					result.add(new TaskContent(type, objId, timestamp));
				} catch (Exception e) {
					ApiLogger.warn(String.format("parse confirm task content error. data=%s", node));
				}
			}
		} catch (Exception e) {
			// Text that cannot be parsed as a whole lands here, and the method returns whatever
			// elements were collected before the failure.
			ApiLogger.warn(String.format("parse confirm_tasks error. data=%s", content));
		}
		return result;
	}

	/**
	 * 任务集合转成存库的 JSON 数组，空集合得 "[]"
	 */
	public static String parseTaskContents(Set<TaskContent> contents) {
		StringBuilder sb = new StringBuilder(64).append('[');
		if (contents != null) {
			boolean first = true;
			// Output order follows the set's iteration order. For a HashSet this order is not tied
			// to insertion, so the same tasks can be written in a different order.
			for (TaskContent content : contents) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append(content.toJson());
			}
		}
		return sb.append(']').toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		MicroContactsTask that = (MicroContactsTask) o;
		// Only the user pair identifies a row; confirmTasks and timestamp are ignored.
		return this.uid == that.uid && this.confirmUid == that.confirmUid;
	}

	@Override
	public int hashCode() {
		return 31 * (int) (uid ^ (uid >>> 32)) + (int) (confirmUid ^ (confirmUid >>> 32));
	}

	@Override
	public String toString() {
		return "MicroContactsTask [uid=" + uid + ", confirmUid=" + confirmUid + ", timestamp=" + timestamp
				+ ", confirmTasks=" + parseTaskContents(confirmTasks) + "]";
	}
}

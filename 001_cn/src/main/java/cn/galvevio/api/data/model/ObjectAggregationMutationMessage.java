package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

/**
 * 对象聚合变更: an object was put under (or taken from) the object it is aggregated under;
 * data holds the mutation as JSON.
 */
public class ObjectAggregationMutationMessage implements Serializable {

	private static final long serialVersionUID = 7153470625936517710L;

	private String objectId;

	private String objectType;

	/** the object it is aggregated under */
	private String aggregationId;

	private long uid;

	/** ms */
	private long time;

	private String data;

	/**
	 * Blank strings are left out; data is written as a JSON value, not as a string.
	 */
	public String toJson() {
		JsonBuilder jb = new JsonBuilder();
		if (isNotBlank(objectId)) {
			jb.append("object_id", objectId);
		}
		if (isNotBlank(objectType)) {
			jb.append("object_type", objectType);
		}
		if (isNotBlank(aggregationId)) {
			jb.append("aggregation_id", aggregationId);
		}
		// uid and time are always written, even when they are 0.
		jb.append("uid", uid);
		jb.append("time", time);
		if (isNotBlank(data)) {
			// data must already be JSON text: {"a":1} is nested as an object, not quoted as a
			// string.
			jb.appendJsonValue("data", data);
		}
		return jb.flip().toString();
	}

	private static boolean isNotBlank(String s) {
		// Trimming makes whitespace-only strings count as blank, so "  " is left out like null.
		return s != null && !s.trim().isEmpty();
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getAggregationId() {
		return aggregationId;
	}

	public void setAggregationId(String aggregationId) {
		this.aggregationId = aggregationId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

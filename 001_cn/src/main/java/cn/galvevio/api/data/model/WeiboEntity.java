/*
 * Holds one record of an object id and type, a user id, a time and two source numbers, set through
 * the constructor, the setters or the public fields, and renders it as a JSON string. The JSON
 * carries at most one "source" key, taken from app_key first and from source second.
 */
package cn.galvevio.api.data.model;

import net.sf.json.JSONObject;

public class WeiboEntity {
	public static final int DEFAULT_SOURCE = 999999999;
	public int source;
	public long uid;
	public String objectId;
	public String objectType;
	public long time;
	public long app_key;
	
	public WeiboEntity(int source, long uid, String objectId,
			String objectType, long time, long app_key) {
		super();
		this.source = source;
		this.uid = uid;
		this.objectId = objectId;
		this.objectType = objectType;
		this.time = time;
		this.app_key = app_key;
	}
	
	public WeiboEntity(){}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public void setApp_key(long app_key) {
		this.app_key = app_key;
	}

	public long getApp_key() {
		return app_key;
	}

	public String toJsonString(){
		JSONObject entity=new JSONObject();
		entity.put("object_id", objectId);
		entity.put("object_type", objectType);
		// app_key wins whenever it is positive; otherwise source is written only if it is positive
		// and not DEFAULT_SOURCE, so app_key 0 with source 999999999 leaves the key out, while
		// app_key 0 with source 5 writes 5.
		if(app_key>0){
			entity.put("source", app_key);
		}else{
			if(source>0 && source!=DEFAULT_SOURCE){
				entity.put("source", source);
			}
		}
		entity.put("uid", uid);
		entity.put("time", time);
		return entity.toString();
	}
}

/*
 * Keeps one user's list of behavior entries, each made of a type, an object id, a text value and a
 * timestamp. The two-argument constructor fills the list by parsing a JSON array string, and
 * addNewContent appends entries one at a time. parseUserBehaviors turns a list back into a JSON
 * array string using the same four keys, so its output can be parsed again. Parsing is lenient: a
 * malformed element is logged and skipped, and a failure on the whole string is logged and keeps
 * whatever entries were already added.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class MicroContactsUserBehavior implements Serializable {
	private long uid;
	/**
	 * Starts empty and mutable. Every add goes through getUserBehavContentList, so a list passed
	 * to setUserBehavContentList receives the entries parsed or added afterwards.
	 */
	private List<UserBehavContent> userBehavContentList = new ArrayList<MicroContactsUserBehavior.UserBehavContent>();

	/**
	 * Raw Comparable: compareTo casts its argument, so comparing with anything other than a
	 * UserBehavContent throws ClassCastException.
	 */
	public static class UserBehavContent implements Serializable, Comparable {
		
		/**
		 * Leaves type and timestamp at 0 and value empty; parseTaskContent returns such an entry
		 * for a null node.
		 */
		public UserBehavContent(){
			
		}
		public UserBehavContent(int type,long objId,String value,long timestamp){
			this.type = type;
			this.objId = objId;
			this.timestamp = timestamp;
			this.value = value;
		}
		
		private int type;
		//默认不填
		private long objId = 0;
		private long timestamp;
		private String value = "";
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		/**
		 * Emits the same keys that parseTaskContent reads, so an entry written here parses back to
		 * an entry with the same four values.
		 */
		public JsonBuilder toJson(){
			JsonBuilder jb = new JsonBuilder();
			jb.append("type", type);
			jb.append("obj_id", objId);
			jb.append("timestamp", timestamp);
			jb.append("value", value);
			return jb.flip();
		}
		
		/**
		 * Equality covers type, objId and value but not timestamp, so the same action recorded at
		 * two different times counts as equal.
		 */
		public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UserBehavContent that = (UserBehavContent) o;

            if (this.type != that.type) return false;
            if (this.objId != that.objId) return false;
            if (!this.value.equals(that.value)) return false;

            return true;
        }

        /**
         * Orders newest first: with timestamps 200 and 100, the first compares as -1, so a sort
         * puts it ahead. Only the timestamp is compared, so a result of 0 does not imply equals.
         */
        @Override
        public int compareTo(Object o) {
            UserBehavContent other = (UserBehavContent)o;
            if(this.timestamp > other.timestamp){
            	return -1;
            }else if(this.timestamp == other.timestamp){
            	return 0;
            }else{
            	return 1;
            }
        }
		
		
	}

	@SuppressWarnings("unused")
	private static final long serialVersionUID = -5091880120386363665L;

	public MicroContactsUserBehavior() {
		super();
	}

	/**
	 * uid is set before parsing; a null content leaves the list empty.
	 */
	public MicroContactsUserBehavior(long uid, String content) {
		this.uid = uid;
		parseMicroContactsUserBahav(content);
	}

	public List<UserBehavContent> getUserBehavContentList() {
		return userBehavContentList;
	}

	public void setUserBehavContentList(List<UserBehavContent> userBehavContentList) {
		this.userBehavContentList = userBehavContentList;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	// user behavior = [{"type":1,"obj_id":323432,"value":"","timestamp":23432424},{"type":1,"obj_id":323432,"value":"","timestamp":23432424}]
	public void parseMicroContactsUserBahav(String content) {
		if (content == null) {
			return;
		}
		// An exception from the wrapper or from the iteration lands in the catch below; entries
		// added before it stay in the list.
		try {
			JsonWrapper jw = new JsonWrapper(content);
			Iterator<JsonNode> iterator = jw.getRootNode().getElements();
			while (iterator.hasNext()) {
				JsonNode node = iterator.next();
				// parseTaskContent may return null on a bad element; such an element is skipped.
				UserBehavContent itc = parseTaskContent(node);
				if (itc != null) {
					this.getUserBehavContentList().add(itc);
				}
			}
		} catch (Exception e) {
			ApiLogger.warn(String.format("parse confirm_tasks error. data=%s", content));
		}
	}
	
	/**
	 * Appends without checking for an equal entry, so duplicates are kept.
	 */
	public void addNewContent(int type,long objId,String value,long timestamp){
		UserBehavContent itc = new UserBehavContent(type,objId,value,timestamp);
		this.getUserBehavContentList().add(itc);
	}

	// "user_behaviors":[{"type":1,"obj_id":323432,"value":"","timestamp":23432424}]
	public static UserBehavContent parseTaskContent(JsonNode node) {
		if (node == null) {
			return new UserBehavContent();
		}
		try {
			// A missing type, obj_id or timestamp key makes getFieldValue return null, and the
			// call on that null throws, so the catch below returns null for this element.
			int type = node.getFieldValue("type").getIntValue();
			long objId = node.getFieldValue("obj_id").getLongValue();
			long timestamp = node.getFieldValue("timestamp").getLongValue();
			JsonNode valueNode = node.getFieldValue("value");
			// value is optional and defaults to the empty string when its key is absent.
			String value = "";
			if(valueNode != null){
				value = node.getFieldValue("value").getTextValue();
			}
			
			UserBehavContent userBehavContent = new UserBehavContent(type,objId,value,timestamp);
			return userBehavContent;
		} catch (Exception e) {
			ApiLogger.warn(String.format("parse input task content error. data=%s", node.toString()));
			return null;
		}
	}
	
	/**
	 * Collects each entry's toJson output in an ArrayList and relies on its toString, giving "[a,
	 * b]"; an empty list yields "[]".
	 */
	public static String parseUserBehaviors(List<UserBehavContent> contents){
		List<JsonBuilder> jbList = new ArrayList<JsonBuilder>(contents.size());
		for (UserBehavContent content : contents) {
			jbList.add(content.toJson());
		}
		return jbList.toString(); 
	}
}

/*
 * Records the privacy setting of one action: its id, an int visibility code and a list id.
 * toStorageJsonObject writes the three fields to JSON, and toObject parses that string back.
 * equals and hashCode look only at action_id, so two settings for the same action are equal
 * whatever their visibility or list.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonWrapper;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class UserActivityPrivacy implements Serializable{
   private static final long serialVersionUID = 1621561011706953729L;

   private String action_id;
   
   /**
    * @see UserActivityVisibility
    */
   private int visible;
   private String list_id;
   
   public UserActivityPrivacy() {
	 super();
	}

public String getAction_id() {
	return action_id;
}

public void setAction_id(String action_id) {
	this.action_id = action_id;
}

public int getVisible() {
	return visible;
}

public void setVisible(int visible) {
	this.visible = visible;
}

public String getList_id() {
	return list_id;
}

public void setList_id(String list_id) {
	this.list_id = list_id;
}

public String toStorageJsonStr(){
	return toStorageJsonObject().toString();
}

public JSONObject toStorageJsonObject(){
   JSONObject obj = new JSONObject();
   obj.put("action_id", action_id);
   obj.put("visible", visible);
   obj.put("list_id", list_id);
   return obj;
}

public UserActivityPrivacy(String action_id, int visible,
	String list_id) {
	super();
	this.action_id = action_id;
	this.visible = visible;
	this.list_id = list_id;
}

/**
 * 
 * @param storageJsonStr toStorageJsonObject()#toString()
 */
public static UserActivityPrivacy toObject(String storageJsonStr){
	UserActivityPrivacy uap = new UserActivityPrivacy();
	try{
	JsonWrapper jw = new JsonWrapper(storageJsonStr);
	uap.action_id = jw.get("action_id");
	// 0 is passed as the fallback when visible is absent; 0 is the PUBLIC code.
	uap.visible = jw.getInt("visible", 0);
	// A missing list_id becomes "", so a setting stored with a null list_id does not come back as
	// null.
	if(jw.get("list_id") == null){
		uap.list_id = "";
	}else{
		uap.list_id = jw.get("list_id");
	}
	return uap;
	}catch(Exception e){
		return null;
	}
}

@Override
public String toString() {
	return "UserActivityPrivacy [action_id=" + action_id + ", visible="
			+ visible + ",list_id=" + list_id + "]";
}
/**
 * Hashes only action_id, matching equals.
 */
@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result
			+ ((action_id == null) ? 0 : action_id.hashCode());
	return result;
}
@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	UserActivityPrivacy other = (UserActivityPrivacy) obj;
	if (action_id == null) {
		if (other.action_id != null)
			return false;
	} else if (!action_id.equals(other.action_id))
		return false;
	return true;
}
   
}

/*
 * A plain bean for a suggested group. It holds a group name, an ability tag, their two float
 * weights and an optional owner uid. Its fields are reached through getters and setters.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * 新版 推荐分组
 *
 */
public class SuggestionGroupNew implements Serializable {

	private static final long serialVersionUID = 1547626011326392386L;

	/** groupName: 分组名 **/
	private String groupName;
	/** abilityTag 标签 **/
	private String abilityTag;
	/** weight权重 **/
	private float weight;
	/** abilityTagWeight 标签权重 **/
	private float abilityTagWeight;
	
	/**
	 * Zero unless set through the five-argument constructor or setUid.
	 */
	private long uid;
	
	
	public SuggestionGroupNew() {
	}
	
	/**
	 * Leaves uid at 0, so toString omits the uid part.
	 */
	public SuggestionGroupNew(String groupName, String abilityTag,
			float weight, float abilityTagWeight) {
		this.groupName = groupName;
		this.abilityTag = abilityTag;
		this.weight = weight;
		this.abilityTagWeight = abilityTagWeight;
	}

	public SuggestionGroupNew(long uid, String groupName, String abilityTag,
			float weight, float abilityTagWeight) {
		this.uid = uid;
		this.groupName = groupName;
		this.abilityTag = abilityTag;
		this.weight = weight;
		this.abilityTagWeight = abilityTagWeight;
	}

	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getAbilityTag() {
		return abilityTag;
	}
	public void setAbilityTag(String abilityTag) {
		this.abilityTag = abilityTag;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getAbilityTagWeight() {
		return abilityTagWeight;
	}
	public void setAbilityTagWeight(float abilityTagWeight) {
		this.abilityTagWeight = abilityTagWeight;
	}


	public long getUid() {
		return uid;
	}


	public void setUid(long uid) {
		this.uid = uid;
	}
	
	/**
	 * The uid prefix is included only when the uid is positive. With uid 0, the output starts at
	 * "groupName:" and then the tag and the two weights follow.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		if(getUid()>0){
			sb.append("uid:").append(getUid());
		}
		sb.append("groupName:").append(getGroupName());
		sb.append("abilityTag").append(getAbilityTag());
		sb.append("weight").append(getWeight());
		sb.append("abilityTagWeight").append(getAbilityTagWeight());
		return sb.toString();
	}
	
	
	

}

/*
 * Holds one group message and serializes it to JSON through JsonBuilder, leaving out optional
 * strings that are blank. toJson delegates to toJsonObj, so both produce the same fields, while
 * the two XML methods return null. All state is plain fields set through the setters before
 * serializing. type is kept as a String, so the int TYPE constants are not compared against it
 * anywhere here.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.List;

import org.dom4j.Element;

/**
 * 复杂群组消息
 */
public class GroupMessage implements Cacheable {

	private static final long serialVersionUID = 8326834541958071957L;
	
	public static final int TYPE_CREATE = 320;		//创建群
	public static final int TYPE_MSG = 321;			//群组信息
	public static final int TYPE_JOIN = 322;		//加群
	public static final int TYPE_EXIT = 323;		//退群
	public static final int TYPE_KICK = 324;		//踢人
	public static final int TYPE_UPDATE = 325;		//更新
	public static final int TYPE_DELEDEMSG = 331;	//删除消息
	public static final int TYPE_CLEARUNREAD = 332;	//清除未读
	public static final int TYPE_SETTINGS = 333;	//群设置
	
	private long gid;
	private long ownerUid;
	//消息发起人
	private long uid;
	//加群uid
	private String uids;
	//成员(创建群，被踢)
	private String members;
	//群消息类型
	private String type;
	//群消息内容
	private String content;
	//群消息时间
	private long time;
	//群类型额外数据
	private String data;
	//关联群的公共帐号Id
	private List<Long> affiliationPageIds;
	
	@Override
	public String toJson() {
		return toJsonObj().toString();
	}
	
	@Override
	public JsonBuilder toJsonObj()
	{
		// gid, ownerUid, uid and time are always written, even when 0; uids, members, type,
		// content and data are written only when non-blank after trimming. time is integer-divided
		// by 1000, so 1500 becomes 1.
		JsonBuilder builder = new JsonBuilder();
		
		//gid
		builder.append("gid", gid);
		
		//ownerUid
		builder.append("ownerUid", ownerUid);
		
		//uid
		builder.append("uid", uid);
		
		//uids
		if(uids != null && !uids.trim().isEmpty()){
			builder.append("uids", uids);
		}
		
		//members
		if(members != null && !members.trim().isEmpty()){
			builder.append("members", members);
		}
		
		//type
		if(type != null && !type.trim().isEmpty()){
			builder.append("type", type);
		}
		
		//content
		if(content != null && !content.trim().isEmpty()){
			builder.append("content", content);
		}
		
		//time
		builder.append("time", time/1000);
		
		//data
		if(data != null && !data.trim().isEmpty()){
			// data goes through appendJsonValue instead of the append used for the other strings.
			builder.appendJsonValue("data", data);
		}
		
		// Only null is skipped; an empty list is still written.
		if(affiliationPageIds != null){
			builder.appendLongList("affiliationPageIds", affiliationPageIds);
		}
		
		return builder.flip();
	}

	/**
	 * Returns null; only the JSON forms produce output.
	 */
	@Override
	public String toXml()
	{
		return null;
	}

	@Override
	public Element toXmlObj(String tag)
	{
		return null;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getOwnerUid() {
		return ownerUid;
	}

	public void setOwnerUid(long ownerUid) {
		this.ownerUid = ownerUid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public List<Long> getAffiliationPageIds() {
		return affiliationPageIds;
	}

	public void setAffiliationPageIds(List<Long> affiliationPageIds) {
		this.affiliationPageIds = affiliationPageIds;
	}

}

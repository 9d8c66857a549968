/*
 * Card attached to content and keyed by its original URL, optionally carrying a status with its
 * user, page and object ids, raw info and object JSON strings, and counters. toJsonObj does the
 * rendering: it writes nothing without urlOriginal, and otherwise emits only the fields that are
 * present plus the counters and the integrity flag. equals and hashCode use urlOriginal alone, and
 * clone copies each field shallowly. The XML methods produce no output.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.JsonBuilder;

import org.dom4j.Element;

public class CardInfo implements Cacheable,Cloneable{
	/**
	 * 原始地址
	 * 
	 */
	public String urlOriginal;
	/**
	 * 卡片信息
	 */
	public String urlInfo;
	/**
	 * 卡片元数据
	 */
	public String object;
	/**
	 * 卡片微博
	 */
	public Status status;
	/**
	 * 卡片微博用户
	 */
	public SinaUser user;
	/**
	 * 卡片pageId
	 */
	public String pageId;
	/**
	 * object_id字段
	 */
	public String objectId;
	/**
	 * 点赞数
	 */
	public int likeCount;
	/**
	 * 卡片粉丝数
	 */
	public int followerCount;
	/**
	 * 相关物料点名数
	 */
	public int assObjectLikeCount;
	/**
	 * 是否点过赞
	 */
	public boolean likeExist;
	
	private boolean isActionType;
	
	/**
	 * for card which has not user or status
	 */
	private boolean cardInfoUnIntegrity = false;
	
	@Override
	public String toJson() {
		return toJsonObj().toString();
	}
	
	@Override
	public JsonBuilder toJsonObj() {
		// A card without an original URL renders as an empty builder, returned without flip().
		if(this.urlOriginal == null || this.urlOriginal.isEmpty()){
			return new JsonBuilder();
		}
		JsonBuilder json = new JsonBuilder();
		json.append("url_ori", this.urlOriginal);
		if(this.pageId!=null && !this.pageId.isEmpty()){
			json.append("page_id", this.pageId);
		}
		if(this.objectId!=null && !this.objectId.isEmpty()){
			json.append("object_id", this.objectId);
			// Object ids with the "1034:" prefix also carry expire_time 3600.
			if(this.objectId.startsWith("1034:")) {
				json.append("expire_time", 3600);
			}
		}
		// urlInfo is embedded as raw JSON even when empty, whereas object is skipped when empty.
		if(this.urlInfo != null) {
			json.appendJsonValue("info", this.urlInfo);
		}
		if (this.object!=null && !this.object.isEmpty()) {
			json.appendJsonValue("object", this.object);
		}
		if(this.status!=null){
			json.appendJsonValue("status",this.status.toJsonV4(false, true));
		}
		if(this.user!=null){
			json.appendJsonValue("user", this.user.toJsonV4(true, true));
		}
		// The counters are written even when zero; likeExist and isActionType are never written.
		json.append("like_count", this.likeCount);
		json.append("follower_count", this.followerCount);
		json.append("asso_like_count", this.assObjectLikeCount);
		json.append("card_info_un_integrity", this.cardInfoUnIntegrity);
		return json.flip();
	}

	@Override
	public String toXml() {
		return null;
	}
	
	@Override
	public Element toXmlObj(String child) {
		throw null;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass equality keeps subclasses from matching a CardInfo, and only urlOriginal is
		// compared.
		if (o == null || getClass() != o.getClass()) return false;

		CardInfo cardInfo = (CardInfo) o;

		if (urlOriginal != null ? !urlOriginal.equals(cardInfo.urlOriginal) : cardInfo.urlOriginal != null) return false;

		return true;
	}
	
	@Override
	public int hashCode() {
		return urlOriginal != null ? urlOriginal.hashCode() : 0;
	}
	
	public boolean isActionType() {
		return isActionType;
	}
	
	public void setActionType(boolean isActionType) {
		this.isActionType = isActionType;
	}
	
	public CardInfo clone(){
		// Builds a new CardInfo instead of calling super.clone; status and user are shared
		// references, so changing them through the copy affects the original.
		CardInfo cardInfo = new CardInfo();
		cardInfo.assObjectLikeCount = this.assObjectLikeCount;
		cardInfo.followerCount = this.followerCount;
		cardInfo.isActionType = this.isActionType;
		cardInfo.likeCount = this.likeCount;
		cardInfo.likeExist = this.likeExist;
		cardInfo.object = this.object;
		cardInfo.objectId = this.objectId;
		cardInfo.pageId = this.pageId;
		cardInfo.status = this.status;
		cardInfo.urlInfo = this.urlInfo;
		cardInfo.urlOriginal = this.urlOriginal;
		cardInfo.user = this.user;
		cardInfo.cardInfoUnIntegrity = this.cardInfoUnIntegrity;
		return cardInfo;
	}
	
	public boolean isCardInfoUnIntegrity() {
		return cardInfoUnIntegrity;
	}
	
	public void setCardInfoUnIntegrity(boolean cardInfoUnIntegrity) {
		this.cardInfoUnIntegrity = cardInfoUnIntegrity;
	}
	
	public String toString(){
		// The JSON is wrapped in newlines, and a card without urlOriginal prints as an empty
		// builder.
		return "\n" + this.toJsonObj().toString() + "\n";
	}
	
}

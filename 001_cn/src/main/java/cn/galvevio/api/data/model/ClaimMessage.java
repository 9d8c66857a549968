/*
 * Cacheable record of one claim event: time, operation and status, the applying user and page,
 * claim tags and reason, source and user-entered text, app id, and the old and new mid. Only JSON
 * output is supported, and both XML methods return null. toJsonObj always writes the numeric
 * fields and writes a string field only when it is non-null and not blank after trimming, so
 * readers must treat a missing string key as empty. The remaining methods are getters and setters
 * that store values as given, with no null or range checks.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import org.dom4j.Element;

public class ClaimMessage implements Cacheable {
	
	private static final long serialVersionUID = 7519444434133939129L;
	/**
	 * 时间
	 */
	private long time;
	/**
	 * 认领操作
	 */
	private String operation;
	/**
	 * 认领状态
	 */
	private int status;
	/**
	 * 申请认领用户的pgadmin
	 */
	private long pgadmin;
	/**
	 * 申请认领用户的uid
	 */
	private long uid;
	/**
	 * 账号的pageid
	 */
	private long pageid;
	/**
	 * 认领的账号类型
	 */
	private String pgtype;
	/**
	 * 原认领的标签
	 */
	private String claimmd;
	/**
	 * 推荐标签原因
	 */
	private String reason;
	/**
	 * 客服认领来源
	 */
	private String from;
	/**
	 * 用户填写认可信息
	 */
	private String wm;
	/**
	 * 反认领标签列表
	 */
	private String unclaimmd;
	/**
	 * 应用appid
	 */
	private long appid;
	/**
	 * 旧物料mid
	 * (8379869257091200,8289561327662500,3101840199256486916,3998536016205191979)
	 */
	private long mid;
	/**
	 * 新生成mid
	 */
	private long newmid;
	
	@Override
	public String toJson() {
		return toJsonObj().toString();
	}
	
	@Override
	public JsonBuilder toJsonObj() {
		// Numeric fields are written even when 0, so an unset value cannot be told apart from a
		// real zero in the output.
		JsonBuilder jsonBuilder = new JsonBuilder();
		jsonBuilder.append("time", this.time);
		// Trimming only decides whether the field is written; the untrimmed value is what goes
		// out, so " a " is emitted as " a " while "   " is dropped.
		if(this.operation != null && !this.operation.trim().isEmpty()){
			jsonBuilder.append("operation", this.operation);
		}
		jsonBuilder.append("status", this.status);
		jsonBuilder.append("pgadmin", this.pgadmin);
		jsonBuilder.append("uid", this.uid);
		jsonBuilder.append("pageid", this.pageid);
		if(this.pgtype != null && !this.pgtype.trim().isEmpty()){
			jsonBuilder.append("pgtype", this.pgtype);
		}
		if(this.claimmd != null && !this.claimmd.trim().isEmpty()){
			jsonBuilder.append("claimmd", this.claimmd);
		}
		if(this.reason != null && !this.reason.trim().isEmpty()){
			jsonBuilder.append("reason", this.reason);
		}
		if(this.from != null && !this.from.trim().isEmpty()){
			jsonBuilder.append("from", this.from);
		}
		if(this.wm != null && !this.wm.trim().isEmpty()){
			jsonBuilder.append("wm", this.wm);
		}
		if(this.unclaimmd != null && !this.unclaimmd.trim().isEmpty()){
			jsonBuilder.append("unclaimmd", this.unclaimmd);
		}
		// These three longs are always written, so a claim that has no new mid goes out with
		// newmid 0.
		jsonBuilder.append("appid", this.appid)
					.append("mid", this.mid)
					.append("newmid", this.newmid);
		// flip() is called before returning, as the other model classes do, so toJson gets the
		// finished builder.
		return jsonBuilder.flip();
	}
	
	@Override
	public String toXml() {
		return null;
	}

	@Override
	public Element toXmlObj(String child) {
		return null;
	}
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getPgadmin() {
		return pgadmin;
	}
	public void setPgadmin(long pgadmin) {
		this.pgadmin = pgadmin;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getPageid() {
		return pageid;
	}
	public void setPageid(long pageid) {
		this.pageid = pageid;
	}
	public String getPgtype() {
		return pgtype;
	}
	public void setPgtype(String pgtype) {
		this.pgtype = pgtype;
	}
	public String getClaimmd() {
		return claimmd;
	}
	public void setClaimmd(String claimmd) {
		this.claimmd = claimmd;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getWm() {
		return wm;
	}
	public void setWm(String wm) {
		this.wm = wm;
	}
	public String getUnclaimmd() {
		return unclaimmd;
	}
	public void setUnclaimmd(String unclaimmd) {
		this.unclaimmd = unclaimmd;
	}
	public long getAppid() {
		return appid;
	}
	public void setAppid(long appid) {
		this.appid = appid;
	}
	public long getMid() {
		return mid;
	}
	/**
	 * Stores the raw long without checks; the field comment above lists sample values, and this
	 * setter does not limit mid to them.
	 */
	public void setMid(long mid) {
		this.mid = mid;
	}
	public long getNewmid() {
		return newmid;
	}
	public void setNewmid(long newmid) {
		this.newmid = newmid;
	}
}

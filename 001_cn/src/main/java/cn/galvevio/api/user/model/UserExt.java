/*
 * Mutable bean for a user's extended profile, filled field by field through setters and read back
 * through getters; no field is validated or required. toString works by reflection through
 * NoNullFieldToStringStyle, so string fields that are still null are left out. uid,
 * locationLatestUpdatetime and completionlevel are primitives, so they are always printed and show
 * 0 when unset. The static serialVersionUID is not printed, because reflectionToString skips
 * static fields by default.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 用户的扩展资料（取自 other 字段），以 protobuf 缓存，见 UserExtPBUtil
 */
public class UserExt implements Serializable {

	private static final long serialVersionUID = -6338204180627419553L;

	private long uid;

	private String birthday;

	private String blogaddr;

	private String email;

	private String qq;

	private String msn;

	private String realname;

	private String blood_type;

	private String single;

	private String sexual_orientation;

	/** 最新一次更新地理位置的时间 */
	private long locationLatestUpdatetime;

	/** 资料完成度 */
	private int completionlevel;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBlogaddr() {
		return blogaddr;
	}

	public void setBlogaddr(String blogaddr) {
		this.blogaddr = blogaddr;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getBlood_type() {
		return blood_type;
	}

	public void setBlood_type(String blood_type) {
		this.blood_type = blood_type;
	}

	public String getSingle() {
		return single;
	}

	public void setSingle(String single) {
		this.single = single;
	}

	public String getSexual_orientation() {
		return sexual_orientation;
	}

	public void setSexual_orientation(String sexual_orientation) {
		this.sexual_orientation = sexual_orientation;
	}

	public long getLocationLatestUpdatetime() {
		return locationLatestUpdatetime;
	}

	public void setLocationLatestUpdatetime(long locationLatestUpdatetime) {
		this.locationLatestUpdatetime = locationLatestUpdatetime;
	}

	public int getCompletionlevel() {
		return completionlevel;
	}

	public void setCompletionlevel(int completionlevel) {
		this.completionlevel = completionlevel;
	}

	/**
	 * Example: a UserExt with uid 7 and only email set prints uid=7, email,
	 * locationLatestUpdatetime=0 and completionlevel=0, and omits the other eight string fields.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
	}
}

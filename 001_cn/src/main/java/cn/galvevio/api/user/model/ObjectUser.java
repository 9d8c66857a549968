/*
 * Mutable bean for one row of the object-user table, filled field by field through setters.
 * settings, other and extra hold parsed objects rather than raw column text, and ObjectUserField
 * gives the column names for the row. toString walks the fields by reflection with
 * NoNullFieldToStringStyle.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 认领对象（object user）表的一行，以 nid 为主键；nid 为 null 表示没有读到数据
 */
public class ObjectUser implements Serializable {

	private static final long serialVersionUID = 5460126823474549370L;

	/**
	 * Boxed, while setNid takes a primitive long, so once nid is set it can never go back to null
	 * through this class.
	 */
	private Long nid;
	private String nick;
	private String unick;
	private String domain;
	/**
	 * The primitive columns default to 0 until set, so a 0 here cannot be told apart from a column
	 * that was never read.
	 */
	private int level;
	private int type;
	private long iconver;
	/**
	 * 认领者uid
	 */
	private long owner_uid;
	private long category;
	private long privacy;
	private OUserExtSettings settings;
	/**
	 * Parsed form of the other column; stays null until setOther is called.
	 */
	private OUserOther other;
	private OUserExtra extra;
	private Timestamp create_time;
	private Timestamp update_time;

	/**
	 * 表的列，常量名即列名
	 */
	public enum ObjectUserField {
		nick, unick, domain, level, type, iconver, owner_uid, create_time, category, extra, nid, other, privacy, settings
	}

	public Long getNid() {
		return nid;
	}

	public void setNid(long nid) {
		this.nid = nid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUnick() {
		return unick;
	}

	public void setUnick(String unick) {
		this.unick = unick;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getIconver() {
		return iconver;
	}

	public void setIconver(long iconver) {
		this.iconver = iconver;
	}

	public long getOwner_uid() {
		return owner_uid;
	}

	public void setOwner_uid(long owner_uid) {
		this.owner_uid = owner_uid;
	}

	public long getCategory() {
		return category;
	}

	public void setCategory(long category) {
		this.category = category;
	}

	public long getPrivacy() {
		return privacy;
	}

	public void setPrivacy(long privacy) {
		this.privacy = privacy;
	}

	public OUserExtSettings getSettings() {
		return settings;
	}

	public void setSettings(OUserExtSettings settings) {
		this.settings = settings;
	}

	public OUserOther getOther() {
		return other;
	}

	public void setOther(OUserOther other) {
		this.other = other;
	}

	public OUserExtra getExtra() {
		return extra;
	}

	public void setExtra(OUserExtra extra) {
		this.extra = extra;
	}

	public Timestamp getCreate_time() {
		return create_time;
	}

	public void setCreate_at(Timestamp create_time) {
		this.create_time = create_time;
	}

	public Timestamp getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Timestamp update_time) {
		this.update_time = update_time;
	}

	@Override
	public String toString() {
		// Reflection walks every field of this row, including settings, other and extra; those
		// objects are printed through their own toString methods.
		return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
	}
}

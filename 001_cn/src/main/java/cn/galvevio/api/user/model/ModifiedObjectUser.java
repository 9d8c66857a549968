/*
 * Collects the attributes of one object user, identified by a fixed nid and carrying a fixed
 * LogRecord. The two static arrays name the fields checked for change on update and the extra
 * fields copied on insert. getObjectValue reads such a field from an ObjectUser, getValue reads
 * the same field from this object, and setValue copies it across. The three switches must cover
 * the same fields: a field added to an array but not to the switches yields null from both readers
 * and is never copied. Fields never copied stay null.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.user.model.ObjectUser.ObjectUserField;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import com.weibo.api.util.statlog.LogRecord;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ModifiedObjectUser implements Serializable {
	private static final long serialVersionUID = -5833158230048542418L;

	private final long nid;
	/**
	 * Boxed types let null mean the field was never filled by setValue or a setter.
	 */
	private Integer level;
	private Integer type;
	
	private String nick;
	private String unick;
	private String domain;
	
	private Long iconver;
	private Long owner_uid;
	
	/**
	 * The category fields and the nested settings objects below are outside the field arrays and
	 * switches, so only their setters change them.
	 */
	private Integer category1;
	private Integer category2;
	private Integer category3;
	private Integer category4;
	private Integer category5;
	private Long category;
	
	private Timestamp create_time;

	private boolean isAdmin;
	
	private final LogRecord record;

	private UserPrivacySettings privacy = new UserPrivacySettings();
	private OUserExtSettings settings = new OUserExtSettings();
	private OUserOther other = new OUserOther();
	private OUserExtra extra = new OUserExtra();

	//LIB，检查哪些字段变化需要同步（要与ObjectUserField保持一致）
	public final static ObjectUserField[] baseOUserField = new ObjectUserField[] {
		ObjectUserField.nick,
		ObjectUserField.unick,
		ObjectUserField.domain,
		
		ObjectUserField.level,
		ObjectUserField.type,
		
		ObjectUserField.iconver,
		ObjectUserField.owner_uid
	};

	//LIB，用户新增需要同步的数据
	public final static ObjectUserField[] insertOUserField = new ObjectUserField[] {
		ObjectUserField.create_time
	};

	/**
	 * nid and record are final, so each instance stays tied to one user and one log record.
	 */
	public ModifiedObjectUser(long nid,final LogRecord record) {
		this.nid  = nid;
		this.record = record;
	}

	/**
	 * Returns null for a null user or for any ObjectUserField constant not handled here. A null uf
	 * throws NullPointerException when the switch runs.
	 */
	public static Object getObjectValue(ObjectUser user, ObjectUserField uf) {
		if (user == null)
			return null;

		switch(uf) {
		case nick:
			return user.getNick();
		case unick:
			return user.getUnick();
		case domain:
			return user.getDomain();
		case level:
			return user.getLevel();
		case type:
			return user.getType();
		case iconver:
			return user.getIconver();
		case owner_uid:
			return user.getOwner_uid();
		case create_time:
			return user.getCreate_time();
		}
		
		return null;
	}
	
	/**
	 * Mirrors getObjectValue case for case but reads this object's own fields; a field not yet
	 * copied returns null.
	 */
	public Object getValue(ObjectUserField uf) {
		switch(uf) {
		case nick:
			return nick;
		case unick:
			return unick;
		case domain:
			return domain;
		case level:
			return level;
		case type:
			return type;
		case iconver:
			return iconver;
		case owner_uid:
			return owner_uid;
		case create_time:
			return create_time;	
		}
		
		return null;
	}

	public void setValue(ObjectUser user,ObjectUserField uf) {
		if (user == null)
			return;
		
		// Skipping null source values means a value already held here is never overwritten with
		// null. For example, a null nick on user leaves an earlier nick in place.
		if (getObjectValue(user,uf) == null)
			return;

		switch(uf) {
		case nick:
			nick = user.getNick();
			break;
		case unick:
			unick = user.getUnick();
			break;
		case domain:
			domain = user.getDomain();
			break;
			
		case level:
			level = user.getLevel();
			break;
		case type:
			type = user.getType();
			break;
		case iconver:
			iconver = user.getIconver();
			break;
		case owner_uid:
			owner_uid = user.getOwner_uid();
			break;
					
		case create_time:
			create_time = user.getCreate_time();
			break;
		}
		return;
	}

	/**
	 * Builds the text by reflection over this instance's fields, formatted by the style that
	 * NoNullFieldToStringStyle supplies.
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				NoNullFieldToStringStyle.getInstance());
	}


	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public Long getIconver() {
		return iconver;
	}

	public void setIconver(Long iconver) {
		this.iconver = iconver;
	}

	public Long getOwner_uid() {
		return owner_uid;
	}

	public void setOwner_uid(Long owner_uid) {
		this.owner_uid = owner_uid;
	}

	public UserPrivacySettings getPrivacy() {
		return privacy;
	}

	public void setPrivacy(UserPrivacySettings privacy) {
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


	public long getNid() {
		return nid;
	}

	public Timestamp getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Timestamp create_time) {
		this.create_time = create_time;
	}


	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}


	public Integer getCategory1() {
		return category1;
	}

	public void setCategory1(Integer category1) {
		this.category1 = category1;
	}

	public Integer getCategory2() {
		return category2;
	}

	public void setCategory2(Integer category2) {
		this.category2 = category2;
	}

	public Integer getCategory3() {
		return category3;
	}

	public void setCategory3(Integer category3) {
		this.category3 = category3;
	}

	public Integer getCategory4() {
		return category4;
	}

	public void setCategory4(Integer category4) {
		this.category4 = category4;
	}

	public Integer getCategory5() {
		return category5;
	}

	public void setCategory5(Integer category5) {
		this.category5 = category5;
	}


	public Long getCategory() {
		return category;
	}

	public void setCategory(Long category) {
		this.category = category;
	}

	public LogRecord getRecord() {
		return record;
	}
	
}

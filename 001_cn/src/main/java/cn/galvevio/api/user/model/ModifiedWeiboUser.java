/*
 * Collects the attributes of one regular user, identified by a fixed uid and carrying a fixed
 * LogRecord. baseUserField lists the fields checked for change, and insertUserField lists the
 * registration fields copied when a user is added. getWeiboValue reads one of those fields from a
 * WeiboUser, getValue reads it from this object, and setValue copies it across when the source
 * value is non-null. The three switches must cover the same fields, or an unlisted field reads as
 * null and is never copied. Gender is the one field whose form changes on the way: it is converted
 * to the Gender enum on copy and read back as its code.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.SinaUser.Gender;
import cn.galvevio.api.user.model.WeiboUser.UserField;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import com.weibo.api.util.statlog.LogRecord;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ModifiedWeiboUser implements Serializable {
	private static final long serialVersionUID = 5712108476797575297L;

	private final long uid;
	private Integer level;
	private Integer type;
	/**
	 * Stored as the Gender enum; setValue converts the source value with Gender.toGender, and
	 * getValue hands back its code.
	 */
	private Gender gender;
	
	private String nick;
	private String unick;
	private String domain;
	private String weihao;
	
	private Long iconver;
	/**
	 * country, province, city and region are outside the field arrays and switches, so only their
	 * setters fill them.
	 */
	private Integer country;
	private Integer province;
	private Integer city;
	private Long region;
	
	private Long reg_ip;
	private String reg_email;
	private Timestamp reg_time;
	private Long reg_source; // 注册来源

	private boolean isAdmin;
	
	private final LogRecord record;

	private UserPrivacySettings privacy = new UserPrivacySettings();
	private UserExtSettings settings = new UserExtSettings();
	private UserOther other = new UserOther();
	private UserExtra extra = new UserExtra();

	/**
	 * Starts false and changes only through setValid4appkey.
	 */
	private boolean valid4appkey = false;
	
	//LIB，检查哪些字段变化需要同步（要与UserField保持一致）
	public final static UserField[] baseUserField = new UserField[] {
		UserField.nick,
		UserField.unick,
		UserField.domain,
		UserField.weihao,
		
		UserField.level,
		UserField.type,
		UserField.gender,
		
		UserField.iconver
	};

	//LIB，用户新增需要同步的数据
	public final static UserField[] insertUserField = new UserField[] {
		UserField.reg_email,
		UserField.reg_ip,
		UserField.reg_source,
		UserField.reg_time};

	/**
	 * uid and record are final, so each instance stays tied to one user and one log record.
	 */
	public ModifiedWeiboUser(long uid,final LogRecord record) {
		this.uid  = uid;
		this.record = record;
	}

	/**
	 * Returns null for a null user or for any UserField constant not handled here; gender is
	 * returned unconverted, as the source user holds it. A null uf throws NullPointerException at
	 * the switch.
	 */
	public static Object getWeiboValue(WeiboUser user, UserField uf) {
		if (user == null)
			return null;

		switch(uf) {
		case nick:
			return user.getNick();
		case unick:
			return user.getUnick();
		case domain:
			return user.getDomain();
		case weihao:
			return user.getWeihao();
		case level:
			return user.getLevel();
		case type:
			return user.getType();
		case gender:
			return user.getGender();
		case iconver:
			return user.getIconver();
		case reg_email:
			return user.getReg_email();
		case reg_source:
			return user.getReg_source();
		case reg_ip:
			return user.getReg_ip();
		case reg_time:
			return user.getReg_time();
		}
		
		return null;
	}
	
	/**
	 * For gender this returns the code rather than the Gender enum that getGender returns, and
	 * null while gender is unset.
	 */
	public Object getValue(UserField uf) {
		switch(uf) {
		case nick:
			return nick;
		case unick:
			return unick;
		case domain:
			return domain;
		case weihao:
			return weihao;			
		case level:
			return level;
		case type:
			return type;
		case gender:
			return gender == null ? null : gender.getCode();
		case iconver:
			return iconver;
		case reg_email:
			return reg_email;
		case reg_source:
			return reg_source;
		case reg_ip:
			return reg_ip;
		case reg_time:
			return reg_time;
		}
		
		return null;
	}

	public void setValue(WeiboUser user,UserField uf) {
		if (user == null)
			return;
		
		// Skipping null source values keeps any value already set here; a null reg_email on user
		// leaves an earlier reg_email in place.
		if (getWeiboValue(user,uf) == null)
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
		case weihao:
			weihao = user.getWeihao();
			break;
			
		case level:
			level = user.getLevel();
			break;
		case type:
			type = user.getType();
			break;
		case gender:
			// Reached only when the source gender is non-null, because the getWeiboValue check
			// above returned first otherwise.
			gender = Gender.toGender(user.getGender());
			break;
		case iconver:
			iconver = user.getIconver();
			break;
		case reg_email:
			reg_email = user.getReg_email();			
			break;
		case reg_source:
			reg_source = user.getReg_source();
			break;	
		case reg_ip:
			reg_ip = user.getReg_ip();			
			break;
		case reg_time:
			reg_time = user.getReg_time();	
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

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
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

	public String getWeihao() {
		return weihao;
	}

	public void setWeihao(String weihao) {
		this.weihao = weihao;
	}

	public Long getIconver() {
		return iconver;
	}

	public void setIconver(Long iconver) {
		this.iconver = iconver;
	}

	public Integer getCountry() {
		return country;
	}

	public void setCountry(Integer country) {
		this.country = country;
	}

	public Integer getProvince() {
		return province;
	}

	public void setProvince(Integer province) {
		this.province = province;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public UserPrivacySettings getPrivacy() {
		return privacy;
	}

	public void setPrivacy(UserPrivacySettings privacy) {
		this.privacy = privacy;
	}

	public UserExtSettings getSettings() {
		return settings;
	}

	public void setSettings(UserExtSettings settings) {
		this.settings = settings;
	}

	public UserOther getOther() {
		return other;
	}

	public void setOther(UserOther other) {
		this.other = other;
	}

	public UserExtra getExtra() {
		return extra;
	}

	public void setExtra(UserExtra extra) {
		this.extra = extra;
	}

	public Long getRegion() {
		return region;
	}

	/**
	 * Takes a primitive long, so this setter cannot reset region to null; the field is null only
	 * until the first call.
	 */
	public void setRegion(long region) {
		this.region = region;
	}

	public long getUid() {
		return uid;
	}

	public Long getReg_ip() {
		return reg_ip;
	}

	public void setReg_ip(Long reg_ip) {
		this.reg_ip = reg_ip;
	}

	public String getReg_email() {
		return reg_email;
	}

	public void setReg_email(String reg_email) {
		this.reg_email = reg_email;
	}

	public Timestamp getReg_time() {
		return reg_time;
	}

	public void setReg_time(Timestamp reg_time) {
		this.reg_time = reg_time;
	}

	public Long getReg_source() {
		return reg_source;
	}

	public void setReg_source(Long reg_source) {
		this.reg_source = reg_source;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public LogRecord getRecord() {
		return record;
	}

	public boolean isValid4appkey() {
		return valid4appkey;
	}

	public void setValid4appkey(boolean valid4appkey) {
		this.valid4appkey = valid4appkey;
	}
	
}

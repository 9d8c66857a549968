/*
 * Serializable user record holding identity, registration and profile fields, with a nested
 * UserField enum that pairs each field name with a java.sql.Types code. Callers fill it through
 * setters. equals and hashCode both cover all nineteen fields, so two records match only when
 * every field agrees, including the nested settings, other and extra objects. level and type
 * default to -1 and the other numeric fields to 0. reg_time is stamped at construction and
 * update_time at epoch millisecond 0.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * @Desc 微博用户
 */
public class WeiboUser implements Serializable{
    /**
     * Pinned so that bytes serialized earlier still deserialize after a recompile; changing it
     * makes those stored bytes unreadable.
     */
    private static final long serialVersionUID = -2114490169856373990L;
    /**
     * Boxed Long, so it may be null; equals and hashCode treat a null uid as a valid value.
     */
    private Long uid;
    /**
     * Defaults to -1 rather than 0, like type below, so a record that was never set differs from
     * one explicitly set to 0.
     */
    private int level = -1;
    private int type = -1;
    private int gender = 0;
    private String nick;
    private String unick;
    private String domain;
    private String weihao;
    private long iconver = 0;
    private long region = 0;
    private long privacy = 0;
    private UserExtSettings settings;
    private long reg_ip = 0;
    private String reg_email;
    /**
     * Each new instance takes the current time, so two freshly built records created in different
     * milliseconds are not equal until reg_time is set to the same value.
     */
    private Timestamp reg_time = new Timestamp(System.currentTimeMillis());
    private long reg_source = 0;
    private UserOther other;
    private UserExtra extra;
    /**
     * Starts at epoch millisecond 0 instead of the construction time used for reg_time.
     */
    private Timestamp update_time = new Timestamp(0);
    /**
     * Constant names and declaration order mirror the fields above. Strings and the nested objects
     * settings, other and extra all map to VARBINARY, the two timestamps to TIMESTAMP, and the
     * numbers to BIGINT or INTEGER.
     */
    public enum UserField{
    	uid(java.sql.Types.BIGINT),
    	level(java.sql.Types.INTEGER),
    	type(java.sql.Types.INTEGER),
    	gender(java.sql.Types.INTEGER),
    	nick(java.sql.Types.VARBINARY),
    	unick(java.sql.Types.VARBINARY),
    	domain(java.sql.Types.VARBINARY),
    	weihao(java.sql.Types.VARBINARY),
    	iconver(java.sql.Types.BIGINT),
    	region(java.sql.Types.BIGINT),
    	privacy(java.sql.Types.BIGINT),
    	settings(java.sql.Types.VARBINARY),
    	reg_ip(java.sql.Types.BIGINT),
    	reg_email(java.sql.Types.VARBINARY),
    	reg_time(java.sql.Types.TIMESTAMP),
    	reg_source(java.sql.Types.BIGINT),
    	other(java.sql.Types.VARBINARY),
    	extra(java.sql.Types.VARBINARY),
    	update_time(java.sql.Types.TIMESTAMP);
    	/**
    	 * Has package-private access and no getter, so only code in this package can read it.
    	 */
    	int sqlType;
    	UserField(int sqlType){
    		this.sqlType  = sqlType;
    	}
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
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

    public long getIconver() {
        return iconver;
    }

    public void setIconver(long iconver) {
        this.iconver = iconver;
    }

    public long getRegion() {
        return region;
    }

    public void setRegion(long region) {
        this.region = region;
    }

    public long getPrivacy() {
        return privacy;
    }

    public void setPrivacy(long privacy) {
        this.privacy = privacy;
    }

    public UserExtSettings getSettings() {
        return settings;
    }

    public void setSettings(UserExtSettings settings) {
        this.settings = settings;
    }

    public long getReg_ip() {
        return reg_ip;
    }

    public void setReg_ip(long reg_ip) {
        this.reg_ip = reg_ip;
    }

    public String getReg_email() {
        return reg_email;
    }

    public void setReg_email(String reg_email) {
        this.reg_email = reg_email;
    }

    /**
     * Returns the stored Timestamp itself, so mutating it with setTime changes this record's
     * equality and hash.
     */
    public Timestamp getReg_time() {
        return reg_time;
    }

    /**
     * Accepts null; equals, hashCode and toString all handle a null reg_time.
     */
    public void setReg_time(Timestamp reg_time) {
        this.reg_time = reg_time;
    }

    public long getReg_source() {
        return reg_source;
    }

    public void setReg_source(long reg_source) {
        this.reg_source = reg_source;
    }

    public UserOther getOther() {
        return this.other;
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

    public Timestamp getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Timestamp update_time) {
        this.update_time = update_time;
    }
	
	/**
	 * Starts at 1 and, for each field, multiplies by 31 and adds the field's hash, with null
	 * references contributing 0. Each long is folded to an int by XOR-ing its high 32 bits into
	 * its low ones: iconver = 0x1_0000_0001 gives 1 ^ 1 in the low word and casts to 0. Any field
	 * added to equals must be added here too.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((domain == null) ? 0 : domain.hashCode());
        result = prime * result + ((extra == null) ? 0 : extra.hashCode());
        result = prime * result + gender;
        result = prime * result + (int) (iconver ^ (iconver >>> 32));
        result = prime * result + level;
        result = prime * result + ((nick == null) ? 0 : nick.hashCode());
        result = prime * result + ((other == null) ? 0 : other.hashCode());
        result = prime * result + (int) (privacy ^ (privacy >>> 32));
        result = prime * result
                + ((reg_email == null) ? 0 : reg_email.hashCode());
        result = prime * result + (int) (reg_ip ^ (reg_ip >>> 32));
        result = prime * result + (int) (reg_source ^ (reg_source >>> 32));
        result = prime * result + ((reg_time == null) ? 0 : reg_time.hashCode());
        result = prime * result + (int) (region ^ (region >>> 32));
        result = prime * result
                + ((settings == null) ? 0 : settings.hashCode());
        result = prime * result + type;
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        result = prime * result + ((unick == null) ? 0 : unick.hashCode());
        result = prime * result + ((weihao == null) ? 0 : weihao.hashCode());
        result = prime * result
                + ((update_time == null) ? 0 : update_time.hashCode());
        return result;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a WeiboUser.
     * Fields are then compared in the same order as hashCode, and the method returns false at the
     * first difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // This local is named other and shadows the field other for the rest of the method.
        WeiboUser other = (WeiboUser) obj;
        if (domain == null) {
            if (other.domain != null)
                return false;
        } else if (!domain.equals(other.domain))
            return false;
        if (extra == null) {
            if (other.extra != null)
                return false;
        } else if (!extra.equals(other.extra))
            return false;
        // Primitive fields are compared with !=, and reference fields with a null check followed
        // by equals.
        if (gender != other.gender)
            return false;
        if (iconver != other.iconver)
            return false;
        if (level != other.level)
            return false;
        if (nick == null) {
            if (other.nick != null)
                return false;
        } else if (!nick.equals(other.nick))
            return false;
        // Because of the shadowing, this.other is this record's field and other.other is the
        // argument's field.
        if (this.other == null) {
            if (other.other != null)
                return false;
        } else if (!this.other.equals(other.other))
            return false;
        if (privacy != other.privacy)
            return false;
        if (reg_email == null) {
            if (other.reg_email != null)
                return false;
        } else if (!reg_email.equals(other.reg_email))
            return false;
        if (reg_ip != other.reg_ip)
            return false;
        if (reg_source != other.reg_source)
            return false;
        if (reg_time == null) {
            if (other.reg_time != null)
                return false;
        } else if (!reg_time.equals(other.reg_time))
            return false;
        if (region != other.region)
            return false;
        if (settings == null) {
            if (other.settings != null)
                return false;
        } else if (!settings.equals(other.settings))
            return false;
        if (type != other.type)
            return false;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        if (unick == null) {
            if (other.unick != null)
                return false;
        } else if (!unick.equals(other.unick))
            return false;
        if (weihao == null) {
            if (other.weihao != null)
                return false;
        } else if (!weihao.equals(other.weihao))
            return false;
        if (update_time == null) {
            if (other.update_time != null)
                return false;
        } else if (!update_time.equals(other.update_time))
            return false;
        return true;
    }

    /**
     * Prints every field in declaration order, with nested objects rendered through their own
     * toString and null references as "null".
     */
    @Override
    public String toString() {
        return "WeiboUser [uid=" + uid + ", level=" + level + ", type=" + type
                + ", gender=" + gender + ", nick=" + nick + ", unick=" + unick
                + ", domain=" + domain + ", weihao=" + weihao + ", iconver="
                + iconver + ", region=" + region + ", privacy=" + privacy
                + ", settings=" + settings + ", reg_ip=" + reg_ip
                + ", reg_email=" + reg_email + ", reg_time="
                + reg_time + ", reg_source=" + reg_source
                + ", other=" + other
                + ", extra=" + extra + ", update_time=" + update_time + "]";
    }
}

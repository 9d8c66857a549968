/*
 * Holds a user's extra profile data and converts it to and from JSON through the nested
 * UserOtherField enum. Each constant binds one JSON key (its name) to a getter/setter pair, a
 * default string used when a value is null, and a flag for HTML escaping. The String constructor
 * parses JSON and fills every field through setHtmlField. toJson and toHtmlEscapeJson write every
 * field in enum order and put defaults in place of nulls. getModified and setNewValue move only
 * the non-null fields, as a map keyed by constant, and getUserOther builds an instance with every
 * field set from its default.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.util.CharEscapeUtil;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

public class UserOther implements Serializable {
	private static final long serialVersionUID = -4233576287668450714L;
	/**
	 * Raw text passed to the String constructor, kept before any escaping; null for instances made
	 * by the no-argument constructor or by getUserOther.
	 */
	private String originalString;
	// 用户简介
	private String desc;

	private String msn;

	private String qq;

	/**
	 * 联系邮箱
	 */
	private String email;

	/**
	 * 邮箱激活状态
	 */
	private String emailconfirm;

	/**
	 * 皮肤
	 */
	private String skin;

	private String realname;

	private String birthday;

	private String blogaddr;

	/**
	 * 语言，默认为1
	 */
	private Integer lang;

	private String clear_map_time;

	private String mobile;

	private Long mobile_updatetime;

	private String blood_type;

	private String single;

	private String sexual_orientation;

	/**  最新一次更新地理位置的时间 */
	private Long locationLatestUpdatetime;
	
	private Long top_mid;

	private Long top_mid_updatetime;
	
	private Integer completionlevel;

	private Long noInterestPraise;
	
	private Integer urank;

	/**
	 * A null map leaves the object unchanged, and fields whose keys are absent keep their values.
	 * Each entry goes through setField, so a null value becomes that constant's default; the
	 * method returns this so calls can be chained.
	 */
	public UserOther setNewValue(Map<UserOtherField, String> modified) {
		if (modified == null) {
			return this;
		}
		for (UserOtherField uef : modified.keySet()) {
			uef.setField(this, modified.get(uef));
		}
		return this;
	}

	@Override
	public String toString() {

		return ToStringBuilder.reflectionToString(this,
				NoNullFieldToStringStyle.getInstance());
	}

	public Integer getCompletionlevel() {
		return completionlevel;
	}

	public void setCompletionlevel(Integer completionlevel) {
		this.completionlevel = completionlevel;
	}

	public Long getTop_mid() {
		return top_mid;
	}

	public void setTop_mid(Long top_mid) {
		this.top_mid = top_mid;
	}

	public Long getTop_mid_updatetime() {
		return top_mid_updatetime;
	}

	public void setTop_mid_updatetime(Long top_mid_updatetime) {
		this.top_mid_updatetime = top_mid_updatetime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailconfirm() {
		return emailconfirm;
	}

	public void setEmailconfirm(String emailconfirm) {
		this.emailconfirm = emailconfirm;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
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

	public Integer getLang() {
		return lang;
	}

	/**
	 * Takes a primitive int, so every path through UserOtherField.lang stores a parsed number,
	 * falling back to 1.
	 */
	public void setLang(int lang) {
		this.lang = lang;
	}

	public String getClear_map_time() {
		return clear_map_time;
	}

	public void setClear_map_time(String clear_map_time) {
		this.clear_map_time = clear_map_time;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	
	public String getOriginalString() {
		return originalString;
	}
	
	public Long getLocationLatestUpdatetime() {
		return locationLatestUpdatetime;
	}

	public void setLocationLatestUpdatetime(long value) {
		this.locationLatestUpdatetime = value;
	}

	/**
	 * Each constant's name is the JSON key. The constructor arguments give the escape flag and the
	 * default string, and values() order fixes the key order in the JSON output.
	 */
	public enum UserOtherField {
		desc(true, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getDesc();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setDesc(value);
			}
		},
		msn(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getMsn();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setMsn(value);
			}
		},
		qq(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getQq();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setQq(value);
			}
		},
		email(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getEmail();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setEmail(value);
			}
		},
		emailconfirm(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getEmailconfirm();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setEmailconfirm(value);
			}
		},

		skin(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getSkin();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setSkin(value);
			}
		},

		realname(true, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getRealname();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setRealname(value);
			}
		},

		birthday(false, "0000-00-00") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getBirthday();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// setField replaces only null, so this extra check also turns empty or
				// whitespace-only text into the default date.
				other.setBirthday(StringUtils.isBlank(value) ? "0000-00-00": value);
			}
		},

		blogaddr(true, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getBlogaddr();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setBlogaddr(value);
			}
		},

		lang(false, 1) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getLang();
			}

			@Override
			protected void setValue(UserOther other, String value) {				
				// Text that does not parse, such as "abc", becomes 1, the same as the default.
				other.setLang(NumberUtils.toInt(value, 1));
			}
		},

		clear_map_time(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getClear_map_time();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setClear_map_time(value);
			}
		},
		/**
		 * The key is spelled moblie as it stands, so JSON read and written by this class uses
		 * moblie for the mobile field.
		 */
		moblie(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getMobile();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setMobile(value);
			}
		},
		mobile_updatetime(false, 0)  {
			@Override
			protected Object getValue(UserOther other) {
				return other.getMobile_updatetime();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// Unparsable text becomes 0 through NumberUtils' default, which matches the "0"
				// default string.
				other.setMobile_updatetime(NumberUtils.toLong(value));
			}
		},
		single(false, "0")  {
			@Override
			protected Object getValue(UserOther other) {
				return other.getSingle();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setSingle(value);
			}
		},
		blood_type(false, "") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getBlood_type();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setBlood_type(value);
			}
		},
		sexual_orientation(false, "0") {
			@Override
			protected Object getValue(UserOther other) {
				return other.getSexual_orientation();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setSexual_orientation(value);
			}
		},
		locationLatestUpdatetime(false, -1) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getLocationLatestUpdatetime();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// An explicit -1 fallback makes unparsable text and a missing value both end up as
				// -1.
				other.setLocationLatestUpdatetime(NumberUtils.toLong(value, -1));
			}
		},
		top_mid(false, -1) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getTop_mid();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// No explicit fallback here: null becomes the default "-1" and parses to -1, but
				// unparsable text such as "x" becomes 0.
				other.setTop_mid(NumberUtils.toLong(value));
			}
		},
		
		top_mid_updatetime(false, 0) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getTop_mid_updatetime();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				other.setTop_mid_updatetime(NumberUtils.toLong(value));
			}
		},
		completionlevel(false, -1) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getCompletionlevel();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// Unparsable text gives -1, the same as the default.
				other.setCompletionlevel(NumberUtils.toInt(value, -1));
			}
		},


		urank(false, 0) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getUrank();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// Unparsable text gives 0, the same as the default.
				other.setUrank(NumberUtils.toInt(value, 0));
			}
		},
		 
		noInterestPraise(false, -1) {
			@Override
			protected Object getValue(UserOther other) {
				return other.getNoInterestPraise();
			}

			@Override
			protected void setValue(UserOther other, String value) {
				// Unparsable text gives -1, the same as the default.
				other.setNoInterestPraise(NumberUtils.toLong(value,-1));
			}
		};

		/**
		 * True only for desc, realname and blogaddr; these are escaped on output and unescaped on
		 * input.
		 */
		private boolean isNeedHtmlEscape;
		/**
		 * Kept as a string so that one setter path parses it; for example, lang's default 1 is
		 * stored as "1".
		 */
		private String defValue;

		UserOtherField(boolean isNeedHtmlEscape, Object defValue) {
			this.isNeedHtmlEscape = isNeedHtmlEscape;
			this.defValue = defValue.toString();
		}

		protected abstract Object getValue(UserOther other);

		protected abstract void setValue(UserOther other, String value);

		/**
		 * Returns null when other is null; a null field yields the default, so a lang never set
		 * reads as "1".
		 */
		public String value(UserOther other) {
			if (other == null) {
				return null;
			}
			Object value = getValue(other);
			return value == null ? this.defValue : value.toString();
		}

		/**
		 * Null becomes the default before the constant's setter runs, so numeric setters parse the
		 * default text.
		 */
		public void setField(UserOther other, String value) {
			value = value == null ? this.defValue : value;
			setValue(other, value);
		}

		/**
		 * Used only by toHtmlEscapeJson; escaping works on the defaulted string from value(), not
		 * on the raw field.
		 */
		private String htmlEscapeValue(UserOther other) {
			if (isNeedHtmlEscape) {
				return Util.htmlEscapeOnce(value(other));
			} else {
				return value(other);
			}
		}

		/**
		 * Reverse of htmlEscapeValue and used only by the String constructor; the default is also
		 * unescaped when the flag is set.
		 */
		private void setHtmlField(UserOther other, String value) {
			value = value == null ? this.defValue : value;
			if (isNeedHtmlEscape) {
				value = Util.htmlUnEscapeOnce(value);
			}
			setValue(other, value);
		}
	}

	/**
	 * Every constant produces a key, nulls included, with the default put in its place; 256 is
	 * only the builder's starting size.
	 */
	public String toJson() {
		JsonBuilder jb = new JsonBuilder(256);
		for (UserOtherField uof : UserOtherField.values()) {
			jb.append(uof.name(), uof.value(this));
		}
		return jb.flip().toString();
	}

	/**
	 * Same shape as toJson, but the three flagged fields are escaped once.
	 */
	public String toHtmlEscapeJson() {
		JsonBuilder jb = new JsonBuilder(256);
		for (UserOtherField uof : UserOtherField.values()) {
			jb.append(uof.name(), uof.htmlEscapeValue(this));
		}
		return jb.flip().toString();
	}

	public UserOther(String other) throws Exception {
		originalString = other;
		// The input goes through CharEscapeUtil.forJSON before JsonWrapper parses it; parse
		// failures surface as the declared Exception.
		JsonWrapper jw = new JsonWrapper(CharEscapeUtil.forJSON(other, false));
		for (UserOtherField uef : UserOtherField.values()) {
			// A null from jw.get is replaced by the constant's default, so after construction
			// every field holds a value.
			uef.setHtmlField(this, jw.get(uef.name()));
		}
	}

	public Long getMobile_updatetime() {
		return mobile_updatetime;
	}

	public void setMobile_updatetime(Long mobile_updatetime) {
		this.mobile_updatetime = mobile_updatetime;
	}

	/**
	 * Leaves all fields null, so getModified on such an instance returns an empty map until
	 * setters are called.
	 */
	UserOther() {

	}

	public static UserOther getUserOther() {
		UserOther ue = new UserOther();
		for (UserOtherField uef : UserOtherField.values()) {
			// Runs each default through the normal setter, so lang becomes 1, birthday becomes
			// "0000-00-00" and top_mid parses "-1" to -1.
			uef.setField(ue, uef.defValue);
		}

		return ue;
	}

	/**
	 * Pairs with setNewValue: only fields that are set are included, as strings. For example, with
	 * only desc set to "hi" the result is {desc="hi"}.
	 */
	public HashMap<UserOtherField, String> getModified() {
		HashMap<UserOtherField, String> modified = new HashMap<UserOtherField, String>();
		for (UserOtherField uef : UserOtherField.values()) {
			// Tests the raw getter, not value(), because value() never returns null for a non-null
			// object.
			if (uef.getValue(this) != null) {
				modified.put(uef, uef.value(this));
			}
		}

		return modified;
	}

	public Integer getUrank() {
		return urank;
	}

	public void setUrank(Integer urank) {
		this.urank = urank;
	}

	public Long getNoInterestPraise() {
		return noInterestPraise;
	}

	/**
	 * Primitive parameter, so this field is boxed from a parsed long and is never set to null
	 * through this setter.
	 */
	public void setNoInterestPraise(long noInterestPraise) {
		this.noInterestPraise = noInterestPraise;
	}
	
}

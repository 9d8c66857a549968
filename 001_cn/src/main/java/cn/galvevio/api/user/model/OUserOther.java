package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.util.CharEscapeUtil;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 认领对象（object user）的 other 字段：个性化地址、简介、博客地址、语言，以及最多10个管理者的uid
 * （manager0_uid 到 manager9_uid，0 表示空位）。
 */
public class OUserOther implements Serializable {

	private static final long serialVersionUID = -1201364780625094813L;

	/**
	 * 管理者的空位数
	 */
	private static final int MANAGER_SLOTS = 10;

	/**
	 * Raw text passed to the parsing constructor, and null for objects built any other way.
	 * Setters and toHtmlEscapeJson never update it.
	 */
	private String originalString;

	/**
	 * 个性化地址
	 */
	private String name;

	/**
	 * 简介
	 */
	private String desc;

	private String blogaddr;

	/**
	 * 语言，默认为1
	 */
	private Integer lang;

	/**
	 * 下标 i 为 manager{i}_uid
	 */
	private Long[] managers = new Long[MANAGER_SLOTS];

	/**
	 * Stored JSON keys are the constant names. The first argument marks fields kept HTML-escaped
	 * in stored form; the second is the default used when a value is null.
	 */
	public static enum OUserOtherField {
		/**
		 * Constant names are the stored JSON keys, and declaration order is the key order in
		 * toHtmlEscapeJson. Renaming a constant makes existing data lose that field on read.
		 */
		name(false, "") {
			@Override
			protected Object getValue(OUserOther other) {
				return other.getName();
			}

			@Override
			protected void setValue(OUserOther other, String value) {
				other.setName(value);
			}
		},

		desc(true, "") {
			@Override
			protected Object getValue(OUserOther other) {
				return other.getDesc();
			}

			@Override
			protected void setValue(OUserOther other, String value) {
				other.setDesc(value);
			}
		},

		blogaddr(true, "") {
			@Override
			protected Object getValue(OUserOther other) {
				return other.getBlogaddr();
			}

			@Override
			protected void setValue(OUserOther other, String value) {
				other.setBlogaddr(value);
			}
		},

		/**
		 * Unparseable lang text falls back to 1.
		 */
		lang(false, 1) {
			@Override
			protected Object getValue(OUserOther other) {
				return other.getLang();
			}

			@Override
			protected void setValue(OUserOther other, String value) {
				other.setLang(NumberUtils.toInt(value, 1));
			}
		},

		manager0_uid(0),
		manager1_uid(1),
		manager2_uid(2),
		manager3_uid(3),
		manager4_uid(4),
		manager5_uid(5),
		manager6_uid(6),
		manager7_uid(7),
		manager8_uid(8),
		manager9_uid(9);

		private OUserOtherField(boolean isNeedHtmlEscape, Object defValue) {
			this(isNeedHtmlEscape, defValue, -1);
		}

		/**
		 * 管理者的空位，默认为0
		 */
		private OUserOtherField(int managerSlot) {
			this(false, 0L, managerSlot);
		}

		private OUserOtherField(boolean isNeedHtmlEscape, Object defValue, int managerSlot) {
			this.isNeedHtmlEscape = isNeedHtmlEscape;
			// The default is kept as text because it goes back through setValue. For example,
			// lang's 1 becomes "1" and is parsed back to 1, and a manager's 0L becomes "0".
			this.defValue = defValue.toString();
			this.managerSlot = managerSlot;
		}

		private final boolean isNeedHtmlEscape;
		private final String defValue;
		private final int managerSlot;

		/**
		 * 管理者空位的取值；其他字段各自覆盖
		 */
		protected Object getValue(OUserOther other) {
			// Only the manager constants use this. The others override both methods, and their
			// slot of -1 would be out of range here.
			return other.managers[managerSlot];
		}

		/**
		 * Non-numeric text gives 0, an empty slot.
		 */
		protected void setValue(OUserOther other, String value) {
			other.managers[managerSlot] = NumberUtils.toLong(value, 0L);
		}

		public String value(OUserOther other) {
			if (other == null) {
				return null;
			}
			Object value = this.getValue(other);
			// For a non-null object this never returns null, because an unset field yields its
			// default text. That is why getModified checks getValue instead.
			return (value == null) ? this.defValue : value.toString();
		}

		/**
		 * A null value is replaced by the default before it is stored.
		 */
		public void setField(OUserOther other, String value) {
			value = (value == null) ? defValue : value;
			this.setValue(other, value);
		}

		private String htmlEscapeValue(OUserOther other) {
			if (isNeedHtmlEscape) {
				return Util.htmlEscapeOnce(this.value(other));
			} else {
				return this.value(other);
			}
		}

		/**
		 * Reverse of htmlEscapeValue: flagged fields are unescaped on read.
		 */
		private void setHtmlField(OUserOther other, String value) {
			value = (value == null) ? defValue : value;
			if (isNeedHtmlEscape) {
				value = Util.htmlUnEscapeOnce(value);
			}
			this.setValue(other, value);
		}
	}

	/**
	 * Stored form: flagged fields HTML-escaped, every field written, null fields as their
	 * defaults.
	 */
	public String toHtmlEscapeJson() {
		JsonBuilder jb = new JsonBuilder(256);
		for (OUserOtherField uof : OUserOtherField.values()) {
			// Every constant is written, including manager slots still null, which are written as
			// "0".
			jb.append(uof.name(), uof.htmlEscapeValue(this));
		}
		return jb.flip().toString();
	}

	/**
	 * Parses the stored form; a key missing from the JSON leaves that field at its default.
	 */
	public OUserOther(String other) throws Exception {
		originalString = other;
		JsonWrapper jw = new JsonWrapper(CharEscapeUtil.forJSON(other, false));
		for (OUserOtherField uof : OUserOtherField.values()) {
			uof.setHtmlField(this, jw.get(uof.name()));
		}
	}

	/**
	 * Leaves all fields null, so getModified on it returns an empty map.
	 */
	OUserOther() {
	}

	/**
	 * Every field set to its default: strings "", lang 1, every manager slot 0.
	 */
	public static OUserOther getOUserOther() {
		OUserOther other = new OUserOther();
		for (OUserOtherField uof : OUserOtherField.values()) {
			// Defaults go through setValue, so lang is parsed to 1 and every slot gets 0L rather
			// than null.
			uof.setField(other, uof.defValue);
		}
		return other;
	}

	/**
	 * Includes only fields that are not null.
	 */
	public HashMap<OUserOtherField, String> getModified() {
		// Unlike toHtmlEscapeJson, values here are not escaped and null fields are left out.
		HashMap<OUserOtherField, String> modified = new HashMap<OUserOtherField, String>();
		for (OUserOtherField uof : OUserOtherField.values()) {
			// Tests the raw field, since value() would turn null into the default and hide unset
			// fields.
			if (uof.getValue(this) != null) {
				modified.put(uof, uof.value(this));
			}
		}
		return modified;
	}

	/**
	 * A null map returns this unchanged; null values become the field's default.
	 */
	public OUserOther setNewValue(Map<OUserOtherField, String> modified) {
		if (modified == null) {
			return this;
		}
		// Only keys present in the map are changed. Every other field keeps its current value.
		for (OUserOtherField uof : modified.keySet()) {
			uof.setField(this, modified.get(uof));
		}
		return this;
	}

	/**
	 * 已设置的管理者：键为字段名（如 "manager3_uid"），值为管理者uid；空位（null 或 0）不在其中。
	 * 按空位顺序排列。
	 */
	public Map<String, Long> getObjectManagers() {
		Map<String, Long> result = new LinkedHashMap<String, Long>();
		for (OUserOtherField uof : OUserOtherField.values()) {
			if (uof.managerSlot >= 0) {
				Long uid = managers[uof.managerSlot];
				// Both null and 0 count as empty. Negative values are left out too.
				if (uid != null && uid > 0) {
					result.put(uof.name(), uid);
				}
			}
		}
		return result;
	}

	public String getOriginalString() {
		return originalString;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public void setLang(int lang) {
		this.lang = lang;
	}

	/**
	 * Slots start null, meaning never set, and are then left out of getModified. 0 means an empty
	 * slot that was set explicitly. Each setter has the same effect as managerN_uid.setField with
	 * the number as text.
	 */
	public void setManager0_uid(long uid) {
		managers[0] = uid;
	}

	public void setManager1_uid(long uid) {
		managers[1] = uid;
	}

	public void setManager2_uid(long uid) {
		managers[2] = uid;
	}

	public void setManager3_uid(long uid) {
		managers[3] = uid;
	}

	public void setManager4_uid(long uid) {
		managers[4] = uid;
	}

	public void setManager5_uid(long uid) {
		managers[5] = uid;
	}

	public void setManager6_uid(long uid) {
		managers[6] = uid;
	}

	public void setManager7_uid(long uid) {
		managers[7] = uid;
	}

	public void setManager8_uid(long uid) {
		managers[8] = uid;
	}

	public void setManager9_uid(long uid) {
		managers[9] = uid;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
	}
}

/*
 * Holds one user's profile, counters, membership, privacy and relation data in public mutable
 * fields, and turns them into API output. Getters decode the stored forms: region into province
 * and city ids, privacy bits into allow and geo flags, and level with user_type into verified and
 * verified_type. toJsonObjV4 builds the full API JSON, with flags for escaping, status trimming
 * and the extend block. toJsonObj, toXmlObj and toStaxXml emit one shared, smaller field set, and
 * parseJson reads that JSON back. The relation fields (status, following, follow_me, remark) are
 * only read at output, so callers set them before serializing.
 */
package cn.galvevio.api;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.Cacheable;
import cn.galvevio.api.members.model.UserTypeRank;
import cn.galvevio.api.user.util.UserPrivacyFactor;
import cn.galvevio.api.util.SinaUserUtil;
import cn.galvevio.api.util.StaxXmlGenerator;
import cn.galvevio.api.util.Tavatar;
import cn.galvevio.api.util.WeiboImgBed;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jackson.JsonNode;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 微博用户。字段由用户库（UserDaoUtil.parseSinaUser）、计数服务和缓存（SinaUserPBUtil）填充，
 * 输出为接口的 JSON（toJsonV4 / toJsonObjV4）和旧版的 JSON / XML（toJsonObj / toXmlObj / toStaxXml）。
 * <p>
 * level 为加V标记：2 个人认证，6 明星，7 机构认证（机构的认证类别在 user_type 中）；
 * 其他值为普通用户，负数表示没有有效的账号数据。
 */
public class SinaUser implements Cacheable {

	private static final long serialVersionUID = -3417856236370126381L;

	/**
	 * 没有备注时的备注名
	 */
	public static final String DEFAULT_REMARK = "";

	/**
	 * 大头像的宽度
	 */
	public static final int LARGE_PROFILE_IMAG_SIZE = 180;

	/**
	 * 小头像的宽度
	 */
	private static final int PROFILE_IMAG_SIZE = 50;

	/**
	 * 高清头像的宽度
	 */
	private static final int HD_PROFILE_IMAG_SIZE = 1024;

	/**
	 * 封面图宽度：PC、手机
	 */
	private static final int COVER_IMG_WIDTH_PC = 920;
	private static final int COVER_IMG_WIDTH_PHONE = 640;

	/**
	 * level 的加V取值
	 */
	private static final int LEVEL_VERIFIED_PERSONAL = 2;
	private static final int LEVEL_VERIFIED_STAR = 6;
	private static final int LEVEL_VERIFIED_ORGANIZATION = 7;

	/**
	 * 地区中省、市的“不限”
	 */
	private static final String PROVINCE_NONE = "100";
	private static final String CITY_NONE = "1000";

	/**
	 * 性别：code 为库里的取值（1 男，其他为女），value 为接口输出的取值
	 */
	public static enum Gender {
		/**
		 * Only the male code is tested when reading: toGender maps 1 to male and every other code
		 * to female. Female's code 2 only reaches the avatar URL, through getSexFlag.
		 */
		male(1, "m"),
		female(2, "f");

		private final int code;
		private final String value;

		private Gender(int code, String value) {
			this.code = code;
			this.value = value;
		}

		public int getCode() {
			return code;
		}

		public String toValue() {
			return value;
		}

		/**
		 * 1 为男，其他取值（包括未设置的0）为女
		 */
		public static Gender toGender(int code) {
			return code == male.code ? male : female;
		}

		/**
		 * 接口取值 "m" / "f" 转成性别；其他返回 null
		 */
		static Gender fromValue(String value) {
			// The equals call is made on the constant, so a null or unknown input returns null
			// instead of throwing. parseJson stores that null, and the serializers then print "n".
			for (Gender g : values()) {
				if (g.value.equals(value)) {
					return g;
				}
			}
			return null;
		}
	}

	/**
	 * A value of zero or less makes isInvalidUser true. The id also feeds the avatar URLs, the
	 * profile URL and the member check.
	 */
	public long id;
	/** 昵称 */
	public String screen_name;
	/** 地区：国家*1000000 + 省*1000 + 市 */
	public long region;
	/** 简介 */
	public String description;
	/** 博客地址 */
	public String url;
	/** 头像版本 */
	public long iconver;
	/** 个性域名 */
	public String domain;
	/** 微号 */
	public String weihao;
	/**
	 * Null when unset; the serializers print "n" and getSexFlag passes 0.
	 */
	public Gender gender;
	/** 注册邮箱 */
	public String email;
	/** 勋章：每一位为一枚勋章 */
	public long sign;
	/** 插件签名档 */
	public String sign_ext;
	/** 置顶的勋章 */
	public String badge_top;
	/** 注册时间 */
	public Date created_at;
	/**
	 * Only written out by getExtend.
	 */
	public Date update_time;
	/** 注册ip、注册来源 */
	public long regIp;
	/**
	 * Both registration values appear only in getExtend, where regIp goes through Util.long2ip.
	 */
	public long regSource;
	/** 加V标记，见类说明 */
	public int level;
	/** 用户分类；机构认证用户为认证类别 */
	public int user_type;
	/** 用户粉丝等级 */
	public long ulevel;
	/** 头像颜色 */
	public int ptype;
	public long star;
	/** 隐私设置，见 UserPrivacyFactor */
	public long privacy;
	/** 语言：1 简体中文，2 繁体中文，3 英文 */
	public int lang;
	/** 绑定的手机 */
	public String mobile;

	/* 认证信息 */
	public String verified_reason;
	public String verified_reason_url;
	public String verified_trade;
	public String verified_source;
	public String verified_source_url;
	public int verified_state;
	public int verified_level;
	public String verified_reason_modified;
	public String verified_contact_name;
	public String verified_contact_email;
	public String verified_contact_mobile;

	/* 计数 */
	public int friends_count;
	/** 关注的对象（page）数，已含在 friends_count 中 */
	public int pagefriends_count;
	public int followers_count;
	public int statuses_count;
	public int favourites_count;
	/** 互粉数 */
	public int bi_followers_count;

	/* 会员 */
	public int mbtype;
	public int mbrank;
	/** 会员特权标识列表 */
	public List<Long> mb_privileges;

	/* 屏蔽 */
	public int has_mblock_word;
	public long block_word_expire;
	public long block_app_expire;

	/** 清除地理位置的时间，之前发的微博不再显示位置 */
	public Date clearGeoTime;

	/* 封面图、高清头像 */
	public String coverImg_pid;
	public String coverImg_coordinates;
	public String coverImg_pid_mobile;
	public String coverImg_coordinates_iphone;
	public String avatar_hd_pid;
	public String avatar_hd_coordinates;

	/* 听音页 */
	public String audio_detail_page;
	public String audio_play_addr;

	/** 才华标签 */
	public String ability_tags;
	public String unicom_free_pc;
	public int location_rights;
	public String menu;
	public int worldcup_guess;
	public String dianpings;
	/** 信用积分，显示值见 SinaUserUtil.getDisplayCreditScore */
	public int credit_score;
	public int urank;
	public int has_frozen_count;
	/** 未设置时为 null */
	public Long controller_setting;
	public Integer user_ability;
	public String cardid;

	/* 与当前登录用户的关系，输出时使用 */
	/** 最新一条微博 */
	public Status status;
	/** 当前用户是否关注了该用户 */
	public boolean following;
	/** 该用户是否关注了当前用户 */
	public boolean follow_me;
	/** 当前用户给该用户的备注 */
	public String remark;

	public SinaUser() {
	}

	/**
	 * 省的id，取自 region；未设置时为 "100"（不限）
	 */
	public String getProvince() {
		// Drops the country part, then the city part. Example: region 1011008 gives (1011008 %
		// 1000000) / 1000 = 11, so "11"; a region of 0 gives "100".
		int province = (int) ((region % 1000000) / 1000);
		return province == 0 ? PROVINCE_NONE : String.valueOf(province);
	}

	/**
	 * 市的id，取自 region；未设置时为 "1000"（不限）
	 */
	public String getCity() {
		// Example: region 1011008 gives 1011008 % 1000 = 8, so "8"; a zero city gives "1000".
		int city = (int) (region % 1000);
		return city == 0 ? CITY_NONE : String.valueOf(city);
	}

	/**
	 * 语言的接口取值
	 */
	public String getLang() {
		// Any value other than 2 and 3, including an unset 0, falls back to "zh-cn".
		switch (lang) {
		case 2:
			return "zh-tw";
		case 3:
			return "en";
		default:
			return "zh-cn";
		}
	}

	public boolean isVerified() {
		// Only the three verified level values count. Star (6) is verified, but getVerifiedType
		// reports it as 0, the same as personal.
		return level == LEVEL_VERIFIED_PERSONAL || level == LEVEL_VERIFIED_STAR || level == LEVEL_VERIFIED_ORGANIZATION;
	}

	/**
	 * 认证类别（见 UserVerifiedType）：个人认证和明星为 0，机构认证为 user_type（1到7，其他按 7），
	 * 未认证为 -1
	 */
	public int getVerifiedType() {
		// Example: level 7 with user_type 3 gives 3; with user_type 0 or 9 it gives 7.
		if (level == LEVEL_VERIFIED_ORGANIZATION) {
			return user_type >= 1 && user_type <= 7 ? user_type : 7;
		}
		if (isVerified()) {
			return 0;
		}
		return -1;
	}

	/**
	 * 没有id、或 level / user_type 为负数（已删除或数据不完整）的用户
	 */
	public boolean isInvalidUser() {
		// Any one of the three conditions alone marks the user invalid.
		return id <= 0 || level < 0 || user_type < 0;
	}

	/**
	 * 会员（mbtype 为 11、12、13）
	 */
	public boolean isMember() {
		// Builds a new UserTypeRank from id, mbtype and mbrank on every call and leaves the
		// decision to it.
		return new UserTypeRank(String.valueOf(id), mbtype, mbrank).isMember();
	}

	/**
	 * 是否允许所有人给我发私信
	 */
	public boolean isAllow_all_act_msg() {
		// An API value of 0 means everyone may send messages, which is what parseJson writes back
		// when allow_all_act_msg is true.
		return UserPrivacyFactor.ACT_MSG.getApiPrivacy(privacy) == 0;
	}

	/**
	 * 是否允许所有人评论我的微博
	 */
	public boolean isAllow_all_comment() {
		return UserPrivacyFactor.ACT_CMT.getApiPrivacy(privacy) == 0;
	}

	/**
	 * 是否开启地理位置
	 */
	public boolean isGeo_enabled() {
		// Unlike the two allow flags, geo counts as on when the decoded value is 1, not 0.
		return UserPrivacyFactor.VISIBLE_LOCATION.getApiPrivacy(privacy) == 1;
	}

	/**
	 * 在 date 发的微博能否显示位置：开启了地理位置，并且不早于清除位置的时间
	 */
	public boolean canShowGeo(Date date) {
		if (!isGeo_enabled()) {
			return false;
		}
		// The comparison is strict: a date equal to clearGeoTime gives false. If either date is
		// null, the result is true once geo is enabled.
		return clearGeoTime == null || date == null || date.after(clearGeoTime);
	}

	/**
	 * 个人主页的路径（域名、微号或uid），见 SinaUserUtil.getSinaUserURL
	 */
	public String getProfileUrl() {
		return SinaUserUtil.getSinaUserURL(this);
	}

	/**
	 * 50px 头像地址
	 */
	public String getProfileImgUrl() {
		// The URL is built from id, iconver and the sex flag, so it follows changes to any of
		// them.
		return Tavatar.getAvatarURL(id, iconver, getSexFlag(), PROFILE_IMAG_SIZE);
	}

	/**
	 * 180px 大头像地址
	 */
	public String getAvatarLarge() {
		return Tavatar.getAvatarURL(id, iconver, getSexFlag(), LARGE_PROFILE_IMAG_SIZE);
	}

	/**
	 * 高清头像地址；没有（或是无效的）高清头像时为大头像地址
	 */
	public String getAvatarHdUrl(String pid, String coordinates, int size) {
		// Needs both the presence check and a non-empty URL; if either fails, the caller gets the
		// 180px avatar instead of nothing.
		if (Tavatar.hasAvatarHD(pid, coordinates)) {
			String url = Tavatar.getAvatarHD(pid, coordinates, size);
			if (StringUtils.isNotEmpty(url)) {
				return url;
			}
		}
		return getAvatarLarge();
	}

	/**
	 * 封面图地址，按裁剪区域和宽度取图；pid 无效时为 ""
	 * @param pc true：PC 版宽度，false：手机版宽度
	 */
	public String getCoverImgUrl(String pid, String coordinates, boolean pc) {
		int width = pc ? COVER_IMG_WIDTH_PC : COVER_IMG_WIDTH_PHONE;
		// The width is appended to the crop coordinates. Example: coordinates "c" on phone give
		// "c.640"; blank coordinates give just "920" on PC.
		return WeiboImgBed.getImgURL(pid, StringUtils.isBlank(coordinates) ? String.valueOf(width) : coordinates + "." + width);
	}

	/**
	 * 勋章：sign 中为 1 的位的编号（ids），置顶勋章（top），以及插件签名档（ext，是 JSON 时原样嵌入）
	 */
	public JsonBuilder getBadge(long sign, String sign_ext) {
		List<Long> ids = new ArrayList<Long>();
		// Unsigned shift so that bit 63 is tested like the others. Example: sign 5 (binary 101)
		// gives ids [0, 2].
		for (int i = 0; i < Long.SIZE; i++) {
			if (((sign >>> i) & 1L) == 1L) {
				ids.add((long) i);
			}
		}
		JsonBuilder jb = new JsonBuilder();
		jb.appendLongList("ids", ids);
		// badge_top comes from the field, not from a parameter, even when other sign values are
		// passed in.
		if (StringUtils.isNotBlank(badge_top)) {
			jb.append("top", badge_top);
		}
		if (StringUtils.isNotBlank(sign_ext)) {
			// A valid JSON object is embedded as a nested value; any other text is written as a
			// quoted string.
			if (JsonUtil.isValidJsonObject(sign_ext)) {
				jb.appendJsonValue("ext", sign_ext);
			} else {
				jb.append("ext", sign_ext);
			}
		}
		return jb.flip();
	}

	/**
	 * 内网输出的扩展信息
	 */
	public JsonBuilder getExtend() {
		JsonBuilder jb = new JsonBuilder(512);
		// The trimmed fields are written first, so the full extend block starts with the same keys
		// as getTrimExtend.
		appendTrimExtend(jb);
		jb.append("regip", Util.long2ip(regIp));
		jb.append("regsource", regSource);
		jb.append("update_time", ApiUtil.formatDate(update_time, ""));
		jb.append("has_mblock_word", has_mblock_word);
		jb.append("credit_score", credit_score);
		jb.append("location_rights", location_rights);
		jb.append("unicom_free_pc", unicom_free_pc);
		jb.append("menu", menu);
		jb.append("dianpings", dianpings);
		jb.append("worldcup_guess", worldcup_guess);
		jb.append("has_frozen_count", has_frozen_count);
		jb.append("controller_setting", controller_setting);
		jb.append("user_ability", user_ability);
		jb.append("verified_state", verified_state);
		jb.append("verified_reason_modified", verified_reason_modified);
		return jb.flip();
	}

	/**
	 * 扩展信息中 feed 用到的部分
	 */
	public JsonBuilder getTrimExtend() {
		JsonBuilder jb = new JsonBuilder(256);
		appendTrimExtend(jb);
		return jb.flip();
	}

	private void appendTrimExtend(JsonBuilder jb) {
		jb.append("privacy", privacy);
		// A null list is replaced by an empty one, so mb_privileges is still written out.
		jb.appendLongList("mb_privileges", mb_privileges == null ? new ArrayList<Long>(0) : mb_privileges);
		jb.append("verified_level", verified_level);
		jb.append("block_word_expire", block_word_expire);
		jb.append("block_app_expire", block_app_expire);
	}

	public String toJsonV4(boolean trimStatus, boolean htmlEscape) {
		// Never shows the extend block.
		return toJsonV4(trimStatus, false, htmlEscape);
	}

	/**
	 * @param trimStatus 最新微博只输出 status_id
	 * @param showExtend 内网模式下输出等级、分类、勋章和扩展信息
	 * @param htmlEscape 文本做 html 转义
	 */
	public String toJsonV4(boolean trimStatus, boolean showExtend, boolean htmlEscape) {
		// Always includes the status (when set) and uses trimLevel 0.
		return toJsonObjV4(trimStatus, showExtend, true, htmlEscape).toString();
	}

	/**
	 * 含最新微博（如果有）的完整输出
	 */
	public JsonBuilder toJsonObjV4(boolean htmlEscape) {
		// Full status object, no extend block, all image fields.
		return toJsonObjV4(false, false, true, htmlEscape);
	}

	public JsonBuilder toJsonObjV4(boolean trimStatus, boolean showExtend, boolean showStatus, boolean htmlEscape) {
		return toJsonObjV4(trimStatus, showExtend, showStatus, htmlEscape, 0);
	}

	/**
	 * 接口的用户 JSON。
	 *
	 * @param trimStatus 最新微博只输出 status_id
	 * @param showExtend 内网模式下输出等级、分类、勋章和扩展信息
	 * @param showStatus false 时不输出最新微博
	 * @param htmlEscape 文本做 html 转义
	 * @param trimLevel 0 输出全部字段，1 不输出封面图和高清头像
	 */
	public JsonBuilder toJsonObjV4(boolean trimStatus, boolean showExtend, boolean showStatus, boolean htmlEscape,
			int trimLevel) {
		JsonBuilder jb = new JsonBuilder(1024);
		// Computed once here and reused for the verified flag and all five verifiedText calls
		// below.
		boolean verified = isVerified();

		jb.append("id", this.id);
		jb.append("idstr", String.valueOf(this.id));
		// Fixed value 1 for every user.
		jb.append("class", 1);
		// screen_name and name carry the same text.
		jb.append("screen_name", escape(this.screen_name, htmlEscape));
		jb.append("name", escape(this.screen_name, htmlEscape));
		jb.append("province", getProvince());
		jb.append("city", getCity());
		jb.append("location", "");
		jb.append("description", escape(toValidString(this.description), htmlEscape));
		jb.append("url", escape(toValidString(this.url), htmlEscape));
		jb.append("profile_image_url", getProfileImgUrl());
		// Only trimLevel 1 drops the cover images (here) and avatar_hd (below); any other value,
		// such as 2, keeps them.
		if (trimLevel != 1) {
			// A cover is written only when both pid and coordinates are non-blank; otherwise the
			// key is left out.
			if (StringUtils.isNotBlank(coverImg_pid) && StringUtils.isNotBlank(coverImg_coordinates)) {
				jb.append("cover_image", getCoverImgUrl(coverImg_pid, coverImg_coordinates, true));
			}
			if (StringUtils.isNotBlank(coverImg_pid_mobile) && StringUtils.isNotBlank(coverImg_coordinates_iphone)) {
				jb.append("cover_image_phone", getCoverImgUrl(coverImg_pid_mobile, coverImg_coordinates_iphone, false));
			}
		}
		jb.append("profile_url", getProfileUrl());
		jb.append("domain", escape(toValidString(this.domain), htmlEscape));
		jb.append("weihao", escape(toValidString(this.weihao), htmlEscape));
		jb.append("gender", this.gender == null ? "n" : this.gender.toValue());
		jb.append("followers_count", this.followers_count);
		// Caps the printed count. Example: if MAX_FRIEND_VIP_COUNT were 2000, a stored 2500 would
		// print as 2000. The field itself is not changed.
		jb.append("friends_count", this.friends_count > Constants.MAX_FRIEND_VIP_COUNT ? Constants.MAX_FRIEND_VIP_COUNT : this.friends_count);
		jb.append("pagefriends_count", this.pagefriends_count);
		jb.append("statuses_count", this.statuses_count);
		jb.append("favourites_count", this.favourites_count);
		jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));
		jb.append("following", this.following);
		jb.append("allow_all_act_msg", isAllow_all_act_msg());
		jb.append("geo_enabled", isGeo_enabled());
		jb.append("verified", verified);
		jb.append("verified_type", getVerifiedType());
		// A null remark prints DEFAULT_REMARK without escaping. Any other remark is trimmed first,
		// then escaped.
		jb.append("remark", this.remark == null ? DEFAULT_REMARK : escape(this.remark.trim(), htmlEscape));
		// Requires both showStatus and a set status; trimStatus writes only the status id.
		if (showStatus && this.status != null) {
			if (trimStatus) {
				jb.append("status_id", this.status.id);
			} else {
				// 微博的作者就是本用户，只输出其 uid
				jb.append("status", this.status.toJsonObjV4(true, htmlEscape));
			}
		}
		jb.append("ptype", this.ptype);
		jb.append("allow_all_comment", isAllow_all_comment());
		jb.append("avatar_large", getAvatarLarge());
		if (trimLevel != 1) {
			jb.append("avatar_hd", getAvatarHdUrl(this.avatar_hd_pid, this.avatar_hd_coordinates, HD_PROFILE_IMAG_SIZE));
		}
		// All five verification texts print as "" for unverified users, whatever is stored.
		jb.append("verified_reason", verifiedText(verified, this.verified_reason, htmlEscape));
		jb.append("verified_trade", verifiedText(verified, this.verified_trade, htmlEscape));
		jb.append("verified_reason_url", verifiedText(verified, this.verified_reason_url, htmlEscape));
		jb.append("verified_source", verifiedText(verified, this.verified_source, htmlEscape));
		jb.append("verified_source_url", verifiedText(verified, this.verified_source_url, htmlEscape));
		jb.append("follow_me", this.follow_me);
		// Always 0.
		jb.append("online_status", 0);
		jb.append("bi_followers_count", this.bi_followers_count);
		jb.append("lang", getLang());
		jb.append("star", this.star);
		jb.append("mbtype", this.mbtype);
		jb.append("mbrank", this.mbrank);
		jb.append("block_word", this.has_mblock_word);
		// The stored score is converted by SinaUserUtil before output, so the JSON value can
		// differ from credit_score.
		jb.append("credit_score", SinaUserUtil.getDisplayCreditScore(this.credit_score));
		jb.append("urank", this.urank);
		// Omitted when empty, unlike most text fields, which print "".
		if (StringUtils.isNotEmpty(this.ability_tags)) {
			jb.append("ability_tags", escape(this.ability_tags, htmlEscape));
		}
		// 内网模式下输出扩展信息
		if (GlobalConfig.isIntranetMode && showExtend) {
			jb.append("level", this.level);
			jb.append("type", this.user_type);
			jb.append("ulevel", this.ulevel);
			jb.append("badge", getBadge(this.sign, this.sign_ext));
			jb.append("extend", getExtend());
		}
		return jb.flip();
	}

	/**
	 * 旧版接口的 JSON，也是微博、评论、私信等 JSON 里嵌的 user，parseJson 读回
	 */
	@Override
	public JsonBuilder toJsonObj() {
		// The smaller shared field set with no HTML escaping. friends_count is not capped here,
		// unlike in toJsonObjV4.
		JsonBuilder jb = new JsonBuilder(512);
		jb.append("id", this.id);
		jb.append("screen_name", this.screen_name);
		jb.append("name", this.screen_name);
		jb.append("province", getProvince());
		jb.append("city", getCity());
		jb.append("location", "");
		jb.append("description", toValidString(this.description));
		jb.append("url", toValidString(this.url));
		jb.append("profile_image_url", getProfileImgUrl());
		jb.append("domain", toValidString(this.domain));
		jb.append("gender", this.gender == null ? "n" : this.gender.toValue());
		jb.append("followers_count", this.followers_count);
		jb.append("friends_count", this.friends_count);
		jb.append("statuses_count", this.statuses_count);
		jb.append("favourites_count", this.favourites_count);
		jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));
		jb.append("following", this.following);
		jb.append("allow_all_act_msg", isAllow_all_act_msg());
		jb.append("geo_enabled", isGeo_enabled());
		jb.append("verified", isVerified());
		jb.append("verified_type", getVerifiedType());
		return jb.flip();
	}

	@Override
	public String toJson() {
		// Serializes the smaller field set, not the V4 one.
		return toJsonObj().toString();
	}

	/**
	 * 旧版接口的 XML，字段同 toJsonObj
	 */
	@Override
	public Element toXmlObj(String elementName) {
		// Same fields and order as toJsonObj, with null texts turned into "".
		Element userEle = DocumentHelper.createElement(elementName);
		userEle.addElement("id").setText(String.valueOf(this.id));
		userEle.addElement("screen_name").setText(toValidString(this.screen_name));
		userEle.addElement("name").setText(toValidString(this.screen_name));
		userEle.addElement("province").setText(getProvince());
		userEle.addElement("city").setText(getCity());
		userEle.addElement("location").setText("");
		userEle.addElement("description").setText(toValidString(this.description));
		userEle.addElement("url").setText(toValidString(this.url));
		userEle.addElement("profile_image_url").setText(getProfileImgUrl());
		userEle.addElement("domain").setText(toValidString(this.domain));
		userEle.addElement("gender").setText(this.gender == null ? "n" : this.gender.toValue());
		userEle.addElement("followers_count").setText(String.valueOf(this.followers_count));
		userEle.addElement("friends_count").setText(String.valueOf(this.friends_count));
		userEle.addElement("statuses_count").setText(String.valueOf(this.statuses_count));
		userEle.addElement("favourites_count").setText(String.valueOf(this.favourites_count));
		userEle.addElement("created_at").setText(ApiUtil.formatDate(this.created_at, ""));
		userEle.addElement("following").setText(String.valueOf(this.following));
		userEle.addElement("allow_all_act_msg").setText(String.valueOf(isAllow_all_act_msg()));
		userEle.addElement("geo_enabled").setText(String.valueOf(isGeo_enabled()));
		userEle.addElement("verified").setText(String.valueOf(isVerified()));
		userEle.addElement("verified_type").setText(String.valueOf(getVerifiedType()));
		return userEle;
	}

	/**
	 * 同 toXmlObj，用 StAX 直接写出文本
	 */
	public String toStaxXml(String elementName) {
		// Uses a 1024-char initial buffer and returns the finished text. endObject must run before
		// toString, or the element is left open.
		Writer writer = new StringWriter(1024);
		StaxXmlGenerator staxXml = new StaxXmlGenerator(writer);
		staxXml.startObject(elementName);
		staxXml.write("id", this.id);
		staxXml.write("screen_name", toValidString(this.screen_name));
		staxXml.write("name", toValidString(this.screen_name));
		staxXml.write("province", getProvince());
		staxXml.write("city", getCity());
		staxXml.write("location", "");
		staxXml.write("description", toValidString(this.description));
		staxXml.write("url", toValidString(this.url));
		staxXml.write("profile_image_url", getProfileImgUrl());
		staxXml.write("domain", toValidString(this.domain));
		staxXml.write("gender", this.gender == null ? "n" : this.gender.toValue());
		staxXml.write("followers_count", this.followers_count);
		staxXml.write("friends_count", this.friends_count);
		staxXml.write("statuses_count", this.statuses_count);
		staxXml.write("favourites_count", this.favourites_count);
		staxXml.write("created_at", ApiUtil.formatDate(this.created_at, ""));
		staxXml.write("following", this.following);
		staxXml.write("allow_all_act_msg", isAllow_all_act_msg());
		staxXml.write("geo_enabled", isGeo_enabled());
		staxXml.write("verified", isVerified());
		staxXml.write("verified_type", getVerifiedType());
		staxXml.endObject();
		return writer.toString();
	}

	@Override
	public String toXml() {
		StringWriter sw = new StringWriter();
		// Indents with two spaces and newlines, starting at level 1.
		XMLWriter writer = new XMLWriter(sw, new OutputFormat("  ", true));
		try {
			writer.setIndentLevel(1);
			writer.write(this.toXmlObj("user"));
		} catch (IOException e) {
			// On IOException this only logs, and returns whatever had been written to sw so far.
			ApiLogger.warn("SinaUser.toXml error, uid=" + this.id, e);
		}
		return sw.toString();
	}

	/**
	 * 读回 toJsonObj 的 JSON；null 节点返回 null。
	 * 认证、私信和地理位置开关写回 level / user_type / privacy，头像版本取自 profile_image_url。
	 */
	public static SinaUser parseJson(JsonNode jsNode) {
		if (jsNode == null || jsNode.isNull()) {
			return null;
		}
		SinaUser user = new SinaUser();
		// Each missing key keeps the default of a fresh object, such as 0 or null.
		user.id = JsonUtil.getJsonLongValue(jsNode.get("id"), user.id);
		user.screen_name = JsonUtil.getJsonTextValue(jsNode.get("screen_name"), user.screen_name);
		// Province and city go back through toRegion, so the country part of region stays 0.
		user.region = toRegion(JsonUtil.getJsonTextValue(jsNode.get("province"), null),
				JsonUtil.getJsonTextValue(jsNode.get("city"), null));
		user.description = JsonUtil.getJsonTextValue(jsNode.get("description"), user.description);
		user.url = JsonUtil.getJsonTextValue(jsNode.get("url"), user.url);
		// iconver is recovered from the avatar URL, since toJsonObj does not output it.
		user.iconver = parseIconver(JsonUtil.getJsonTextValue(jsNode.get("profile_image_url"), null));
		user.domain = JsonUtil.getJsonTextValue(jsNode.get("domain"), user.domain);
		// "n" or any unknown value becomes a null gender.
		user.gender = Gender.fromValue(JsonUtil.getJsonTextValue(jsNode.get("gender"), null));
		user.followers_count = JsonUtil.getJsonIntValue(jsNode.get("followers_count"), user.followers_count);
		user.friends_count = JsonUtil.getJsonIntValue(jsNode.get("friends_count"), user.friends_count);
		user.statuses_count = JsonUtil.getJsonIntValue(jsNode.get("statuses_count"), user.statuses_count);
		user.favourites_count = JsonUtil.getJsonIntValue(jsNode.get("favourites_count"), user.favourites_count);
		user.created_at = JsonUtil.getJsonDateValue(jsNode.get("created_at"), user.created_at);
		user.following = JsonUtil.getJsonBooleanValue(jsNode.get("following"), user.following);

		// 私信、地理位置的开关写回隐私设置
		boolean allowAllActMsg = JsonUtil.getJsonBooleanValue(jsNode.get("allow_all_act_msg"), true);
		// privacy starts at 0, and each switch writes its own factor. A missing key counts as
		// true, so ACT_MSG is 0 and VISIBLE_LOCATION is 1.
		user.privacy = UserPrivacyFactor.ACT_MSG.setApiPrivacy(user.privacy, allowAllActMsg ? 0 : 1);
		boolean geoEnabled = JsonUtil.getJsonBooleanValue(jsNode.get("geo_enabled"), true);
		user.privacy = UserPrivacyFactor.VISIBLE_LOCATION.setApiPrivacy(user.privacy, geoEnabled ? 1 : 0);

		// 认证写回 level / user_type，未认证的为普通用户
		boolean verified = JsonUtil.getJsonBooleanValue(jsNode.get("verified"), false);
		// A missing verified_type defaults to 0 if verified, otherwise -1.
		int verifiedType = JsonUtil.getJsonIntValue(jsNode.get("verified_type"), verified ? 0 : -1);
		// Example: verified with type 3 gives level 7 and user_type 3. Verified with type 0 gives
		// level 2, so a star user (level 6) reads back as personal.
		if (verified && verifiedType > 0) {
			user.level = LEVEL_VERIFIED_ORGANIZATION;
			user.user_type = verifiedType;
		} else if (verified) {
			user.level = LEVEL_VERIFIED_PERSONAL;
		} else {
			// Unverified users get level 1, which isVerified treats as not verified.
			user.level = 1;
		}
		return user;
	}

	/**
	 * 省、市的id合成 region，“不限”（省 100、市 1000）按 0
	 */
	private static long toRegion(String province, String city) {
		// Unparsable or missing ids count as 0.
		int p = NumberUtils.toInt(province, 0);
		int c = NumberUtils.toInt(city, 0);
		if (p == NumberUtils.toInt(PROVINCE_NONE)) {
			p = 0;
		}
		if (c == NumberUtils.toInt(CITY_NONE)) {
			c = 0;
		}
		// Example: province "11" with city "8" gives 11008, and getProvince/getCity read back "11"
		// and "8". Province "100" with city "1000" gives 0.
		return p * 1000L + c;
	}

	/**
	 * 头像地址 .../uid/宽度/版本/性别 中的版本；取不到时为 0
	 */
	private static long parseIconver(String profileImageUrl) {
		if (StringUtils.isBlank(profileImageUrl)) {
			return 0;
		}
		// The version is the second-to-last segment. Example: "a/b/50/7/1" splits into five parts,
		// and parts[3] is "7". A non-numeric segment gives 0.
		String[] parts = profileImageUrl.split("/");
		return parts.length < 2 ? 0 : NumberUtils.toLong(parts[parts.length - 2], 0);
	}

	/**
	 * Tavatar 的性别参数：1 男，其他为女
	 */
	private byte getSexFlag() {
		// A null gender passes 0.
		return (byte) (this.gender == null ? 0 : this.gender.getCode());
	}

	/**
	 * 认证用户的认证文本：htmlEscape 时原样（库里存的已转义），否则去掉一层转义；未认证的为 ""
	 */
	private static String verifiedText(boolean verified, String text, boolean htmlEscape) {
		if (!verified) {
			return "";
		}
		return htmlEscape ? toValidString(text) : Util.htmlUnEscapeOnce(toValidString(text));
	}

	private static String escape(String text, boolean htmlEscape) {
		return htmlEscape ? Util.toEscChar(text) : text;
	}

	private static String toValidString(String src) {
		// Null becomes "" so that output carries an empty value instead of null.
		return src == null ? "" : src;
	}

	@Override
	public String toString() {
		// Returns the smaller toJsonObj JSON, not the V4 output.
		return toJson();
	}
}

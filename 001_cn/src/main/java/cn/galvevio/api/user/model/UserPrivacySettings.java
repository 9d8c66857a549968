/*
 * Decodes a packed long of user privacy flags into one int field per UserPrivacyFactor, and turns
 * edited fields back into changes to such a long. Every field starts at -1, which marks it as
 * unset. The constructor that takes a long fills each field through its factor's getApiPrivacy.
 * The package-private no-argument constructor leaves every field at -1, so only the fields a
 * caller then sets count as changes. getModifiedPrivacy gathers the fields that are not -1 into a
 * map keyed by factor, and the static getNewPrivacy folds such a map into an existing long through
 * each factor's setApiPrivacy.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.user.util.UserPrivacyFactor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserPrivacySettings implements Serializable {
	private static final long serialVersionUID = 832544183780143589L;

	/**
	 * The initial -1 here and in every field below is the unset marker that getModifiedPrivacy
	 * skips. The trailing notes name 1 and 0 as the meaningful values, but neither the setters nor
	 * the constructor check that range.
	 */
	private int visible_email = -1; // 是否允许用户的邮件地址被搜索（1代表公开，0代表不公开）
	private int visible_qq = -1; // 是否允许用户的qq被搜索（1代表公开，0代表不公开）
	private int visible_msn = -1; // 是否允许用户的msn被搜索（1代表公开，0代表不公开）
	private int notice_fans = -1; // 是否允许别人信息用户的粉丝增加（1代表公开，0代表不公开）
	private int notice_cmt = -1; // 是否允许别人评论用户的微博（1代表公开，0代表不公开）
	private int notice_msg = -1; // 是否允许别人给用户发私信（1代表公开，0代表不公开）
	private int notice_at = -1; // 是否允许别人@用户（1代表公开，0代表不公开）
	private int act_cmt = -1; // 是否允许别人分享用户的资讯到微博时自动评论一条（1代表允许，0代表不允许）
	private int act_msg = -1; // 是否允许别人分享用户的资讯到微博时自动给用户发私信一条（1代表允许，0代表不允许）
	private int search_by_realname = -1; // 是否允许用户的姓名被搜索（1代表公开，0代表不公开）
	private int visible_realname = -1; // 是否允许别人看到用户真实姓名（1代表公开，0代表不公开）
	private int email_fans = -1; // 是否允许别人通过用户邮箱给用户发送邮件（1代表允许，0代表不允许）
	private int email_cmt = -1; // 是否允许别人评论用户的微博（1代表允许，0代表不允许）
	private int email_msg = -1; // 是否允许别人给用户发私信（1代表允许，0代表不允许）
	private int email_at = -1; // 是否允许别人给用户发@给用户（1代表允许，0代表不允许）
	private int visible_blogaddr = -1; // 是否允许用户的博客地址被搜索（1代表公开，0代表不公开）
	private int visible_location = -1; // 是否允许用户的所在地被搜索（1代表公开，0代表不公开）
	private int visible_birthday = -1; // 是否允许用户的生日被搜索（1代表公开，0代表不公开）
	private int at_relation = -1; // 是否允许好友以@的方式关注用户（1代表允许，0代表不允许）
	private int at_mblogtype = -1; // 是否允许博客被其他用户@（1代表允许，0代表不允许）
	private int visible_medal = -1; // 是否允许别人看到我的微博勋章（1代表公开，0代表不公开）
	private int notice_mgroup = -1; // 是否允许用户加入的群组有新微博时是否提醒（1代表提醒，0代表不提醒）
	private int notice_email = -1; // 电子邮件提醒（1代表提醒，0代表不提醒）
	private int notice_new = -1; // 朋友有新发布微博，即时提醒（1代表提醒，0代表不提醒）
	private int search_by_mobile = -1; // 是否允许用户的手机号被搜索（1代表公开，0代表不公开）
	private int notice_invite = -1; // 是否允许应用朋友给用户发送邀请（1代表允许，0代表不允许）
	private int toogle_chatting = -1; // 微聊开关（0表示关闭该功能，1标识打开该功能）
	private int notice_photo_new = -1; // 是否允许特别关注用户有新照片时提醒（1代表提醒，0代表不提醒）
	private int toogle_feed_filter = -1; // 是否屏蔽用户搜索爬虫网站的个人首页（1代表屏蔽，0代表不屏蔽）
	private int toogle_domain_weihao = -1; // 是否允许用户为他人修改svip域名以及微号（1为允许，0为不允许）

	/**
	 * All fields stay at -1, so an instance made here and given a few setter calls yields a
	 * getModifiedPrivacy map that holds only those few factors.
	 */
	UserPrivacySettings() {
	}

	/**
	 * Each field is read from the same privacy long by its own factor constant, so the bit layout
	 * is decided entirely by UserPrivacyFactor. A new field needs a line here and a matching
	 * branch in getModifiedPrivacy to take part in both directions of the conversion.
	 */
	public UserPrivacySettings(long privacy) {
		this.visible_email = UserPrivacyFactor.VISIBLE_EMAIL
				.getApiPrivacy(privacy);
		this.visible_qq = UserPrivacyFactor.VISIBLE_QQ.getApiPrivacy(privacy);
		this.visible_msn = UserPrivacyFactor.VISIBLE_MSN.getApiPrivacy(privacy);
		this.notice_fans = UserPrivacyFactor.NOTICE_FANS
				.getApiPrivacy(privacy);
		this.notice_cmt = UserPrivacyFactor.NOTICE_CMT.getApiPrivacy(privacy);
		this.notice_msg = UserPrivacyFactor.NOTICE_MSG.getApiPrivacy(privacy);
		this.notice_at = UserPrivacyFactor.NOTICE_AT.getApiPrivacy(privacy);
		this.act_cmt = UserPrivacyFactor.ACT_CMT.getApiPrivacy(privacy);
		this.act_msg = UserPrivacyFactor.ACT_MSG.getApiPrivacy(privacy);
		this.search_by_realname = UserPrivacyFactor.SEARCH_BY_REALNAME
				.getApiPrivacy(privacy);
		this.visible_realname = UserPrivacyFactor.VISIBLE_REALNAME
				.getApiPrivacy(privacy);
		this.email_fans = UserPrivacyFactor.EMAIL_FANS.getApiPrivacy(privacy);
		this.email_cmt = UserPrivacyFactor.EMAIL_CMT.getApiPrivacy(privacy);
		this.email_msg = UserPrivacyFactor.EMAIL_MSG.getApiPrivacy(privacy);
		this.email_at = UserPrivacyFactor.EMAIL_AT.getApiPrivacy(privacy);
		this.visible_blogaddr = UserPrivacyFactor.VISIBLE_BLOGADDR
				.getApiPrivacy(privacy);
		this.visible_location = UserPrivacyFactor.VISIBLE_LOCATION
				.getApiPrivacy(privacy);
		this.visible_birthday = UserPrivacyFactor.VISIBLE_BIRTHDAY
				.getApiPrivacy(privacy);
		this.at_relation = UserPrivacyFactor.AT_RELATION.getApiPrivacy(privacy);
		this.at_mblogtype = UserPrivacyFactor.AT_MBLOGTYPE
				.getApiPrivacy(privacy);
		this.visible_medal = UserPrivacyFactor.VISIBLE_MEDAL
				.getApiPrivacy(privacy);
		this.notice_mgroup = UserPrivacyFactor.NOTICE_MGROUP
				.getApiPrivacy(privacy);
		this.notice_email = UserPrivacyFactor.NOTICE_EMAIL
				.getApiPrivacy(privacy);
		this.notice_new = UserPrivacyFactor.NOTICE_NEW.getApiPrivacy(privacy);
		this.search_by_mobile = UserPrivacyFactor.SEARCH_BY_MOBILE
				.getApiPrivacy(privacy);
		this.notice_invite = UserPrivacyFactor.NOTICE_INVITE
				.getApiPrivacy(privacy);
		this.toogle_chatting = UserPrivacyFactor.TOOGLE_CHATTING
				.getApiPrivacy(privacy);
		this.notice_photo_new = UserPrivacyFactor.NOTICE_PHOTO_NEW
				.getApiPrivacy(privacy);
		this.toogle_feed_filter = UserPrivacyFactor.TOOGLE_FEED_FILTER
				.getApiPrivacy(privacy);
		this.toogle_domain_weihao = UserPrivacyFactor.TOOGLE_DOMAIN_WEIHAO
				.getApiPrivacy(privacy);
	}

	/**
	 * Builds the map from every field whose value is not -1, so a field set back to -1 drops out,
	 * and any other int is passed through unchanged. Example: with only visible_qq set to 1 and
	 * the rest at -1, the result is {VISIBLE_QQ=1}. With everything unset it is an empty map,
	 * which getNewPrivacy turns into no change. For an instance built from a long, the map holds
	 * every field whose decoded value is not -1.
	 */
	public HashMap<UserPrivacyFactor, Integer> getModifiedPrivacy() {
		// A new map is built on each call, so the caller may add to or remove from it without
		// touching this object's fields.
		HashMap<UserPrivacyFactor, Integer> modified = new HashMap<UserPrivacyFactor, Integer>();
		// Each branch pairs a field with its own factor constant. A mismatched pair would send
		// this field's value to another factor's setApiPrivacy when the map is applied.
		if (visible_email != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_EMAIL, visible_email);
		}
		if (visible_qq != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_QQ, visible_qq);
		}
		if (visible_msn != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_MSN, visible_msn);
		}
		if (notice_fans != -1) {
			modified.put(UserPrivacyFactor.NOTICE_FANS, notice_fans);
		}
		if (notice_cmt != -1) {
			modified.put(UserPrivacyFactor.NOTICE_CMT, notice_cmt);
		}
		if (notice_msg != -1) {
			modified.put(UserPrivacyFactor.NOTICE_MSG, notice_msg);
		}
		if (notice_at != -1) {
			modified.put(UserPrivacyFactor.NOTICE_AT, notice_at);
		}
		if (act_cmt != -1) {
			modified.put(UserPrivacyFactor.ACT_CMT, act_cmt);
		}
		if (act_msg != -1) {
			modified.put(UserPrivacyFactor.ACT_MSG, act_msg);
		}
		if (search_by_realname != -1) {
			modified.put(UserPrivacyFactor.SEARCH_BY_REALNAME, search_by_realname);
		}
		if (visible_realname != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_REALNAME, visible_realname);
		}
		if (email_fans != -1) {
			modified.put(UserPrivacyFactor.EMAIL_FANS, email_fans);
		}
		if (email_cmt != -1) {
			modified.put(UserPrivacyFactor.EMAIL_CMT, email_cmt);
		}
		if (email_msg != -1) {
			modified.put(UserPrivacyFactor.EMAIL_MSG, email_msg);
		}
		if (email_at != -1) {
			modified.put(UserPrivacyFactor.EMAIL_AT, email_at);
		}
		if (visible_blogaddr != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_BLOGADDR, visible_blogaddr);
		}
		if (visible_location != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_LOCATION, visible_location);
		}
		if (visible_birthday != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_BIRTHDAY, visible_birthday);
		}
		if (at_relation != -1) {
			modified.put(UserPrivacyFactor.AT_RELATION, at_relation);
		}
		if (at_mblogtype != -1) {
			modified.put(UserPrivacyFactor.AT_MBLOGTYPE, at_mblogtype);
		}
		if (visible_medal != -1) {
			modified.put(UserPrivacyFactor.VISIBLE_MEDAL, visible_medal);
		}
		if (notice_mgroup != -1) {
			modified.put(UserPrivacyFactor.NOTICE_MGROUP, notice_mgroup);
		}
		if (notice_email != -1) {
			modified.put(UserPrivacyFactor.NOTICE_EMAIL, notice_email);
		}
		if (notice_new != -1) {
			modified.put(UserPrivacyFactor.NOTICE_NEW, notice_new);
		}
		if (search_by_mobile != -1) {
			modified.put(UserPrivacyFactor.SEARCH_BY_MOBILE, search_by_mobile);
		}
		if (notice_invite != -1) {
			modified.put(UserPrivacyFactor.NOTICE_INVITE, notice_invite);
		}
		if (toogle_chatting != -1) {
			modified.put(UserPrivacyFactor.TOOGLE_CHATTING, toogle_chatting);
		}
		if (notice_photo_new != -1) {
			modified.put(UserPrivacyFactor.NOTICE_PHOTO_NEW, notice_photo_new);
		}
		if (toogle_feed_filter != -1) {
			modified.put(UserPrivacyFactor.TOOGLE_FEED_FILTER,
					toogle_feed_filter);
		}
		if (toogle_domain_weihao != -1) {
			modified.put(UserPrivacyFactor.TOOGLE_DOMAIN_WEIHAO,
					toogle_domain_weihao);
		}

		return modified;
	}

	@Override
	public String toString() {
		// Shows only the set fields, because it goes through getModifiedPrivacy. HashMap gives the
		// entries no fixed order, so the text of two equal objects may list them differently.
		return "UserPrivacySettings:" + this.getModifiedPrivacy().toString();
	}

	/**
	 * Returns old_priv updated by every entry of pkeyMap. Each factor's setApiPrivacy receives the
	 * long returned by the previous call, so the changes accumulate in one value. A null map
	 * returns old_priv untouched, and an empty map does the same because the loop never runs.
	 * Example: {NOTICE_AT=0} applied to p yields NOTICE_AT.setApiPrivacy(p, 0).
	 */
	public static long getNewPrivacy(Map<UserPrivacyFactor, Integer> pkeyMap,
			long old_priv) {
		if (null == pkeyMap) {
			return old_priv;
		}
		Set<UserPrivacyFactor> sks = pkeyMap.keySet();
		for (UserPrivacyFactor pf : sks) {
			Integer v = pkeyMap.get(pf);
			old_priv = pf.setApiPrivacy(old_priv, v);
		}
		return old_priv;
	}

	public int getVisible_email() {
		return visible_email;
	}

	/**
	 * Setters take any int without checking. What matters to getModifiedPrivacy is only whether
	 * the stored value is -1 (skip) or anything else (include).
	 */
	public void setVisible_email(int visible_email) {
		this.visible_email = visible_email;
	}

	public int getVisible_qq() {
		return visible_qq;
	}

	public void setVisible_qq(int visible_qq) {
		this.visible_qq = visible_qq;
	}

	public int getVisible_msn() {
		return visible_msn;
	}

	public void setVisible_msn(int visible_msn) {
		this.visible_msn = visible_msn;
	}

	public int getNotice_fans() {
		return notice_fans;
	}

	public void setNotice_fans(int notice_fans) {
		this.notice_fans = notice_fans;
	}

	public int getNotice_cmt() {
		return notice_cmt;
	}

	public void setNotice_cmt(int notice_cmt) {
		this.notice_cmt = notice_cmt;
	}

	public int getNotice_msg() {
		return notice_msg;
	}

	public void setNotice_msg(int notice_msg) {
		this.notice_msg = notice_msg;
	}

	public int getNotice_at() {
		return notice_at;
	}

	public void setNotice_at(int notice_at) {
		this.notice_at = notice_at;
	}

	public int getAct_cmt() {
		return act_cmt;
	}

	public void setAct_cmt(int act_cmt) {
		this.act_cmt = act_cmt;
	}

	public int getAct_msg() {
		return act_msg;
	}

	public void setAct_msg(int act_msg) {
		this.act_msg = act_msg;
	}

	public int getSearch_by_realname() {
		return search_by_realname;
	}

	public void setSearch_by_realname(int search_by_realname) {
		this.search_by_realname = search_by_realname;
	}

	public int getVisible_realname() {
		return visible_realname;
	}

	public void setVisible_realname(int visible_realname) {
		this.visible_realname = visible_realname;
	}

	public int getEmail_fans() {
		return email_fans;
	}

	public void setEmail_fans(int email_fans) {
		this.email_fans = email_fans;
	}

	public int getEmail_cmt() {
		return email_cmt;
	}

	public void setEmail_cmt(int email_cmt) {
		this.email_cmt = email_cmt;
	}

	public int getEmail_msg() {
		return email_msg;
	}

	public void setEmail_msg(int email_msg) {
		this.email_msg = email_msg;
	}

	public int getEmail_at() {
		return email_at;
	}

	public void setEmail_at(int email_at) {
		this.email_at = email_at;
	}

	public int getVisible_blogaddr() {
		return visible_blogaddr;
	}

	public void setVisible_blogaddr(int visible_blogaddr) {
		this.visible_blogaddr = visible_blogaddr;
	}

	public int getVisible_location() {
		return visible_location;
	}

	public void setVisible_location(int visible_location) {
		this.visible_location = visible_location;
	}

	public int getVisible_birthday() {
		return visible_birthday;
	}

	public void setVisible_birthday(int visible_birthday) {
		this.visible_birthday = visible_birthday;
	}

	public int getAt_relation() {
		return at_relation;
	}

	public void setAt_relation(int at_relation) {
		this.at_relation = at_relation;
	}

	public int getAt_mblogtype() {
		return at_mblogtype;
	}

	public void setAt_mblogtype(int at_mblogtype) {
		this.at_mblogtype = at_mblogtype;
	}

	public int getVisible_medal() {
		return visible_medal;
	}

	public void setVisible_medal(int visible_medal) {
		this.visible_medal = visible_medal;
	}

	public int getNotice_mgroup() {
		return notice_mgroup;
	}

	public void setNotice_mgroup(int notice_mgroup) {
		this.notice_mgroup = notice_mgroup;
	}

	public int getNotice_email() {
		return notice_email;
	}

	public void setNotice_email(int notice_email) {
		this.notice_email = notice_email;
	}

	public int getNotice_new() {
		return notice_new;
	}

	public void setNotice_new(int notice_new) {
		this.notice_new = notice_new;
	}

	public int getSearch_by_mobile() {
		return search_by_mobile;
	}

	public void setSearch_by_mobile(int search_by_mobile) {
		this.search_by_mobile = search_by_mobile;
	}

	public int getNotice_invite() {
		return notice_invite;
	}

	public void setNotice_invite(int notice_invite) {
		this.notice_invite = notice_invite;
	}

	public int getToogle_chatting() {
		return toogle_chatting;
	}

	public void setToogle_chatting(int toogle_chatting) {
		this.toogle_chatting = toogle_chatting;
	}

	public int getNotice_photo_new() {
		return notice_photo_new;
	}

	public void setNotice_photo_new(int notice_photo_new) {
		this.notice_photo_new = notice_photo_new;
	}

	public int getToogle_feed_filter() {
		return toogle_feed_filter;
	}

	public void setToogle_feed_filter(int toogle_feed_filter) {
		this.toogle_feed_filter = toogle_feed_filter;
	}

	public int getToogle_domain_weihao() {
		return toogle_domain_weihao;
	}

	/**
	 * As with every setter here, storing -1 withdraws this factor from getModifiedPrivacy, and so
	 * from any later getNewPrivacy update built on that map.
	 */
	public void setToogle_domain_weihao(int toogle_domain_weihao) {
		this.toogle_domain_weihao = toogle_domain_weihao;
	}

}

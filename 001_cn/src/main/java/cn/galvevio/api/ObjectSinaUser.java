/*
 * Wraps a SinaUser for user-list responses and renders it as a version-4 JSON object. The
 * constructor copies the wrapped user's fields onto this instance and blanks the list-specific
 * ones, so toJsonV4 reads inherited fields plus remarkname and name. Many keys are written as
 * fixed placeholders, such as class 2, gender "n", verified false and empty province and city,
 * rather than taken from the user, and the profile URL is built only from name. Extended keys are
 * added only when the global intranet flag and showExtend are both true.
 */
package cn.galvevio.api;

import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.Cacheable;
import cn.galvevio.api.data.model.Location;
import cn.galvevio.api.data.service.impl.LocationService;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 针对用户列表进行了封装的用户类
 */
public class ObjectSinaUser extends SinaUser implements Cacheable{
	private static final long serialVersionUID = -5750121063574336126L;

	/**
	 * 用户UID
	 */
	public long owner_uid;
	/**
	 * 相关人员类别
	 */
	public long category;

	/**
	 * 备注名
	 */
	public String remarkname;
	/**
	 * 用户个性化地址
	 */
	public String name;
	
	/**
	 * The user passed to the copying constructor, kept alongside the copied field values.
	 */
	public SinaUser sinaUser;

	/**
	 * Leaves owner_uid and category at 0 and remarkname and name null, so getProfileUrl returns an
	 * empty string and "name" is written as null.
	 */
	public ObjectSinaUser() {
	}

	/**
	 * The wrapped user's fields are copied into the inherited ones, which toJsonV4 reads.
	 */
	public ObjectSinaUser(SinaUser sinaUser) {
		ReflectionUtils.shallowCopyFieldState(sinaUser, this);
		this.sinaUser = sinaUser;
		this.owner_uid = 0;
		this.remarkname = "";
		this.category = 0;
		this.name = "";
	}
	
	/**
	 * Passes showExtend as false, so output from this overload never carries the intranet-only
	 * keys.
	 */
	@Override
	public String toJsonV4(boolean trimStatus, boolean htmlEscape) {
		return toJsonV4(trimStatus,false,htmlEscape).toString();
	}
	
	@Override
	public String toJsonV4(boolean trimStatus,boolean showExtend, boolean htmlEscape) {
	    JsonBuilder jb = new JsonBuilder();

		jb.append("id", this.id);
		jb.append("idstr", String.valueOf(this.id));
		jb.append("class", 2);                      //用户所属的个人认证类别。
		jb.append("remark_name", this.remarkname);  //好友备注名，仅当获取好友或者关注时，返回该字段。
		jb.append("screen_name", htmlEscape ? Util.toEscChar(this.screen_name) : this.screen_name);
		jb.append("name", htmlEscape ? Util.toEscChar(this.name) : this.name);
		// Looks up location by the inherited province and city, but only the country is used; the
		// country key is left out entirely when the lookup has none.
		Location location = LocationService.getLocationInfo(this.getProvince(),this.getCity(),true);
		if(location.getCountry() != null) jb.append("country", location.getCountry());   //用户的默认地址字段。
		jb.append("province", "");                  //用户省份ID。
		jb.append("city", "");                      //用户的地址城市地区字段。
		jb.append("location", "");                  //用户地区字段（目前已经统一成省和城市，此字段后续会取消）
		jb.append("description", htmlEscape ? Util.toEscChar(toValidString(this.description)) : toValidString(this.description));
		jb.append("url", htmlEscape ? Util.toEscChar(toValidString(this.url)) : toValidString(this.url));
		jb.append("profile_image_url", this.getProfileImgUrl());
		if(StringUtils.isNotBlank(coverImg_pid) && StringUtils.isNotBlank(coverImg_coordinates)){
		    jb.append("cover_image",getCoverImgUrl(coverImg_pid, coverImg_coordinates,true));
		}
		if(StringUtils.isNotBlank(coverImg_pid_mobile) && StringUtils.isNotBlank(coverImg_coordinates_iphone)){
            jb.append("cover_image_phone",getCoverImgUrl(coverImg_pid_mobile, coverImg_coordinates_iphone,false));
        }
		String profile_url = getProfileUrl();
		jb.append("profile_url", profile_url);
		jb.append("domain", htmlEscape ? Util.toEscChar(toValidString(domain)) : toValidString(domain));   //用户的个性化域名字段。
		jb.append("weihao", "");               //用户设置的微号。
		jb.append("gender", "n");
		//该账号的粉丝数固定输出为0
		if(this.id==2635463635L){
			jb.append("followers_count", 0);
		}
		else{
			jb.append("followers_count", this.followers_count);
		}
		// A friends count above Constants.MAX_FRIEND_VIP_COUNT is reported as that cap, and a
		// smaller count is reported as it is.
		jb.append("friends_count", this.friends_count > Constants.MAX_FRIEND_VIP_COUNT?Constants.MAX_FRIEND_VIP_COUNT:this.friends_count);
		jb.append("statuses_count", this.statuses_count);
		jb.append("favourites_count",this.favourites_count);
		jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));    //用户的注册时间。
		jb.append("following", this.following);
		jb.append("allow_all_act_msg", this.isAllow_all_act_msg());
		jb.append("geo_enabled", this.isGeo_enabled());
		jb.append("verified", false);                                 //true代表是加V用户。
		jb.append("verified_type", -1);
		if (Constants.twitterCompatibleOutput) {
			jb.append("url", (String) null);
			jb.append("profile_background_image_url", (String) null);
			jb.append("protected", false);
			jb.append("profile_background_color", "ffffff");
			jb.append("profile_text_color", "000000");
			jb.append("profile_link_color", "0000ff");
			jb.append("profile_sidebar_fill_color", "e0ff92");
			jb.append("profile_sidebar_border_color", "87bc44");
			jb.append("utc_offset", "28800");
			jb.append("time_zone", "CST");
			jb.append("profile_background_tile", false);
			jb.append("notifications", false);
		}
		jb.append("remark", "");               //用户备注信息，只有在查询用户关系时才返回此字段。

		// A trimmed response carries only the latest status id, while an untrimmed one nests the
		// full status object. With no status, neither key is written.
		if (trimStatus) {
			if (this.status!=null){
				jb.append("status_id", this.status.id);
			}
		} else {
			if (this.status!=null){
				jb.append("status",this.status.toJsonObjV4(trimStatus, htmlEscape));
			}
		}
		jb.append("ptype", ptype); //用户头像的颜色，外部勿用
		jb.append("allow_all_comment",this.isAllow_all_comment());  //是否允许所有人对微博发表评论
		jb.append("avatar_large", this.getAvatarLarge());           //大头像地址。
		jb.append("avatar_hd",getAvatarHdUrl(this.avatar_hd_pid, this.avatar_hd_coordinates, 1024));              //高清大头像地址
		jb.append("verified_reason", "");           //认证原因。
		jb.append("follow_me", follow_me);           //该用户是否关注当前登录用户，true：是，false：否。
		jb.append("online_status", 0);
		jb.append("bi_followers_count", bi_followers_count);    //互粉数
		jb.append("lang", getLang());
		jb.append("star", 0);
		jb.append("mbtype", 0);
		jb.append("mbrank", 0);
		jb.append("block_word", "");
		//内网模式下输出扩展信息
		if (GlobalConfig.isIntranetMode && showExtend) {
		    // Level, type, fan level, badge and extend appear only in this intranet branch, so
		    // public output never shows them.
		    jb.append("level", this.level);//用户等级
		    jb.append("type", this.user_type);//用户分类
		    jb.append("ulevel", this.ulevel);//用户粉丝等级
            jb.append("badge",getBadge(this.sign,this.sign_ext));
            
			jb.append("extend",getExtend());
		}

		return jb.flip().toString();
	}
	/**
	 * 只支持个性域名
	 */
	@Override
	public String getProfileUrl() {
		// A path is built only when name splits on ':' into exactly two parts: "x:abc" gives
		// "p/abc". A name with no colon, with two or more colons, or ending in a colon ("abc:"
		// splits to one part) gives "".
		String url = "";
		if (this.name != null) {
			String[] suffix = this.name.split(":");
			if(suffix.length==2) {
				url = url + "p/" + suffix[1];
			}
		}
		return url;
	}
	
	/**
	 * Maps null to "" so description, url and domain are always written as strings.
	 */
	private static final String toValidString(String src) {
		return src==null?"":src;
	}
}

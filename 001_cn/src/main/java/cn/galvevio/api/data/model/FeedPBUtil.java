/*
 * Converts feed, status and user model objects into protobuf messages for output, and renders feed
 * bytes back into a short debug string. toPB serializes the result of toPBObjects, which maps each
 * status through toPBObject. That method embeds the author through toPBObject or toSimplePBObject
 * for users, and the retweet through a recursive toPBObject or the id-only toSimplePBObject. Flags
 * are passed down the chain unchanged except where a nested call fixes them, so choices made at
 * the top shape every nested status. All methods are static and keep no shared state.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Feed;
import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.protobuf.FeedWrap;
import cn.galvevio.api.data.service.impl.LocationService;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.ApiEnv;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class FeedPBUtil {

	/**
	 * Shortcut for plain API output: DB-json form, retweet trimming, stats, basic-user and flag
	 * fields are all switched off.
	 */
	public static byte[] toPB(Feed feed, boolean trimUser, boolean htmlEscape, int trimLevel) {
		return toPB(feed, false, trimUser, false, htmlEscape, false, false, false, trimLevel);		
	}
	
	/**
	 * Builds the whole feed message through toPBObjects and returns its protobuf wire bytes.
	 */
	public static byte[] toPB(Feed feed, boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser, boolean showFlag, int trimLevel) {
		FeedWrap.Feed feedPB = toPBObjects( feed,  isToDBJson,  trimUser,  trimRt,  htmlEscape,  showStat, showBasicUser, showFlag, trimLevel);
		return feedPB.toByteArray();
	}

	
	
	/**
	 * @param trimLevel
	 * -------------------------------
	 * trimLevel	包含/不包含的信息
	 * 0-			包含truncated及in_reply_to相关字段
	 * 1-			不包含thumbnail_pic,bmiddle_pic,original_pic
	 * -------------------------------
	 */
	public static FeedWrap.Feed toPBObjects(Feed feed, boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser, boolean showFlag, int trimLevel) {
		// trimLevel 0 keeps the truncated and in_reply_to fields, and 1 drops the thumbnail,
		// bmiddle and original picture fields. Any other value, e.g. 2, drops the reply fields
		// like 1 does but keeps the pictures, because the checks are trimLevel==0 and
		// trimLevel!=1.
		FeedWrap.Feed.Builder fb = FeedWrap.Feed.newBuilder();

		List<FeedWrap.Feed.Status> statusList = new ArrayList<FeedWrap.Feed.Status>();
		if (feed != null) {
			// Statuses keep the order of feed.statuses, and each one is converted with the same
			// flags.
			for (Status status : feed.statuses) {
				statusList.add(toPBObject(status, isToDBJson, trimUser, trimRt, htmlEscape, showStat, showBasicUser, showFlag, trimLevel));
			}
		}
		fb.addAllStatuses(statusList);
		fb.addAllFilteredIds(CollectionUtils.arrayToList(feed.filterdId));
		
		//广告
		if (feed.adId != null && feed.adMark != null) {
			 // Ad ids and marks are parallel arrays. The ad block is written only when they are
			 // non-empty and of equal length, so 3 ids with 2 marks write no ad at all rather than
			 // a partial pairing.
			 if(feed.adId.length > 0 && feed.adMark.length == feed.adId.length){
                 FeedWrap.Feed.Ad.Builder ad = FeedWrap.Feed.Ad.newBuilder();
                 for (int i = 0; i < feed.adId.length; i++) {
                     FeedWrap.Feed.Item.Builder item = FeedWrap.Feed.Item.newBuilder();
                     item.setId(feed.adId[i]);
                     item.setMark(feed.adMark[i]);
                     ad.addItem(item.build());
                 }
                 fb.setAd(ad.build());
             }
		} 	
		
		// Advertise ids are written whenever the array is present, so an empty array still sets an
		// empty advertise block.
		if(feed.advertises != null) {			
			 FeedWrap.Feed.Advertise.Builder adv = FeedWrap.Feed.Advertise.newBuilder();
			 adv.addAllId(CollectionUtils.arrayToList(feed.advertises));
			 fb.setAdvertise(adv);
		}

		fb.setTotalNumber(feed.totalNumber);
		fb.setNextCursor(feed.nextCursor);
		fb.setPreviousCursor(feed.previousCursor);
		
		// Interval is optional, and zero or a negative value leaves the field unset.
		if(feed.interval > 0){
		    fb.setInterval(feed.interval);
		}
		// State is set to true on every feed built here, and parseFromPB prints it first.
		fb.setState(true);
		return fb.build();
	}

	
	/**
	 * Id-only form of a status, holding the id and the stored author uid. It is used for retweets
	 * when trimRt is set.
	 */
	public static FeedWrap.Feed.Status toSimplePBObject(Status status) {
		FeedWrap.Feed.Status.Builder b = FeedWrap.Feed.Status.newBuilder();
		b.setId(status.id);
		b.setUid(status.uid_db);
		return b.build();
	}
	
	
	/**
	 * only id and screen_name
	 */
	public static FeedWrap.Feed.User toSimplePBObject(SinaUser user, boolean htmlEscape) {
		// Used for status authors when both trimUser and showBasicUser are set.
		FeedWrap.Feed.User.Builder b = FeedWrap.Feed.User.newBuilder();
		b.setId(user.id);
		b.setScreenName(htmlEscape ? Util.toEscChar(user.screen_name) : user.screen_name);
		return b.build();
	}
	
	public static FeedWrap.Feed.User toPBObject(SinaUser user, boolean trimStatus, boolean showExtend, boolean htmlEscape) {
		// Builds the full user message. trimStatus chooses between the latest status id and a
		// fully converted latest status, and showExtend has effect only in intranet mode.
		FeedWrap.Feed.User.Builder b = FeedWrap.Feed.User.newBuilder();
		
		b.setId(user.id);
		b.setScreenName(htmlEscape ? Util.toEscChar(user.screen_name) : user.screen_name);
		
		// Province and city codes are resolved to names through LocationService, and country is
		// written only when it resolves to non-null.
		final Location location = LocationService.getLocationInfo(user.getProvince(), user.getCity(), true);
		if(location.getCountry() != null) b.setCountry(location.getCountry());
		b.setProvince(location.getProvince());
		b.setCity(location.getCity());
		// toValidString turns a null description or url into an empty string before any escaping
		// is applied.
		b.setDescription(htmlEscape ? Util.toEscChar(toValidString(user.description)) : toValidString(user.description));
		b.setUrl(htmlEscape ? Util.toEscChar(toValidString(user.url)) : toValidString(user.url));
		
		b.setProfileImageUrl(user.getProfileImgUrl());
		
		// Each cover image needs both a pid and coordinates. The desktop cover passes true as the
		// last argument and the phone cover passes false.
		if (StringUtils.isNotBlank(user.coverImg_pid) && StringUtils.isNotBlank(user.coverImg_coordinates)) {
            b.setCoverImage(user.getCoverImgUrl(user.coverImg_pid,user.coverImg_coordinates,true));
        }
	   if (StringUtils.isNotBlank(user.coverImg_pid_mobile) && StringUtils.isNotBlank(user.coverImg_coordinates_iphone)) {
            b.setCoverImagePhone(user.getCoverImgUrl(user.coverImg_pid_mobile,user.coverImg_coordinates_iphone,false));
       }
		
		user.getProfileUrl();
		
		if (user.gender != null) b.setGender(user.gender.toValue());
		b.setFollowersCount(user.followers_count);
		// Friends count is capped, so a count above Constants.MAX_FRIEND_VIP_COUNT is reported as
		// that constant.
		b.setFriendsCount(user.friends_count>Constants.MAX_FRIEND_VIP_COUNT?Constants.MAX_FRIEND_VIP_COUNT:user.friends_count);
		b.setFollowing(user.following);
		b.setAllowAllActMsg(user.isAllow_all_act_msg());
		b.setVerified(user.isVerified());
		b.setVerifiedType(user.getVerifiedType());
		// Remark is trimmed of surrounding whitespace, and a null remark becomes an empty string,
		// so the field is always set.
		if(user.remark != null) {
			b.setRemark(htmlEscape ? Util.toEscChar(user.remark.trim()) : user.remark.trim());
		}
		else {
			b.setRemark("");
		}
		// With trimStatus only the latest status id is written. Otherwise the status is converted
		// with trimLevel 1 and trimUser false, so its author is embedded in full. That author is
		// built with trimStatus true, which stops the nesting one level down.
		if (trimStatus) {
			if(user.status!=null)
				b.setStatusId(user.status.id);
		}
		else {
			if(user.status!=null)
				b.setStatus(toPBObject(user.status, false, trimStatus, false, htmlEscape, false, false, false, 1));
		}
		b.setAvatarLarge(user.getAvatarLarge());
		b.setAvatarHd(user.getAvatarHdUrl(user.avatar_hd_pid,user.avatar_hd_coordinates,1024));
		
		// These fields are blank for unverified users. For verified users with htmlEscape the raw
		// value is passed, with null becoming "". Without htmlEscape, one level of HTML escaping is
		// undone and null becomes "".
		b.setVerifiedReason(user.isVerified() ? (htmlEscape ? toValidString(user.verified_reason) : Util.htmlUnEscapeOnce(user.verified_reason == null ? "" : user.verified_reason)) : "");
		b.setVerifiedTrade(user.isVerified() ? (htmlEscape ? toValidString(user.verified_trade) : Util.htmlUnEscapeOnce(user.verified_trade == null ? "" : user.verified_trade)) : "");
		b.setVerifiedReasonUrl(user.isVerified() ? (htmlEscape ? toValidString(user.verified_reason_url) : Util.htmlUnEscapeOnce(user.verified_reason_url == null ? "" : user.verified_reason_url)) : "");
		b.setVerifiedSource(user.isVerified() ? (htmlEscape ? toValidString(user.verified_source) : Util.htmlUnEscapeOnce(user.verified_source == null ? "" : user.verified_source)) : "");
		b.setVerifiedSourceUrl(user.isVerified() ? (htmlEscape ? toValidString(user.verified_source_url) : Util.htmlUnEscapeOnce(user.verified_source_url == null ? "" : user.verified_source_url)) : "");
		
		b.setFollowMe(user.follow_me);
		
		b.setMbtype(user.mbtype);
		b.setMbrank(user.mbrank);
		// Level and the trimmed extend data are exposed only in intranet mode and only when
		// showExtend is set.
		if(GlobalConfig.isIntranetMode&&showExtend){
			b.setLevel(user.level);
			b.setExtend(user.getTrimExtend().toString());
		}
		
		// Optional string fields like this one are written only when they are non-null and
		// non-empty, leaving the protobuf field unset otherwise.
		if(user.ability_tags != null && !"".equals(user.ability_tags)){
			b.setAbilityTags(htmlEscape ? Util.toEscChar(user.ability_tags) : user.ability_tags);
		}
		
		if(user.unicom_free_pc != null && !"".equals(user.unicom_free_pc)){
			b.setUnicomFreePc(user.unicom_free_pc);
		}
		
		// Location rights is written only for the value 1, and any other value leaves it unset.
		if(user.location_rights == 1){
			b.setLocationRights(1);
		}

        if(user.menu != null && !"".equals(user.menu)){
            b.setMenu(user.menu);
        }
		return b.build();
	}
	
	
	
	public static FeedWrap.Feed.Status toPBObject(Status status, boolean isToDBJson, boolean trimUser, boolean trimRt, boolean htmlEscape, boolean showStat, boolean showBasicUser, boolean showFlag, int trimLevel) {
		// Converts one status. A deleted estate writes the id and marker and then only the shared
		// tail fields from the counts onward. An apiState of 1 outside DB-json mode returns early
		// with replacement text.
		FeedWrap.Feed.Status.Builder b = FeedWrap.Feed.Status.newBuilder();
		
		// estate skips all content fields: only id and the "deleted" marker are set before the
		// counts, visibility and extras below.
		if(status.estate){
			b.setId(status.id);
			b.setEstate("deleted");
		}else{
			b.setCreatedAt(ApiUtil.formatDate(status.created_at, ""));
			b.setId(status.id);
			b.setMid(status.mid);
			b.setIdstr(String.valueOf(status.id));
			
			if (showFlag) {
				b.setFlag(status.flag);
			}
			
			// Hidden status in API output: the text is replaced, and the method returns before the
			// author, retweet, counts and visibility are written. In DB-json mode this branch is
			// skipped and the stored content is kept.
			if (status.apiState == 1 && !isToDBJson) {
				final String DEL_TEXT = "抱歉，此微博已被删除。查看帮助：http://t.cn/8sYl7Qb";
				// The fixed deletion notice passes through as is. Any other text is replaced by
				// the message that Status picks for status.state.
				if(DEL_TEXT.equals(status.text)){
					b.setText(DEL_TEXT);
				}else{
					String text = Status.getTextForNotShowStatus(status.state);
					b.setText(text);
				}
	
				
				// The internal state is exposed only in intranet mode.
				if (GlobalConfig.isIntranetMode) b.setState(status.state);
				b.setDeleted("1");
				
				return b.build();
			}
			
			// Null text is normalized on the passed Status object itself, so the caller's instance
			// is modified.
			status.text = (status.text == null ? "" : status.text);
			b.setText(htmlEscape ? Util.toEscChar(status.text) : status.text);
			// A status without a post source gets the JSON of PostSource.defaultPostSource.
			if(status.postSource != null){   
				b.setPostSource(status.postSource.toJsonObj().toString());
			}else{
				b.setPostSource(PostSource.defaultPostSource.toJsonObj().toString());
			}
			b.setFavorited(status.favorited);
			if (trimLevel==0) {
				b.setTruncated(status.truncated);
				b.setInReplyToStatusId(Status.toValidString(status.in_reply_to_status_id));
				b.setInReplyToUserId(Status.toValidString(status.in_reply_to_user_id));
				b.setInReplyToScreenName(Status.toValidString(status.in_reply_to_screen_name));
			}
			appendPicFields(b, status, trimLevel);
			// Geo is written as a point string only if the author allows geo at the creation time
			// and both coordinates are present. For example, 39.9 and 116.4 give {"type":
			// "Point","coordinates": [39.9, 116.4]}. If the author check passes but a coordinate
			// is out of range, geo stays unset rather than becoming "".
			if (status.author != null && status.author.canShowGeo(status.created_at) && status.latitude != null && status.longitude != null) {
				if (Util.isLatitude(status.latitude) && Util.isLongitude(status.longitude)) {
					String rawData = "{\"type\": \"Point\",\"coordinates\": [" + status.latitude + ", " + status.longitude + "]}";
					b.setGeo(rawData);
				}
			} else {
				b.setGeo("");
			}
			if (status.author != null) {
				// Author placement: DB-json stores only uid_db, and trimUser writes either the
				// id-and-name user (with showBasicUser) or just the uid. Otherwise the full user
				// is embedded, with its own status reduced to an id.
				if (isToDBJson) {
					b.setUidDb(status.author.id);
				} else {
					if (trimUser) 
					{
						if (showBasicUser) 
						{
							FeedWrap.Feed.User user = toSimplePBObject(status.author, htmlEscape);
							b.setUser(user);
						} 
						else 
						{
							b.setUid(status.author.id);
						}
					} 
					else 
					{
						FeedWrap.Feed.User user = toPBObject(status.author, true, true, htmlEscape);
						b.setUser(user);
					}
				}
			}
			
			// A retweet is handled only when its id is positive. pid is set only when the parent
			// retweet id differs from the retweeted id: parent 5 with rt 7 sets pid 5, while
			// parent 7 with rt 7 leaves it unset.
			if (status.rt != null && status.rt.id > 0) {
				if(status.parent_rt_id_db > 0&&status.parent_rt_id_db!=status.rt.id){
					b.setPid(status.parent_rt_id_db);
				}
				
				if (isToDBJson) 
				{
					// DB-json keeps references only: the retweet id, its mid when present, and the
					// parent id even when it is zero.
					b.setRtIdDb(status.rt.id);
					if(status.rt.mid != null) {
						b.setRtMidDb(status.rt.mid);
					}
					b.setParentRtIdDb(status.parent_rt_id_db);
				} 
				else 
				{
					if (trimRt) {
						FeedWrap.Feed.Status rtstatus = toSimplePBObject(status.rt);
						b.setRetweetedStatus(rtstatus);
					} else {
						// Full recursion keeps trimUser, htmlEscape, showStat and trimLevel. It
						// turns off DB-json, basic-user and flag output, and passes trimRt false,
						// so the nested retweet is expanded in full too.
						FeedWrap.Feed.Status rtstatus = toPBObject(status.rt, false, trimUser, false, htmlEscape, showStat, false, false,  trimLevel);
						b.setRetweetedStatus(rtstatus);
					}
				}
			}
			
			if (status.annotationOfJson != null) {
				b.setAnnotations(status.annotationOfJson);
			}
		}
		// From here on, fields are written for every status that did not take the early return,
		// including deleted-estate ones.
		b.setRepostsCount(status.reposts_count);
		b.setCommentsCount(status.comments_count);
		b.setAttitudesCount(status.attitudes_count);

		if (status.is_liked) {
			b.setLiked(status.is_liked);
		}
		b.setMlevel(WeiboStateUtil.getRumor(status.weiboState));
		
		// The visibility code comes from the first check that matches, in order: self 1, close
		// friends 4, group 3, s-group 5. A bilateral status gives 6 when StatusHelper.isSassMoment
		// is false and 7 when it is true, and 0 otherwise. A status with both self and group flags
		// gets 1.
		int visible = 0;
		if (StatusFlagUtil.containsFeaturePos(status.flag,
				StatusFlagUtil.FilterPosition.filter_visibility_self)) {
			visible = 1;
		} else if (StatusFlagUtil.containsFeaturePos(status.flag,
				StatusFlagUtil.FilterPosition.filter_closefriends)) {
			visible = 4;
		} else if (StatusFlagUtil.containsFeaturePos(status.flag,
				StatusFlagUtil.FilterPosition.filter_visibility_group)) {
			visible = 3;
		}else if( StatusFlagUtil.isSGroupStatus(status.flag)){
			visible = 5;
		}else if(StatusFlagUtil.isBilateralStatus(status.flag) &&
				!StatusHelper.isSassMoment(status.state)){
			visible = 6;
		}else if(StatusFlagUtil.isBilateralStatus(status.flag) &&
					StatusHelper.isSassMoment(status.state)){
				visible = 7;
		}
		
		
		// The code is wrapped into JSON by the status's visibleJson and stored as a string.
		String viStr = status.visibleJson(visible).toString();
		b.setVisible(viStr);
		
		// Feature is written only when the happy feature flag is set, as 9, and is left unset
		// otherwise.
		int feature = 0;
        if (StatusFlagUtil.containsFeaturePos(status.flag, StatusFlagUtil.FeaturePosition.POSITION_HAPPY)) {
            feature = 9;
        }
        if(feature == 9){
            b.setFeature(feature);
        }
		
		if (status.tags != null) {
			b.addAllTags(status.tags);
		}
		// Latest uids are added only when the list is non-null and non-empty.
		if(status.statusLatestUids!=null&&status.statusLatestUids.size()>0){
			b.addAllUids(status.statusLatestUids);
		}
		if (status.unread_count != null) {
			b.setUnreadCount(status.unread_count);
		}
		// showStat exposes both the internal state and apiState.
		if (showStat) {
			b.setState(status.state);
			b.setApiState(status.apiState);
		}
		if (status.expireTime > 0) {
			b.setExpireTime(status.expireTime);
		}
		
		if (status.cardInfos != null) {
			// An empty card list writes no url objects, as a null list does.
			List<String> cardJsons = new ArrayList<>(status.cardInfos.size());
			// Each card is stored as its own JSON string in the url objects list, in list order.
			for (CardInfo cardInfo : status.cardInfos) {
				cardJsons.add(cardInfo.toJsonObj().toString());
			}
			b.addAllUrlObjects(cardJsons);
		}
		
		// Group info needs both a non-null name and a positive gid.
		if(status.groupName != null && status.gid > 0){
			 FeedWrap.Feed.Status.GroupName.Builder group = FeedWrap.Feed.Status.GroupName.newBuilder();
			 group.setName(status.groupName);
			 group.setGroupUnreadCount(status.groupUnreadCount);
			 group.setGid(status.gid);
			 b.setGroup(group.build());
		}
		return b.build();
	}
	
	/**
	 * 处理图片相关字段
	 */
	private static void appendPicFields(FeedWrap.Feed.Status.Builder b, Status status, int trimLevel) {
		// Picture fields all depend on thumbnail_pic being present. The id list comes from
		// getPicIDs, not from the picture url fields.
		if (status.thumbnail_pic != null) {
			List<String> pidList = CollectionUtils.arrayToList(status.getPicIDs());
			// 内网模式下返回pid，否则返回pic_urls
			if(ApiEnv.isIntranetMode()){
				b.addAllPicIds(pidList);
			}else{
				List<String> jbs = buildPicUrls(status.getPicIDs());
				b.addAllPicUrls(jbs);
			}
			
			if (trimLevel != 1) {
				b.setThumbnailPic(status.thumbnail_pic);
				b.setBmiddlePic(status.bmiddle_pic);
				b.setOriginalPic(status.original_pic);
			}
		}
	}
	
	/**
	 * Each pid becomes a one-key JSON string holding its thumbnail url under "thumbnail_pic". Pids
	 * whose url is blank are skipped, so the result can be shorter than the input.
	 */
	private static List<String> buildPicUrls(String[] pids) {
		List<String> jbs = new ArrayList<String>();
		String key = "thumbnail_pic";
		JsonBuilder jb;
		for (String pid : pids) {
			jb = new JsonBuilder();
			String url = Util.getPicUrl(pid, key);
			if (StringUtils.isNotBlank(url)) {
				jb.append(key, url);
				jb.flip();
				jbs.add(jb.toString());
			}

		}
		return jbs;
	}
	
	/**
	 * Debug rendering of feed bytes, e.g. "state:true;statusid:1; text:hi; user:a; totalNumber:1".
	 * Null bytes give an empty string, and so do unparsable bytes, after a warning is logged.
	 */
	public static String parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				FeedWrap.Feed pb = FeedWrap.Feed.parseFrom(bytes);
				String result = "";
				List<FeedWrap.Feed.Status> statuses = pb.getStatusesList();
				result += "state:" + pb.getState();
				for (FeedWrap.Feed.Status status : statuses) {
					result += ";statusid:" + status.getId() + "; text:"
							+ status.getText() + "; user:"
							+ status.getUser().getScreenName();
				}
				result += "; totalNumber:" + pb.getTotalNumber();
				return result;
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return "";
			}
		} else {
			return "";
		}
	}


	/**
	 * Maps null to an empty string, since protobuf setters reject null.
	 */
	private final static String toValidString(String src) {
		return src == null ? "" : src;
	}
	
	public static void main(String[] args) {
		Status s =new Status();
		s.id = 1l;
		s.mid = "2";
		s.annotationOfJson = "";
		s.expireTime = System.currentTimeMillis();
	}
	
}

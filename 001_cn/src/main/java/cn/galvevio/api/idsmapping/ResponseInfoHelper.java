/*
 * Resolves a request path to a preset ResponseInfo, built from a list of id field names, a Type, a
 * set of response nodes and, for some, a trailing true flag. Constant ResponseInfo objects are
 * defined first. Static maps then bind literal paths to them, and a further map binds regex paths
 * for V3 routes that carry a trailing argument. getV3ResponseInfo tries the exact V3 table and
 * then the regex table. getV4ResponseInfo tries the V4 table, then the V3 table, then the same
 * regex scan. Every table is filled during class initialization in declaration order, and the two
 * lookups only read them.
 */
package cn.galvevio.api.idsmapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static tables and static lookups, so no instance of this class is needed or keeps any
 * state.
 */
public class ResponseInfoHelper {

	/**
	 * Field names passed to every V3 ResponseInfo below; the V4 list further down starts with the
	 * same two names and adds idstr, the cursor fields and two status-id spellings.
	 */
	public static final String[] V3_IDS_NAMES = new String[]{"id",
		"in_reply_to_status_id"};
	/**
	 * The same node array goes into all four V3 constants, so among them only the Type and the
	 * trailing flag differ.
	 */
	public static final ResponseInfo.Node[] V3_NODE = new ResponseInfo.Node[]{
		ResponseInfo.Node.STSTUS, ResponseInfo.Node.COMMENT,
		ResponseInfo.Node.RETWEETED_STATUS};

	/*
	 * id map when new to old
	 */
	public static final ResponseInfo V3_STATUS_RESPINFO = new ResponseInfo(
			V3_IDS_NAMES, Type.STATUS, V3_NODE);
	
	/**
	 * Built from the same field names and nodes as the status info, with Type.COMMENT as the only
	 * difference.
	 */
	public static final ResponseInfo V3_COMMENT_RESPINFO = new ResponseInfo(
			V3_IDS_NAMES, Type.COMMENT, V3_NODE);
	
	/**
	 * Used for the user, friendship, account and report paths in the tables below, that is, for
	 * paths whose responses are neither status nor comment lists.
	 */
	public static final ResponseInfo V3_OTHER_RESPINFO = new ResponseInfo(
			V3_IDS_NAMES, Type.OHTER, V3_NODE);

	/*
	 * id map when old to new
	 */
	public static final ResponseInfo V3_STATUS_RESPINFO_OLDTONEW = new ResponseInfo(
			V3_IDS_NAMES, Type.OHTER, V3_NODE, true);

	/**
	 * Exact-path table consulted first by getV3ResponseInfo and second by getV4ResponseInfo.
	 * HashMap.get compares with String.equals, so a path with a query string, a trailing slash or
	 * different case misses here. The put calls run in the instance initializer of this anonymous
	 * HashMap subclass while the class initializes, so this field must stay below the constants it
	 * stores; declared above them, it would store null values.
	 */
	public static Map<String, ResponseInfo> V3_STATUS_RESPINFO_MAP = new HashMap<String, ResponseInfo>() {
		{

			// This key is put again a few lines down with the same value; a later put replaces an
			// earlier one, so an edit made to only this line would be overridden.
			put("/statuses/mentions/comments", V3_COMMENT_RESPINFO);

			put("/statuses/upload", V3_STATUS_RESPINFO);
			put("/statuses/batch_show", V3_STATUS_RESPINFO);
			put("/statuses/batch_timeline", V3_STATUS_RESPINFO);
			put("/statuses/bilateral_timeline", V3_STATUS_RESPINFO);
			
			put("/statuses/comment/destroy_batch", V3_COMMENT_RESPINFO);

			
			put("/statuses/mentions/comments", V3_COMMENT_RESPINFO);
			put("/statuses/comment", V3_COMMENT_RESPINFO);
			put("/statuses/comments_by_me", V3_COMMENT_RESPINFO);
			put("/statuses/comments_timeline", V3_COMMENT_RESPINFO);
			put("/statuses/comments_to_me", V3_COMMENT_RESPINFO);
			put("/statuses/comments", V3_COMMENT_RESPINFO);
			
			put("/statuses/counts", V3_STATUS_RESPINFO);
			put("/statuses/followers", V3_OTHER_RESPINFO);
			put("/statuses/friends_timeline", V3_STATUS_RESPINFO);
			put("/statuses/friends", V3_OTHER_RESPINFO);
			put("/statuses/magic_followers", V3_OTHER_RESPINFO);
			put("/statuses/mentions", V3_STATUS_RESPINFO);
			put("/statuses/public_timeline", V3_STATUS_RESPINFO);
			put("/statuses/repost", V3_STATUS_RESPINFO);
			put("/statuses/show", V3_STATUS_RESPINFO);
			put("/statuses/destroy", V3_STATUS_RESPINFO);
			put("/statuses/retweet", V3_STATUS_RESPINFO);
			put("/statuses/reply", V3_STATUS_RESPINFO);
			put("/statuses/repost_by_me", V3_STATUS_RESPINFO);
			put("/statuses/repost_timeline", V3_STATUS_RESPINFO);
			put("/statuses/update", V3_STATUS_RESPINFO);
			put("/statuses/upload_url_text", V3_STATUS_RESPINFO);
			put("/statuses/user_timeline", V3_STATUS_RESPINFO);
			
			put("/statuses/hot/comments_daily", V3_COMMENT_RESPINFO);
			put("/statuses/hot/comments_weekly", V3_COMMENT_RESPINFO);
			put("/statuses/hot/repost_daily", V3_STATUS_RESPINFO);
			put("/statuses/hot/repost_weekly", V3_STATUS_RESPINFO);

			put("/friendships/friends/bilateral", V3_OTHER_RESPINFO);
						
			put("/search/geo/users", V3_OTHER_RESPINFO);
			
			put("/friendships/create_batch", V3_OTHER_RESPINFO);
			
			put("/users/batch_show", V3_OTHER_RESPINFO);
			
			put("/friendships/destroy", V3_OTHER_RESPINFO);

			
			put("/account/update_profile", V3_OTHER_RESPINFO);
			
			put("/users/suggestions", V3_OTHER_RESPINFO);
			

			// Second put of a key already added above with the same value; the two must be edited
			// together, because the later one wins.
			put("/friendships/friends/bilateral", V3_OTHER_RESPINFO);
			

			
			put("/users/hot", V3_OTHER_RESPINFO);
			put("/users/hotusers", V3_OTHER_RESPINFO);
			put("/users/domain_show", V3_OTHER_RESPINFO);
			put("/users/hot_yesterday", V3_OTHER_RESPINFO);
			put("/report/spam", V3_OTHER_RESPINFO);
			put("/report_spam", V3_OTHER_RESPINFO);

			put("/users/search", V3_OTHER_RESPINFO);
			put("/account/update_privacy", V3_OTHER_RESPINFO);
			put("/account/end_session", V3_OTHER_RESPINFO);
			put("/account/verify_credentials", V3_OTHER_RESPINFO);
			put("/users/show", V3_OTHER_RESPINFO);

			// Exact favorites paths get the old-to-new info, while "/favorites/<something>" that
			// misses this table falls through to the regex entry, which yields V3_STATUS_RESPINFO
			// instead.
			put("/favorites", V3_STATUS_RESPINFO_OLDTONEW);
			put("/favorites/destroy_batch", V3_STATUS_RESPINFO_OLDTONEW);
			
			put("/rank/trends/reposts_hourly_sp", V3_STATUS_RESPINFO);
			put("/trends/statuses", V3_STATUS_RESPINFO);
			put("/search/geo/statuses", V3_STATUS_RESPINFO);
			
			
			// Repeats the earlier destroy_batch entry with the same value; this later put is the
			// one that stays in the map.
			put("/statuses/comment/destroy_batch", V3_COMMENT_RESPINFO);
		}
	};
	

	/**
	 * Keys are regular expressions, not literal paths. They are compiled into
	 * V3_RESTFUL_PATH_REGEX and matched with find, so a pattern may match anywhere inside the
	 * path. For example, "/statuses/show/[0-9]+" accepts "/statuses/show/42" and also
	 * "/statuses/show/42abc", because find succeeds once the digits are seen.
	 */
	public static Map<String, ResponseInfo> V3_RESTFUL_STATUS_RESPINFO_MAP = new HashMap<String, ResponseInfo>() {
		{
			// [0-9]+ needs at least one digit. So "/statuses/user_timeline/" misses this entry,
			// misses the exact table, matches no other pattern, and resolves to null.
			put("/statuses/user_timeline/[0-9]+", V3_STATUS_RESPINFO);
			put("/statuses/friends/[0-9]+", V3_OTHER_RESPINFO);
			put("/statuses/followers/[0-9]+", V3_OTHER_RESPINFO);
			put("/statuses/repost/[0-9]+", V3_STATUS_RESPINFO);
			put("/statuses/retweet/[0-9]+", V3_STATUS_RESPINFO);
			put("/statuses/show/[0-9]+", V3_STATUS_RESPINFO);
			put("/statuses/destroy/[0-9]+", V3_STATUS_RESPINFO);
			
			// ".*" also accepts an empty tail. For example, "/friendships/create_batch/123,456"
			// and "/friendships/create_batch/" both match and give V3_OTHER_RESPINFO.
			put("/friendships/create_batch/.*", V3_OTHER_RESPINFO);
			put("/friendships/destroy/.*", V3_OTHER_RESPINFO);

			
			put("/users/show/.*", V3_OTHER_RESPINFO);
			// Unlike the exact "/favorites" entries, this regex maps to the plain status info.
			// "/favorites/destroy_batch" never reaches it, because the exact table answers first.
			put("/favorites/.*", V3_STATUS_RESPINFO);
			put("/statuses/comment_destroy/.*", V3_COMMENT_RESPINFO);
		}
	};

	/**
	 * Field names for V4 infos; a superset of the V3 list.
	 */
	public static final String[] V4_IDS_NAMES = new String[]{"id",
			"in_reply_to_status_id", "idstr", "previous_cursor", "next_cursor",
			"statusId", "status_id"};
	/**
	 * Eight nodes, covering the plural list nodes (statuses, comments, reposts) as well as the
	 * single-object nodes used in V3.
	 */
	public static final ResponseInfo.Node[] V4_NODE = new ResponseInfo.Node[]{
			ResponseInfo.Node.STATUSES,
			ResponseInfo.Node.STSTUS,
			ResponseInfo.Node.COMMENT,
			ResponseInfo.Node.COMMENTS,
			ResponseInfo.Node.REPLY_COMMENT,
			ResponseInfo.Node.RETWEETED_STATUS,
			ResponseInfo.Node.REPOSTS,
			ResponseInfo.Node.FILTER_LIST

	};

	/*
	 * id map when new to old
	 */
	public static final ResponseInfo V4_STATUS_RESPINFO = new ResponseInfo(
			V4_IDS_NAMES, Type.STATUS, V4_NODE);
	/**
	 * Same arguments as V4_STATUS_RESPINFO apart from Type.COMMENT.
	 */
	public static final ResponseInfo V4_COMMENT_RESPINFO = new ResponseInfo(
			V4_IDS_NAMES, Type.COMMENT, V4_NODE);
	/**
	 * Type.OHTER with the V4 field names and nodes; its old-to-new twin below differs only by the
	 * trailing true flag.
	 */
	public static final ResponseInfo V4_OTHER_RESPINFO = new ResponseInfo(
			V4_IDS_NAMES, Type.OHTER, V4_NODE);

	/*
	 * id map when old to new
	 */
	public static final ResponseInfo V4_OTHER_RESPINFO_OLDTONEW = new ResponseInfo(
			V4_IDS_NAMES, Type.OHTER, V4_NODE, true);

	/*
	 * query ID should to old
	 */
	public static final ResponseInfo V4_QUERYID_RESPINFO_STATUS = new ResponseInfo(
			1, Type.STATUS);

	/*
	 * query ID should to old
	 */
	public static final ResponseInfo V4_QUERYID_RESPINFO_COMMENT = new ResponseInfo(
			1, Type.COMMENT);

	/*
	 * query mid should to old
	 */
	public static final ResponseInfo V4_QUERY_MID_RESPINFO_STATUS = new ResponseInfo(
			2, Type.STATUS);

	/*
	 * query mid should to old
	 */
	public static final ResponseInfo V4_QUERY_MID_RESPINFO_COMMENT = new ResponseInfo(
			2, Type.COMMENT);

	/**
	 * Exact-path table consulted first by getV4ResponseInfo. Every key starts with "/2", so a V4
	 * path never passes the prefix check that leads to the regex scan. For example,
	 * "/2/statuses/show/5" misses both exact tables and returns null. It is filled during class
	 * initialization in the same way as the V3 table.
	 */
	public static Map<String, ResponseInfo> V4_STATUS_RESPINFO_MAP = new HashMap<String, ResponseInfo>() {
		{
			put("/2/statuses/public_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/home_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/friends_timeline/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/friends_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/bilateral_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/bilateral_timeline/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/user_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/user_timeline/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/mix_user_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/private_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/private_timeline/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/timeline_batch", V4_STATUS_RESPINFO);
			put("/2/statuses/repost_timeline", V4_STATUS_RESPINFO);
			put("/2/statuses/repost_timeline/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/repost_by_me", V4_STATUS_RESPINFO);
			put("/2/statuses/mentions", V4_STATUS_RESPINFO);
			put("/2/statuses/mentions/ids", V4_STATUS_RESPINFO);

			// Both the singular and plural count paths are listed, because only an exact key hits.
			put("/2/statuses/count", V4_STATUS_RESPINFO);
			put("/2/statuses/counts", V4_STATUS_RESPINFO);
			put("/2/consoles/admin/statuses/counts", V4_STATUS_RESPINFO);
			put("/2/statuses/show", V4_STATUS_RESPINFO);
			put("/2/statuses/show_batch", V4_STATUS_RESPINFO);
			put("/2/statuses/hot/repost_daily", V4_STATUS_RESPINFO);
			put("/2/statuses/hot/repost_weekly", V4_STATUS_RESPINFO);
			put("/2/statuses/hot/comments_daily", V4_STATUS_RESPINFO);
			put("/2/statuses/hot/comments_weekly", V4_STATUS_RESPINFO);
			put("/2/statuses/get_filtered/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/repost", V4_STATUS_RESPINFO);
			put("/2/statuses/destroy", V4_STATUS_RESPINFO);
			put("/2/statuses/update", V4_STATUS_RESPINFO);
			put("/2/statuses/upload_url_text", V4_STATUS_RESPINFO);
			put("/2/statuses/upload", V4_STATUS_RESPINFO);
			put("/2/statuses/filter/create", V4_STATUS_RESPINFO);
			put("/2/statuses/update_status", V4_STATUS_RESPINFO);

			put("/2/statuses/tags", V4_STATUS_RESPINFO);
			put("/2/statuses/tags/show_batch", V4_STATUS_RESPINFO);
			put("/2/statuses/tag_timeline/ids", V4_STATUS_RESPINFO);
			put("/2/statuses/update_tags", V4_STATUS_RESPINFO);
			// 评论
			put("/2/comments/show", V4_COMMENT_RESPINFO);
			put("/2/comments/by_me", V4_COMMENT_RESPINFO);
			put("/2/comments/to_me", V4_COMMENT_RESPINFO);
			put("/2/comments/timeline", V4_COMMENT_RESPINFO);
			put("/2/comments/mentions", V4_COMMENT_RESPINFO);
			put("/2/comments/show_batch", V4_COMMENT_RESPINFO);
			put("/2/comments/conversation", V4_COMMENT_RESPINFO);
			put("/2/comments/create", V4_COMMENT_RESPINFO);
			put("/2/comments/destroy", V4_COMMENT_RESPINFO);
			put("/2/comments/destroy_batch", V4_COMMENT_RESPINFO);
			put("/2/comments/reply", V4_COMMENT_RESPINFO);
			// 用户
			put("/2/users/show", V4_OTHER_RESPINFO);
			put("/2/users/domain_show", V4_OTHER_RESPINFO);
			put("/2/users/show_batch/by_email", V4_OTHER_RESPINFO);
			put("/2/users/show_batch/by_phone", V4_OTHER_RESPINFO);
			put("/2/users/get_version", V4_OTHER_RESPINFO);
			put("/2/users/get_version_batch", V4_OTHER_RESPINFO);
			put("/2/users/is_new", V4_OTHER_RESPINFO);
			put("/2/users/counts", V4_OTHER_RESPINFO);
			put("/2/users/get_filtered", V4_OTHER_RESPINFO);
			put("/2/users/is_filtered", V4_OTHER_RESPINFO);
			put("/2/users/state", V4_OTHER_RESPINFO);
			// 关注
			put("/2/friendships/friends", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/sort_followers", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/sort_interactive", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/sort_nuf", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/sort_followers/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/sort_interactive/ids",
					V4_OTHER_RESPINFO);
			put("/2/friendships/friends/sort_nuf/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/in_common", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/bilateral", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/bilateral/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/admin/bilateral/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/remark_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/filter", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/companies", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/schools", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/tags", V4_OTHER_RESPINFO);
			put("/2/friendships/friends/zone_hot", V4_OTHER_RESPINFO);
			put("/2/friendships/followers", V4_OTHER_RESPINFO);
			put("/2/friendships/followers/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/old_follower", V4_OTHER_RESPINFO);
			put("/2/friendships/old_follower/id", V4_OTHER_RESPINFO);
			put("/2/friendships/followers/active", V4_OTHER_RESPINFO);
			put("/2/friendships/followers/sort_followers", V4_OTHER_RESPINFO);
			put("/2/friendships/followers/sort_interactive", V4_OTHER_RESPINFO);
			put("/2/friendships/followers/sort_followers/ids",
					V4_OTHER_RESPINFO);
			put("/2/friendships/followers/sort_interactive/ids",
					V4_OTHER_RESPINFO);
			put("/2/friendships/friends_chain/followers", V4_OTHER_RESPINFO);
			// 关注组
			put("/2/friendships/groups", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/timeline", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/timeline/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members/ids", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members/description", V4_OTHER_RESPINFO);
			put("/2/friendships/admin/groups/members/description",
					V4_OTHER_RESPINFO);
			put("/2/friendships/groups/is_member", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/listed", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/show", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/show_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/admin/groups/show_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/default", V4_OTHER_RESPINFO);

			// 密友

			put("/2/friendships/private", V4_OTHER_RESPINFO);
			put("/2/friendships/private/ids", V4_OTHER_RESPINFO);

			// 检测

			put("/2/friendships/exists_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/origin", V4_OTHER_RESPINFO);
			put("/2/friendships/show", V4_OTHER_RESPINFO);
			put("/2/friendships/exists_batch_internal", V4_OTHER_RESPINFO);
			put("/2/friendships/common_info", V4_OTHER_RESPINFO);
			// 写操作
			put("/2/friendships/create", V4_OTHER_RESPINFO);
			put("/2/friendships/force_create", V4_OTHER_RESPINFO);
			put("/2/friendships/create_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/destroy", V4_OTHER_RESPINFO);
			put("/2/friendships/followers/destroy", V4_OTHER_RESPINFO);
			put("/2/friendships/remark/update", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/create", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/update", V4_OTHER_RESPINFO);
			put("/2/friendships/admin/groups/modify", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/follow", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/destroy", V4_OTHER_RESPINFO);
			put("/2/friendships/admin/groups/destroy_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/admin/groups/destroy_members_description_batch",
					V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members/add", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members/add_batch", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members/update", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/members/destroy", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/order", V4_OTHER_RESPINFO);
			put("/2/friendships/groups/set_default", V4_OTHER_RESPINFO);
			// 密友的写操作

			put("/2/friendships/private/create", V4_OTHER_RESPINFO);
			put("/2/friendships/private/force_create", V4_OTHER_RESPINFO);
			put("/2/friendships/private/destroy", V4_OTHER_RESPINFO);

			// 收藏
			put("/2/favorites", V4_OTHER_RESPINFO_OLDTONEW);
			// Every favorites path in this block, reads and writes alike, uses the old-to-new
			// info.
			put("/2/favorites/ids", V4_OTHER_RESPINFO_OLDTONEW);
			put("/2/favorites/show", V4_OTHER_RESPINFO_OLDTONEW);
			put("/2/favorites/by_tags", V4_OTHER_RESPINFO_OLDTONEW);
			put("/2/favorites/by_tags/ids", V4_OTHER_RESPINFO_OLDTONEW);
			put("/2/favorites/is_favorited", V4_OTHER_RESPINFO_OLDTONEW);
			// 收藏的写操作
			put("/2/favorites/create", V4_OTHER_RESPINFO_OLDTONEW);
			put("/2/favorites/destroy", V4_OTHER_RESPINFO_OLDTONEW);
			put("/2/favorites/tags/update", V4_OTHER_RESPINFO_OLDTONEW);

			// trends

			put("/2/trends/timeline", V4_STATUS_RESPINFO);
			put("/2/trends/statuses/top", V4_STATUS_RESPINFO);

			// 列表
			put("/2/lists/members/timeline", V4_STATUS_RESPINFO);
			put("/2/lists/members/timeline/ids", V4_OTHER_RESPINFO);
			put("/2/lists/members/timeline/search", V4_STATUS_RESPINFO);
			put("/2/lists/members/show", V4_OTHER_RESPINFO);
			put("/2/lists/subscribers/show", V4_OTHER_RESPINFO);
			put("/2/lists/show/members", V4_OTHER_RESPINFO);
			// 列表的写操作

			put("/2/lists/create", V4_OTHER_RESPINFO);
			put("/2/lists/update", V4_OTHER_RESPINFO);
			put("/2/lists/member/add", V4_OTHER_RESPINFO);
			put("/2/lists/member/destroy", V4_OTHER_RESPINFO);
			// 推荐
			put("/2/suggestions/users/by_status", V4_OTHER_RESPINFO);
			put("/2/suggestions/statuses/reorder", V4_STATUS_RESPINFO);
			put("/2/suggestions/statuses/reorder/ids", V4_STATUS_RESPINFO);
			put("/2/suggestions/statuses/hot", V4_STATUS_RESPINFO);
			put("/2/suggestions/users/hot", V4_OTHER_RESPINFO);
			put("/2/suggestions/users/may_interested", V4_OTHER_RESPINFO);
			put("/2/suggestions/users/worth_follow", V4_OTHER_RESPINFO);
			// 管理员接口

			put("/2/consoles/admin/status", V4_STATUS_RESPINFO);
			put("/2/consoles/admin/statuses/friends_timeline/ids",
					V4_STATUS_RESPINFO);

			put("/2/consoles/admin/comment", V4_COMMENT_RESPINFO);
			put("/2/consoles/admin/update_status_geo", V4_STATUS_RESPINFO);

			// The same key and value are put twice; the second put leaves the map unchanged.
			put("/2/statuses/hot/zone_repost", V4_STATUS_RESPINFO);
			put("/2/statuses/hot/zone_repost", V4_STATUS_RESPINFO);

			// 音乐微博
			put("/2/music/public_timeline", V4_STATUS_RESPINFO);
			put("/2/music/friends_timeline", V4_STATUS_RESPINFO);
			put("/2/music/user_timeline", V4_STATUS_RESPINFO);
			put("/2/music/show", V4_STATUS_RESPINFO);
			
			
			// 对微博赞  
			put("/2/attitudes/create", V4_STATUS_RESPINFO);
			put("/2/attitudes/show", V4_STATUS_RESPINFO);
			put("/2/attitudes/to_me", V4_STATUS_RESPINFO);
			put("/2/attitudes/to_me_status", V4_STATUS_RESPINFO);
			put("/2/attitudes/counts", V4_STATUS_RESPINFO);
			
			
			// 微博额外信息管理
			put("/2/statuses/modify_visible", V4_STATUS_RESPINFO);
		}
	};
	
	// precompiled patterns for the keys of V3_RESTFUL_STATUS_RESPINFO_MAP
	public static final Map<String, Pattern> V3_RESTFUL_PATH_REGEX = new HashMap<String, Pattern>() {
		{
			// Reads the regex table declared above. Static fields initialize in textual order, so
			// this map must stay below V3_RESTFUL_STATUS_RESPINFO_MAP; otherwise that field would
			// still be null here, and class initialization would fail with a NullPointerException.
			Set<String> set = V3_RESTFUL_STATUS_RESPINFO_MAP.keySet();
			for (String s : set) {
				// A key that is not a valid regex throws PatternSyntaxException here, and that
				// would fail initialization of the whole class.
				Pattern pattern = Pattern.compile(s);
				put(s,pattern);
			}
			
		}
	};

	/**
	 * Returns null for a null path. Otherwise it tries an exact V3 hit and then, for paths under
	 * four prefixes, a regex match. Tracing "/statuses/repost/123456666": the exact lookup misses,
	 * the path starts with "/statuses", and "/statuses/repost/[0-9]+" finds a match, so
	 * V3_STATUS_RESPINFO is returned.
	 */
	public static ResponseInfo getV3ResponseInfo(String path) {
		if (path == null) {
			return null;
		}
		ResponseInfo respinfo = V3_STATUS_RESPINFO_MAP.get(path);
		// Plain startsWith checks, so "/usersx" also passes this gate. The gate only spares the
		// scan for paths outside these prefixes, such as "/account/..." or "/2/...", which return
		// null after an exact miss.
		if(respinfo == null && (path.startsWith("/statuses") || path.startsWith("/friendships") 
							|| path.startsWith("/users") || path.startsWith("/favorites"))) {
			
			// HashMap key order is unspecified, and the loop stops at the first key whose pattern
			// finds a match. If two patterns could both match a path, which info is returned is
			// not fixed. Any key added to the regex table later also needs its compiled pattern in
			// V3_RESTFUL_PATH_REGEX, or get returns null and matcher throws.
			for(String s:V3_RESTFUL_STATUS_RESPINFO_MAP.keySet()) {
				Pattern pattern = V3_RESTFUL_PATH_REGEX.get(s);
				Matcher matcher = pattern.matcher(path);
				// find rather than matches, so the pattern only has to occur inside the path, not
				// cover all of it.
				if(matcher.find()) {
					respinfo = V3_RESTFUL_STATUS_RESPINFO_MAP.get(s);
					break;
				}
			}
		}
		// Still null when neither the exact table nor any pattern gave a result.
		return respinfo;
	}
	
	/**
	 * Same null rule as the V3 lookup, with one extra exact table in front. Precedence is V4
	 * exact, then V3 exact, then the V3 regex scan. For example, "/2/comments/show" returns
	 * V4_COMMENT_RESPINFO, while "/statuses/show" misses the V4 table and returns
	 * V3_STATUS_RESPINFO from the V3 table.
	 */
	public static ResponseInfo getV4ResponseInfo(String path) {
		if (path == null) {
			return null;
		}
		ResponseInfo respinfo = V4_STATUS_RESPINFO_MAP.get(path);
		if (respinfo == null) {
			// A V3 literal path sent through this method still resolves, to the V3 info rather
			// than a V4 one.
			respinfo = V3_STATUS_RESPINFO_MAP.get(path);
		}
		// The same prefix gate and regex scan as in getV3ResponseInfo, so the results can only be
		// V3 infos; "/2/..." paths never pass the gate.
		if(respinfo == null && (path.startsWith("/statuses") || path.startsWith("/friendships") 
				|| path.startsWith("/users") || path.startsWith("/favorites"))) {

			for(String s:V3_RESTFUL_STATUS_RESPINFO_MAP.keySet()) {
				Pattern pattern = V3_RESTFUL_PATH_REGEX.get(s);
				Matcher matcher = pattern.matcher(path);
				if(matcher.find()) {
					respinfo = V3_RESTFUL_STATUS_RESPINFO_MAP.get(s);
					break;
				}
			}
		}
		return respinfo;
	}
	
	
	/**
	 * Prints the results of a few sample lookups; the output depends on ResponseInfo's toString.
	 */
	public static void main(String[] args) {
		ResponseInfo respinfo = V3_STATUS_RESPINFO_MAP.get("/statuses/update");
		System.out.println(respinfo);
		// Resolved through the regex scan, because only the path without the numeric suffix is an
		// exact key.
		respinfo = getV3ResponseInfo("/statuses/repost/123456666");
		System.out.println(respinfo);
		
		// Resolved by the exact table; no regex is consulted.
		respinfo = getV3ResponseInfo("/statuses/repost");
		System.out.println(respinfo);
		
		// Compiles and prints a standalone pattern that appears in no table, so no lookup result
		// depends on it.
		Pattern pattern = Pattern.compile("/statuses/[0-9]+");
		System.out.println(pattern);
		
		// The comma-separated tail is accepted by "/friendships/create_batch/.*", so this prints
		// V3_OTHER_RESPINFO.
		respinfo = getV3ResponseInfo("/friendships/create_batch/123,456");
		System.out.println(respinfo);
	}
}

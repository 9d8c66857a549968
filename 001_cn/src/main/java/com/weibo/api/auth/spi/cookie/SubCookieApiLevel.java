/*
 * Decides which API paths a sub-cookie session may call, using two fixed path sets that are filled
 * once in the static initializer and only read afterwards. The visitor-level and post-level checks
 * both test whether the path starts with any entry in their set, so an entry also admits every
 * longer path that begins with it. The prelogin check accepts any non-blank path. Each check
 * rejects a null or blank path.
 */
package com.weibo.api.auth.spi.cookie;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SubCookieApiLevel {
	/**
	 * Prefixes of the paths allowed at visitor level; validVisitorApiLevel reads them through
	 * containApi.
	 */
	private static final Set<String> subCookieVisitorAuthtApis;
	/**
	 * Prefixes of the paths allowed by validSubPostApiLevel.
	 */
	private static final Set<String> subCooikiePostApis;
	static {
		subCookieVisitorAuthtApis = new HashSet<String>();
		subCooikiePostApis = new HashSet<String>();
		// Entries are prefixes rather than exact paths, so "/account/profile/basic" also admits
		// "/account/profile/basic/x".
		subCookieVisitorAuthtApis.add("/apps/get_source");
		subCookieVisitorAuthtApis.add("/account/get_privacy_batch");
		subCookieVisitorAuthtApis.add("/account/get_privacy");
		subCookieVisitorAuthtApis.add("/account/mobile");
		subCookieVisitorAuthtApis.add("/account/profile/basic");
		subCookieVisitorAuthtApis.add("/account/profile/career");
		subCookieVisitorAuthtApis.add("/account/profile/education");
		subCookieVisitorAuthtApis.add("/account/profile/extend");
		subCookieVisitorAuthtApis.add("/account/credit/show");

		subCookieVisitorAuthtApis.add("/attitudes/clear_unread");
		subCookieVisitorAuthtApis.add("/attitudes/exists");
		subCookieVisitorAuthtApis.add("/attitudes/show");

		subCookieVisitorAuthtApis.add("/blocks/exists");
		subCookieVisitorAuthtApis.add("/comments/hot/timeline");
		subCookieVisitorAuthtApis.add("/comments/show");
		subCookieVisitorAuthtApis.add("/counter/get_count");
		subCookieVisitorAuthtApis.add("/credit/show");
		subCookieVisitorAuthtApis.add("/friendships/batch_exists");
		subCookieVisitorAuthtApis.add("/friendships/exists_batch");
		subCookieVisitorAuthtApis.add("/friendships/close_friends/counts");
		subCookieVisitorAuthtApis.add("/friendships/close_friends/exists");

		// Because matching is by prefix, "/friendships/exists_batch" above already admits this
		// path.
		subCookieVisitorAuthtApis.add("/friendships/exists_batch_internal");
		subCookieVisitorAuthtApis.add("/friendships/followers");
		subCookieVisitorAuthtApis.add("/friendships/followers/ids");
		subCookieVisitorAuthtApis.add("/friendships/friends_chain/followers");
		subCookieVisitorAuthtApis.add("/friendships/friends");
		subCookieVisitorAuthtApis.add("/friendships/friends/ids");
		subCookieVisitorAuthtApis.add("/friendships/friends/in_common");
		subCookieVisitorAuthtApis.add("/friendships/friends/remark_batch");
		subCookieVisitorAuthtApis.add("/friendships/groups");
		subCookieVisitorAuthtApis.add("/friendships/groups/members/show_batch");
		subCookieVisitorAuthtApis.add("/friendships/show");
		subCookieVisitorAuthtApis.add("/friendships/last");

		subCookieVisitorAuthtApis.add("/im/status/query");
		subCookieVisitorAuthtApis.add("/images/show_batch");
		// Adding "/im/status/query" a second time leaves the set unchanged, since a HashSet keeps
		// one copy of each element.
		subCookieVisitorAuthtApis.add("/im/status/query");

		subCookieVisitorAuthtApis.add("/likes/counts");
		subCookieVisitorAuthtApis.add("/likes/exists");
		// Any path that starts with "/likes/exists" also starts with "/likes/exist", so these two
		// entries admit overlapping paths.
		subCookieVisitorAuthtApis.add("/likes/exist");
		subCookieVisitorAuthtApis.add("/likes/by_me/count");
		subCookieVisitorAuthtApis.add("/likes/list");
		subCookieVisitorAuthtApis.add("/lists/user/own_lists");
		subCookieVisitorAuthtApis.add("/nav/common/list");
		subCookieVisitorAuthtApis.add("/object/show_batch");

		subCookieVisitorAuthtApis.add("/object/show");
		subCookieVisitorAuthtApis.add("/object/exist");

		subCookieVisitorAuthtApis.add("/proxy/club/comm/baseinfo");
		subCookieVisitorAuthtApis.add("/proxy/apps/dev/topnav_recomapp_new");

		subCookieVisitorAuthtApis.add("/proxy/badges/show");

		subCookieVisitorAuthtApis.add("/proxy/badges/badge");
		subCookieVisitorAuthtApis.add("/proxy/members/show_detail");
		subCookieVisitorAuthtApis.add("/proxy/privilege/check");

		subCookieVisitorAuthtApis.add("/proxy/urank/show_rank");
		subCookieVisitorAuthtApis.add("/proxy/urank/show_detail");

		subCookieVisitorAuthtApis.add("/photos/page/latest");
		subCookieVisitorAuthtApis.add("/photos/square");
		subCookieVisitorAuthtApis.add("/photos/square/type");

		subCookieVisitorAuthtApis.add("/photos/album/show");
		subCookieVisitorAuthtApis.add("/photos/album/show_batch");

		subCookieVisitorAuthtApis.add("/remind/push_count");
		subCookieVisitorAuthtApis.add("/remind/ignore_count");
		subCookieVisitorAuthtApis.add("/remind/unread_count");
		subCookieVisitorAuthtApis.add("/remind/unread_hint");

		subCookieVisitorAuthtApis.add("/search/statuses");
		subCookieVisitorAuthtApis.add("/search/suggestions/tags");

		subCookieVisitorAuthtApis.add("/short_url/batch_info");

		subCookieVisitorAuthtApis.add("/statuses/count");
		subCookieVisitorAuthtApis.add("/statuses/count_sp");

		subCookieVisitorAuthtApis.add("/statuses/friends_timeline/ids");
		subCookieVisitorAuthtApis.add("/statuses/show");
		subCookieVisitorAuthtApis.add("/statuses/show_batch");
		subCookieVisitorAuthtApis.add("/statuses/queryid");
		subCookieVisitorAuthtApis.add("/statuses/querymid");

		subCookieVisitorAuthtApis.add("/statuses/hot/repost_timeline");
		subCookieVisitorAuthtApis.add("/statuses/repost_timeline");
		subCookieVisitorAuthtApis.add("/statuses/tag_timeline");
		subCookieVisitorAuthtApis.add("/statuses/tag_timeline/ids");
		subCookieVisitorAuthtApis.add("/statuses/tags");
		subCookieVisitorAuthtApis.add("/statuses/tags/show_batch");
		subCookieVisitorAuthtApis.add("/statuses/user_timeline");
		subCookieVisitorAuthtApis.add("/statuses/user_timeline/ids");
		subCookieVisitorAuthtApis.add("/statuses/user_timeline_month");
		subCookieVisitorAuthtApis.add("/statuses/timeline_batch");

		subCookieVisitorAuthtApis.add("/suggestions/tags");
		subCookieVisitorAuthtApis.add("/suggestions/users/worth_follow");
		subCookieVisitorAuthtApis.add("/suggestions/tag/users/ids");

		// "/tags" admits every path starting with those characters, including "/tags/..." and
		// "/tagsfoo".
		subCookieVisitorAuthtApis.add("/tags");
		subCookieVisitorAuthtApis.add("/tabs/install_list");
		subCookieVisitorAuthtApis.add("/users/counts");
		subCookieVisitorAuthtApis.add("/users/active_tag");
		subCookieVisitorAuthtApis.add("/users/domain_show");
		subCookieVisitorAuthtApis.add("/users/get_top_status");
		subCookieVisitorAuthtApis.add("/users/is_filtered");
		// "/users/show" already admits "/users/show_batch" and the "/by_email" and "/by_phone"
		// forms listed next.
		subCookieVisitorAuthtApis.add("/users/show");
		subCookieVisitorAuthtApis.add("/users/show_batch");
		subCookieVisitorAuthtApis.add("/users/show_batch/by_email");
		subCookieVisitorAuthtApis.add("/users/show_batch/by_phone");
		subCookieVisitorAuthtApis.add("/users/state");

		subCookieVisitorAuthtApis.add("/widget/taobao_render");
		subCookieVisitorAuthtApis.add("/widget/object_render");
		
		// Post-level prefixes. "/remind/ignore_count" is also in the visitor set, so that path
		// passes both checks.
		subCooikiePostApis.add("/friendships/create");
		subCooikiePostApis.add("/remind/clear_count");
		subCooikiePostApis.add("/remind/set_count");
		subCooikiePostApis.add("/remind/ignore_count");
	}

	/**
	 * Example: "/statuses/show_batch?x" is accepted because it starts with "/statuses/show", while
	 * "/statuses" alone is rejected because no entry is a prefix of it.
	 */
	public static boolean validVisitorApiLevel(String apiPath) {
		if (StringUtils.isBlank(apiPath)) {
			return false;
		}
		
		return containApi(apiPath, subCookieVisitorAuthtApis);

	}
	
	/**
	 * Only blankness is checked, so any non-blank path passes, including paths outside both sets.
	 */
	public static boolean validPreloginApiLevel(String apiPath) {
		if (StringUtils.isBlank(apiPath)) {
			return false;
		}
		
		return true;
	}
	
	public static boolean validSubPostApiLevel(String apiPath) {
		if (StringUtils.isBlank(apiPath)) {
			return false;
		}
		
		// Applies the same prefix test as containApi to the post set. The first matching entry
		// ends the loop, and HashSet iteration order does not change the result because any match
		// returns true.
		for (String apiPathPrefix : subCooikiePostApis) {
			if (apiPath.startsWith(apiPathPrefix)) {
				return true;
			}
		}
		
		return false;
	}
	

	// true when apiPath begins with one of the listed apis
	private static boolean containApi(String apiPath, Set<String> apiPathPrefixs) {
		// This is a linear scan, so its cost grows with the number of entries. A HashSet lookup
		// cannot replace it because the test is startsWith, not equality.
		for (String apiPathPrefix : apiPathPrefixs) {
			if (apiPath.startsWith(apiPathPrefix)) {
				return true;
			}
		}

		return false;
	}
	
	
}

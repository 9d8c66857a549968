/*
 * Holds the fixed set of API paths that public-service accounts are allowed to call. It is filled
 * once in a static block, and callers check membership with contains on apiSet.
 */
package com.weibo.api.auth.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 判断公众帐号的接口
 */
public class PublicServiceUtils {
	
	/**
	 * 公众帐号可以调用的接口
	 */
	public static Set<String> apiSet = new HashSet<String>();
	
	static{
		// Entries are plain path strings, and a lookup matches only the exact same string. The set
		// is public and mutable, so any code can change it after loading.
		apiSet.add("/messages/reply");
		apiSet.add("/messages/menu/show");
		apiSet.add("/messages/menu/create");
		apiSet.add("/messages/menu/delete");
		apiSet.add("/eps/qrcode/create");
		apiSet.add("/eps/user/info");
		apiSet.add("/eps/user/comment/reply");
		apiSet.add("/eps/user/batch_info");
		apiSet.add("/eps/push/set_format");
		apiSet.add("/messages/subscribers/ids");	
		apiSet.add("/messages/custom_rule/create");
		apiSet.add("/messages/custom_rule/delete");
		apiSet.add("/messages/custom_rule/update");
		apiSet.add("/messages/custom_rule/get");
		apiSet.add("/messages/custom_rule/getid");
		apiSet.add("/messages/custom_rule/member/update");
		apiSet.add("/messages/subscribers/get");
		apiSet.add("/mss/media_upload");
		
		// Entries are grouped by blank lines only; the grouping has no effect on the set.
		apiSet.add("/mss/media_msget");
		apiSet.add("/multimedia/upload_media");
		
		apiSet.add("/mss/msget");
		
		apiSet.add("/eps/template/send");
		apiSet.add("/eps/media/uploadnews");
		apiSet.add("/eps/push/set_config");
		apiSet.add("/eps/push/get_config");
		apiSet.add("/eps/push/del_config");
		
		/**
		 * 群聊
		 */
		apiSet.add("/messages/group_chat/create");
		// Group chat paths, plus a broadcast send; all of these go into the same set as the rest.
		apiSet.add("/messages/group_chat/send_message");
		apiSet.add("/messages/group_chat/exit");
		apiSet.add("/messages/sendall");
	}
	
}

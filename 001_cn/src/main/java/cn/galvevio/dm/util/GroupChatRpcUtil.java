/*
 * Retrying wrappers around group-chat service lookups: each method tries the call up to three
 * times, logs every RuntimeException with the attempt index and the requested group ids, and
 * rethrows the third failure. Success on any attempt returns the service result directly.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.groupchat.bean.GroupChat;
import cn.galvevio.groupchat.bean.GroupMember;
import cn.galvevio.groupchat.service.GroupChatService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GroupChatRpcUtil {
	public static GroupChat getGroupChat(long groupId,
			GroupChatService groupChatService) {
		int times = 0;
		while (times < 3) {
			try {
				return groupChatService.getGroupChat(groupId);
			} catch (RuntimeException e) {
				ApiLogger
						.error(
								"[GroupChatRpcUtil]groupChatService getGroupChat error. groupId="
										+ groupId + ", retryTimes=" + times, e);
				times++;

				if (times == 3) {
					throw e;
				}
			}
		}

		return null;
	}
	
	/**
	 * Raw-typed batch variant that forwards the whole collection to the service's getGroupChat
	 * overload. The collection is iterated only to build the failure log, so each element must be
	 * non-null there.
	 */
	public static Map getGroupChats(Collection groupIds,
			GroupChatService groupChatService) {
		int times = 0;
		while (times < 3) {
			try {
				return groupChatService.getGroupChat(groupIds);
			} catch (RuntimeException e) {
				StringBuilder groupIdLogStr = new StringBuilder();
				for(Object t: groupIds)
					groupIdLogStr.append(t.toString()).append(",");
				groupIdLogStr.substring(0, groupIdLogStr.length() - 1);
				ApiLogger
						.error(
								"[GroupChatRpcUtil]groupChatService getGroupChats error. groupIds="
										+ groupIdLogStr + ", retryTimes=" + times, e);
				times++;

				if (times == 3) {
					throw e;
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns each group paired with its member list, passing uid and queryMemberCount through
	 * unchanged; a failure retries the whole request with the same arguments.
	 */
	public static Map<GroupChat, List<GroupMember>> getGroupChats(long uid,
			Collection<Long> groupIds, int queryMemberCount,
			GroupChatService groupChatService) {
		int times = 0;
		while (times < 3) {
			try {
				return groupChatService.getGroupChat(uid, groupIds, queryMemberCount);
			} catch (RuntimeException e) {
				StringBuilder groupIdLogStr = new StringBuilder();
				for(Object t: groupIds)
					groupIdLogStr.append(t.toString()).append(",");
				groupIdLogStr.substring(0, groupIdLogStr.length() - 1);
				ApiLogger
						.error(
								"[GroupChatRpcUtil]groupChatService getGroupChats error. groupIds="
										+ groupIdLogStr + ", retryTimes=" + times, e);
				times++;

				if (times == 3) {
					throw e;
				}
			}
		}

		return null;
	}
}

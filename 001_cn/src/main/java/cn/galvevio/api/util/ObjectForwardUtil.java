/*
 * Builds JSON message strings for follow events with JsonBuilder. One overload builds a
 * "fans"/"add" message that nests the id, screen name and profile image URL of both users. The
 * other four share one key order (type, act, addtime, touid, appid, fromuid, ip) and differ only
 * in the type constant, attention or bilateral, and the act constant, insert or delete.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.JsonBuilder;

public class ObjectForwardUtil {

	/**
	 * Values for the "type" key.
	 */
	private static final String MSG_TYPE_ATTENTION = "attention";
	private static final String MSG_TYPE_BILATERAL = "bilateral";

	/**
	 * Values for the "act" key, which the two bilateral methods reuse.
	 */
	private static final String USER_CREATE_ATTENTION = "insert";
	private static final String USER_DELETE_ATTENTION = "delete";

	public static String generateUserCreateAttention(SinaUser fromUser,
			SinaUser toUser) {
		// flip() is called on each nested builder before it is appended as a value, and on the
		// outer builder before toString.
		JsonBuilder jb = new JsonBuilder(128);

		jb.append("type", "fans");
		jb.append("event", "add");

		// from_user to_user
		JsonBuilder fromUserJb = new JsonBuilder(64);
		// fromUser and toUser must be non-null, since their fields are read directly.
		fromUserJb.append("id", fromUser.id);
		fromUserJb.append("screen_name", fromUser.screen_name);
		fromUserJb.append("profile_image_url", fromUser.getProfileImgUrl());
		jb.append("from_user", fromUserJb.flip());

		JsonBuilder toUserJb = new JsonBuilder(64);
		toUserJb.append("id", toUser.id);
		toUserJb.append("screen_name", toUser.screen_name);
		toUserJb.append("profile_image_url", toUser.getProfileImgUrl());
		jb.append("to_user", toUserJb.flip());

		return jb.flip().toString();
	}

	/**
	 * MSG_TYPE : attention ACT : insert
	 * 
	 * @param fromUid
	 * @param toUid
	 * @param timestamp
	 * @param appId
	 * @param ip
	 * @return
	 */
	public static String generateUserCreateAttention(long fromUid,
			long[] toUid, long timestamp,
			int appId, String ip) {
		JsonBuilder jb = new JsonBuilder(128);

		jb.append("type", MSG_TYPE_ATTENTION);
		jb.append("act", USER_CREATE_ATTENTION);
		jb.append("addtime", timestamp);
		// The whole toUid array goes under one "touid" key, so several targets share one message.
		jb.appendLongArr("touid", toUid);
		jb.append("appid", appId);
		jb.append("fromuid", fromUid);
		jb.append("ip", ip);

		return jb.flip().toString();
	}

	/**
	 * MSG_TYPE : attention ACT : delete
	 * 
	 * @param fromUid
	 * @param toUid
	 * @param timestamp
	 * @param appId
	 * @param ip
	 * @return
	 */
	public static String generateUserDeleteAttention(long fromUid,
			long[] toUid, long timestamp,
			int appId, String ip) {
		JsonBuilder jb = new JsonBuilder(128);

		jb.append("type", MSG_TYPE_ATTENTION);
		// Only the act value differs from the matching create method.
		jb.append("act", USER_DELETE_ATTENTION);
		jb.append("addtime", timestamp);
		jb.appendLongArr("touid", toUid);
		jb.append("appid", appId);
		jb.append("fromuid", fromUid);
		jb.append("ip", ip);

		return jb.flip().toString();
	}

	/**
	 * MSG_TYPE : bilateral ACT : insert
	 * 
	 * @param fromUid
	 * @param toUid
	 * @param timestamp
	 * @param appId
	 * @param ip
	 * @return
	 */
	public static String generateUserCreateBilateral(long fromUid,
			long[] toUid, long timestamp,
			int appId, String ip) {
		JsonBuilder jb = new JsonBuilder(128);

		jb.append("type", MSG_TYPE_BILATERAL);
		// Same layout as the attention messages, with type set to bilateral.
		jb.append("act", USER_CREATE_ATTENTION);
		jb.append("addtime", timestamp);
		jb.appendLongArr("touid", toUid);
		jb.append("appid", appId);
		jb.append("fromuid", fromUid);
		jb.append("ip", ip);

		return jb.flip().toString();
	}

	/**
	 * MSG_TYPE : bilateral ACT : delete
	 * 
	 * @param fromUid
	 * @param toUid
	 * @param timestamp
	 * @param appId
	 * @param ip
	 * @return
	 */
	public static String generateUserDeleteBilateral(long fromUid,
			long[] toUid, long timestamp,
			int appId, String ip) {
		JsonBuilder jb = new JsonBuilder(128);

		jb.append("type", MSG_TYPE_BILATERAL);
		jb.append("act", USER_DELETE_ATTENTION);
		jb.append("addtime", timestamp);
		jb.appendLongArr("touid", toUid);
		jb.append("appid", appId);
		jb.append("fromuid", fromUid);
		jb.append("ip", ip);

		return jb.flip().toString();
	}

}

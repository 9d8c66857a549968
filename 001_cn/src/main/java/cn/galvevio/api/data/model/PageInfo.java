package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;

/**
 * A page (an object of the object platform) shown in a user list in place of a user: its fields
 * carry the user-shaped names that the list output uses.
 */
public class PageInfo {

	public long id;

	/** the object id */
	public String idstr;

	public String object_type;

	public String screen_name;

	/** url of the page's image */
	public String avatar;

	public String url;

	public String description;

	public String created_at;

	/** whether the current user follows the page */
	public boolean following;

	/** the page's latest status as JSON text */
	public String status;

	/**
	 * The page as a user of a v4 user list. Missing strings are written empty; the status is left
	 * out when trimStatus is set or the page has none.
	 */
	public JsonBuilder toJsonV4(boolean trimStatus, boolean htmlEscape, String remark) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", id);
		// Ids, type, image and time are never HTML-escaped; only the user-facing text follows
		// htmlEscape.
		jb.append("idstr", toValid(idstr, false));
		jb.append("object_type", toValid(object_type, false));
		jb.append("screen_name", toValid(screen_name, htmlEscape));
		// name carries the same value as screen_name.
		jb.append("name", toValid(screen_name, htmlEscape));
		jb.append("description", toValid(description, htmlEscape));
		jb.append("url", toValid(url, htmlEscape));
		jb.append("profile_image_url", toValid(avatar, false));
		// Both image keys carry the one avatar url.
		jb.append("avatar_large", toValid(avatar, false));
		jb.append("created_at", toValid(created_at, false));
		jb.append("following", following);
		jb.append("remark", toValid(remark, htmlEscape));
		if (!trimStatus && status != null) {
			// status is JSON text, so it goes in through appendJsonValue and is never escaped
			// here.
			jb.appendJsonValue("status", status);
		}
		return jb.flip();
	}

	/**
	 * Null becomes "", so every string key is always written.
	 */
	private static String toValid(String value, boolean htmlEscape) {
		if (value == null) {
			return "";
		}
		return htmlEscape ? Util.toEscChar(value) : value;
	}
}

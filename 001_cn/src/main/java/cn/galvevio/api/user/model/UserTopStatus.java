/*
 * Carries a user's pinned post: its post id, its creation time as a string, and flags for use and
 * membership. toDbJson writes only mid and create_at as JSON. toModel reads those two keys back,
 * takes uid from its argument and leaves both flags false. toJsonString renders caller-supplied
 * values and formats create_at as a date.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.mysql.jdbc.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserTopStatus implements Serializable {
	private static final long serialVersionUID = 1493781959410046264L;
	public static final String CREATE_AT_ZERO = "0";
	public static final String MID_STORAGE_NOT_USE = "-1";
	public static final String MID_STORAGE_CANCEL = "0";// 取消置顶
	public static final String MID_RETURN_NOT_USE = "";// 数据库状态为-1返回，用户删除了置顶微博
	public static final String CREATE_AT_NOT_USE = "0";// 数据库状态为-1返回，用户删除了置顶微博
	private String uid;
	private String mid;
	private boolean is_use;
	private String create_at;
	private boolean is_member;

	public boolean isIs_member() {
		return is_member;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}

	public UserTopStatus(String uid, String mid, String create_at) {
		this.uid = uid;
		this.mid = mid;
		this.create_at = create_at;
	}

	public UserTopStatus(String uid) {
		this.uid = uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public boolean isIs_use() {
		return is_use;
	}

	public void setIs_use(boolean is_use) {
		this.is_use = is_use;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	/**
	 * 置顶微博的展现
	 * 
	 * @param uid
	 *            用户ID
	 * @param mid
	 *            微博ID
	 * @param is_use
	 *            置顶微博是否可用
	 * @param create_at
	 *            置顶微博的生成时间
	 * @return
	 */
	public String toJsonString(String uid, String mid, boolean is_use,
			String create_at) {
		// The formatter is local to each call and uses the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonBuilder jb = new JsonBuilder();
		jb.append("uid", uid);
		jb.append("mid", mid);
		jb.append("is_use", is_use);
		// create_at must be a decimal count of milliseconds since the epoch; any other text makes
		// Long.valueOf throw NumberFormatException.
		jb.append("create_at",
				sdf.format(new Date(Long.valueOf(create_at))));
		return jb.flip().toString();
	}

	/**
	 * Returns null for empty or whitespace-only input and for JSON that JsonWrapper cannot read;
	 * both cases are logged only at debug level.
	 */
	public static UserTopStatus toModel(long uid, String json) {
		if (StringUtils.isEmptyOrWhitespaceOnly(json)) {
			ApiLogger.debug(UserTopStatus.class.getName()
					+ " : get toModel value is null");
			return null;
		}
		try {
			JsonWrapper jw = new JsonWrapper(json);
			UserTopStatus mode = new UserTopStatus(String.valueOf(uid));
			mode.setMid(jw.getString("mid"));
			mode.setCreate_at(jw.getString("create_at"));
			return mode;
		} catch (Exception e) {
			ApiLogger.debug(UserTopStatus.class.getName()
					+ ":get jsonwrapper wrong , error:" + e.toString());
			return null;
		}
	}

	/**
	 * Only mid and create_at are written. uid, is_use and is_member are not, so toModel cannot
	 * restore them from this text.
	 */
	public String toDbJson() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("mid", mid);
		jb.append("create_at", create_at);
		return jb.flip().toString();
	}

}

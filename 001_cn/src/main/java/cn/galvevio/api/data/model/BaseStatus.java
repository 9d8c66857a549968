/*
 * Abstract base for content items that can be cached and serialized, holding an id, a mid, an
 * address and port, and the post source, plus the shared constants for content states and
 * visibility flags. Static helpers turn a state change into a counter delta and read a creation
 * date back out of a mid string. Subclasses supply the DB JSON and XML forms, while toJson and
 * toMQJsonObj both go through toJsonObj from Cacheable. The source logic parses customSource as
 * JSON, and a custom source with a "name" key takes over the displayed source.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseStatus implements Cacheable{
	private static final long serialVersionUID = -3800441564926611945L;
	
	/**
	 * 内容状态：不显示状态
	 */
	public static final byte STATE_NOT_SHOW = 1;
	
	/**
	 * 内容状态：自见状态
	 */
	public static final byte STATE_SHOW_SELF = 2;
	
	/**
	 * 内容状态：显示状态
	 */
	public static final byte STATE_SHOW = 3;
	// 以下为可见性
	
	/** show */
	public static final byte VFLAG_SHOW = 0;
	
	/** forbid feed */
	public static final byte VFLAG_FORBID_FEED = 4;
	
	/** 其它地区错峰发微博 */
	public static final byte VFLAG_FOREIGN = 5;
	
	/** 1 自见 */
	public static final byte VFLAG_SELF = 6;
	
	/** 2 被删 */
	public static final byte VFLAG_DEL = 7;
	
	/**
	 * 15被来源删除,不可见
	 */
	public static final byte VFLAG_SOURCE_LIMIT = 15;
	
	/** 16被来源删除/被设置自见,自见 */
	public static final byte VFLAG_SOURCE_LIMIT_SELF = 16;
	
	
	/**
	 * Holds all seven visibility flag constants declared above, in ascending order.
	 */
	public static byte[] VFLAG_ALL = { VFLAG_SHOW, VFLAG_FORBID_FEED,
        VFLAG_FOREIGN, VFLAG_SELF, VFLAG_DEL, VFLAG_SOURCE_LIMIT,
        VFLAG_SOURCE_LIMIT_SELF};
	
	/**
	 * 不处理trim
	 * */
	public boolean trim = false;
	
	public long id;
	public String mid;
	public String ip;
	public int port;
	
	public PostSource postSource;
	
	public String customSource;
	
	/**
	 * mq消息格式，默认与toJsonObj相同
	 * */
	public JsonBuilder toMQJsonObj(int act){
		// The act argument is ignored here; subclasses override this to give MQ messages a
		// different shape.
		return toJsonObj();
	}
	
	@Override
	public String toJson() {
		return toJsonObj().toString();
	}
	
	public abstract String toDBJson();
	public abstract String toStaxXml(String child);
	
	/**
	 * 将当前状态转换为新的状态，自增的量取决于此状态转换。 例如，原状态为显示，新状态为自见，则计数应该为 1； 原状态为自见，新状态为显示，则计数应该为-1。
	 * 
	 * @param oldApiState
	 *            原状态
	 * @param newApiState
	 *            新状态
	 * @return 自增的量
	 */
	public static int getSelfIncCount(byte oldApiState, byte newApiState) {
		// Only moves into or out of STATE_SHOW_SELF count: (STATE_SHOW, STATE_SHOW_SELF) gives 1,
		// (STATE_SHOW_SELF, STATE_NOT_SHOW) gives -1, and (STATE_SHOW, STATE_NOT_SHOW) gives 0.
		if (oldApiState == newApiState) {
			return 0;
		}
		if (STATE_SHOW_SELF == newApiState) {
			return 1;
		}
		if (STATE_SHOW_SELF == oldApiState) {
			return -1;
		}
		return 0;
		
	}
	
	/**
	 * 将当前状态转换为新的状态，自增的量取决于此状态转换。 例如，原状态为显示，新状态为自见，则计数应该为 -1； 原状态为自见，新状态为显示，则计数应该为1。
	 * 
	 * @param oldApiState
	 *            原状态
	 * @param newApiState
	 *            新状态
	 * @return 自增的量
	 */
	public static int getAllIncCount(byte oldApiState, byte newApiState) {
		// Mirrors getSelfIncCount for STATE_SHOW: (STATE_SHOW_SELF, STATE_SHOW) gives 1,
		// (STATE_SHOW, STATE_NOT_SHOW) gives -1, and any change between the other two states gives
		// 0.
		if (newApiState == oldApiState) {
			return 0;
		}
		if (STATE_SHOW == newApiState) {
			return 1;
		}
		if (STATE_SHOW == oldApiState) {
			return -1;
		}
		return 0;
	}
	
	
	/**
	 * Maps each content kind to an int code from 1 to 5; valueOf(int) reverses value() and throws
	 * IllegalArgumentException for any other code.
	 */
	public static enum Type {
		status(1), comment(2), directMessage(3), favorite(4), attitude(5);
		
		private int value;
		
		Type(int v) {
			this.value = v;
		}
		
		public int value() {
			return this.value;
		}
		
		public Type valueOf(int v) {
			switch (v) {
			case 1:
				return status;
			case 2:
				return comment;
			case 3:
				return directMessage;
			case 4:
				return favorite;
			case 5:
				return attitude;
			default:
				throw new IllegalArgumentException(
						"Illegal BaseStatus.Type.value:" + v);
			}
		}
		
	}
	
	public static Date extractDateFromMid(String mid) {
		Date date = null;
		// A null mid or one shorter than 7 characters is logged and gives null before any
		// substring is taken.
		if (mid == null || mid.length() < 7) {
			ApiLogger.warn(new StringBuilder(64).append("False to extractDateFromMid, illegal_mid=").append(mid));
			return null;
		}
		
		// A 16-character mid starting with 3 or 4 is parsed as a long, and UuidHelper extracts a
		// time in seconds, which is multiplied by 1000 for Date.
		if (mid.length() == 16 && (mid.startsWith("3") || mid.startsWith("4"))) {
			long time = UuidHelper.getTimeFromId(Long
					.parseLong(mid));
			date = new Date(time * 1000L);
		} else if (mid.length() == 19 && mid.startsWith("5")) {
			// For a 19-character mid starting with 5, the numeric value shifted right by 32 bits
			// is taken as seconds.
			long time = Util.convertLong(mid) >> 32;
			date = new Date(time * 1000L);
		} else if (mid.startsWith("1")) {
			String timeStr = mid.substring(1, 7);
			date = parseDateInMid(timeStr);
		} else {
			String timeStr = mid.substring(3, 9);
			date = parseDateInMid(timeStr);
		}
		// Only the text branches can produce null here, when parsing fails, and that case is
		// logged with the mid.
		if (date == null) {
			ApiLogger.warn(new StringBuilder(64).append("False to extractDateFromMid, illegal_mid=").append(mid));
		}
		return date;
	}
	
	private static Date parseDateInMid(String dateInMid) {
		try {
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe;
			// text it cannot parse returns null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			return sdf.parse(dateInMid);
		} catch (ParseException e) {
			return null;
		}
	}

	public PostSource getPostSource() {
		return this.postSource;
	}

	public void setPostSource(PostSource postSource) {
		this.postSource = postSource;
	}

	public String getCustomSource() {
		// Never returns null; an unset value reads as the empty string.
		if (this.customSource == null) {
			return "";
		} else {
			return this.customSource;
		}
	}

	public void setCustomSource(String customSource) {
		// A null argument is stored as "", which keeps the blank checks below consistent.
		if (customSource == null) {
			customSource = "";
		}
		this.customSource = customSource;
	}

	/**
	 * 获取展示来源信息
	 *
	 * @return 展示来源
	 */
	public PostSource getDisplayPostSource() {
		// Priority runs: a custom source that CustomSource resolves, then postSource, then
		// PostSource.defaultPostSource.
		PostSource displaySource = PostSource.defaultPostSource;
		if (this.postSource != null) {
			displaySource = this.postSource;
		}
		if (isFromCustomSource(customSource)) {
			PostSource customPostSource = CustomSource.getPostSource(customSource);
			if (customPostSource != null) {
				displaySource = customPostSource;
			}
		}
		return displaySource;
	}

	public void appendDisplayPostSource(JsonBuilder jsonBuilder) {
		if (jsonBuilder == null) {
			throw new IllegalArgumentException("json builder cannot be null");
		}
		JSONObject json = new JSONObject();
		// source_allowclick is 1 only when customSource parses as JSON with sourceAllowClick true,
		// and 0 when it is blank. If parsing throws, the error is logged and the key is not
		// written at all.
		if (StringUtils.isNotBlank(customSource)) {
			try {
				json = JSONObject.fromObject(customSource);
				boolean sourceAllowClick = json.optBoolean("sourceAllowClick");
				if (sourceAllowClick) {
					jsonBuilder.append("source_allowclick", 1);
				} else {
					jsonBuilder.append("source_allowclick", 0);
				}
			} catch (Exception e) {
				ApiLogger.warn("populate source_allowclick error", e);
			}
		} else {
			jsonBuilder.append("source_allowclick", 0);
		}
		// source_type 2 marks a custom source and 1 the default; "source" then carries whichever
		// source getDisplayPostSource picks.
		if (isFromCustomSource(customSource)) { // 定制来源
			jsonBuilder.append("source_type", 2);
		} else { // 默认来源
			jsonBuilder.append("source_type", 1);
		}
	    jsonBuilder.append("source", this.getDisplayPostSource().toJsonObj());
	}

	private boolean isFromCustomSource(String customSource) {
		// A blank customSource, or text that is not JSON, counts as not custom; parse errors are
		// logged and swallowed.
		if (StringUtils.isNotBlank(customSource)) {
			try {
				JSONObject json = JSONObject.fromObject(customSource);
				// 判断是否包含name字段
				return json.containsKey("name");
			} catch (Exception e) {
				ApiLogger.warn("judge isCustomSource error", e);
				return false;
			}
		}
		return false;
	}

}

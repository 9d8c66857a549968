/*
 * Parses a third-party source JSON string and turns its name into a PostSource for display.
 * getCustomSource wraps the private parsing constructor and maps any failure to null, and
 * getPostSource builds on that result.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.commons.util.JsonBuilder;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 该类表示第三方应用的相关信息。在传递第三方信息时，传递的是该类的JSON字符串。
 */
public class CustomSource {
	public static final String NAME = "name";
	private String name;
	private String url;

	private CustomSource(String customSourceStr) {
		JSONObject json = JSONObject.fromObject(customSourceStr);
		// getString throws when the name key is missing, which getCustomSource turns into a null
		// result.
		this.name = json.getString(NAME);
	}

	public String getName() {
		return name;
	}

	public static CustomSource getCustomSource(String customSourceStr) {
		try {
			return new CustomSource(customSourceStr);
		} catch (Exception e) {
			return null;
		}
	}

	public static PostSource getPostSource(String customSourceStr) {
		CustomSource cs = getCustomSource(customSourceStr);
		if (cs == null) {
			return null;
		} else {
			// A blank name gives a PostSource whose JSON is an empty builder; otherwise the
			// PostSource is built from id 0, the name and a fixed site URL.
			if (StringUtils.isBlank(cs.getName())) {
				return new PostSource() {

					@Override
					public JsonBuilder toJsonObj() {
						return new JsonBuilder("", false);
					}

				};
			} else {
				return new PostSource(0, cs.getName(), "http://weibo.com/");
			}
		}
	}

}

/*
 * Builds JSON text by hand and reads values out of Jackson 1 trees. The string methods escape
 * characters into a StringBuilder, and the array methods join items that already render themselves
 * as JSON. jsonToMap, mapToJson and isValidJsonObject share one ObjectMapper. Each getJson*Value
 * method first passes the node through isAbsent, so a Java null, a JSON null or a missing node
 * gives the caller's default. The multi-value readers call getJsonTextValue for each element.
 */
package cn.galvevio.api.commons.util;

import cn.galvevio.api.commons.util.json.Jsonable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON 工具：字符串转义、Jackson 1 节点取值（带默认值）、Map 与 JSON 互转。
 */
public class JsonUtil {

	/**
	 * 线程安全，只做读写，不再改配置
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 接口输出的时间格式，如 Wed Jan 20 11:23:21 +0800 2010
	 */
	private static final String API_DATE_PATTERN = "EEE MMM dd HH:mm:ss Z yyyy";

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 按 JSON 字符串的规则转义后加上双引号；null 输出 null。
	 */
	public static String toJsonStr(String value) {
		// A null string becomes the bare JSON literal null, with no quotes.
		if (value == null) {
			return "null";
		}
		// The 16 extra chars leave room for the two quotes and a few escapes before the builder
		// has to grow.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		appendJsonStr(sb, value);
		return sb.toString();
	}

	/**
	 * 把 value 作为带引号的 JSON 字符串写进 sb：转义引号、反斜杠、控制字符以及 U+2028/U+2029。
	 */
	static void appendJsonStr(StringBuilder sb, String value) {
		sb.append('"');
		appendEscaped(sb, value, true);
		sb.append('"');
	}

	/**
	 * 转义引号、反斜杠和控制字符后写进 sb（不加引号）；lineSeparators 时也转义 U+2028/U+2029。
	 */
	static void appendEscaped(StringBuilder sb, CharSequence value, boolean lineSeparators) {
		for (int i = 0, len = value.length(); i < len; i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20 || lineSeparators && (c == '\u2028' || c == '\u2029')) {
					sb.append("\\u").append(HEX[(c >> 12) & 0xf]).append(HEX[(c >> 8) & 0xf])
							.append(HEX[(c >> 4) & 0xf]).append(HEX[c & 0xf]);
				} else {
					sb.append(c);
				}
			}
		}
	}

	/**
	 * 各元素 toJson() 组成 JSON 数组；null 数组输出 []，null 元素输出 null。
	 */
	public static String toJson(Jsonable[] items) {
		// An empty array also gives [], the same as null.
		if (items == null || items.length == 0) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder(items.length * 64);
		sb.append('[');
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// Each element's toJson() text is appended as it is, without escaping, so it must
			// already be valid JSON.
			sb.append(items[i] == null ? "null" : items[i].toJson());
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * id 列表转 JSON 数组，如 [1,2,3]；null 输出 []，null 元素输出 null。
	 */
	public static String toJson(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder(ids.size() * 17);
		sb.append('[');
		for (Long id : ids) {
			// Only '[' has been written before the first id, so a length above 1 means an earlier
			// id is present and a comma is needed. A null Long is appended as null.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(id);
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * 各 JsonBuilder 的 toString() 组成 JSON 数组；null 列表输出 []。
	 */
	public static String toJson4Iterable(List<JsonBuilder> builders) {
		if (builders == null || builders.isEmpty()) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder(builders.size() * 128);
		sb.append('[');
		for (JsonBuilder builder : builders) {
			// The same length test as toJson(List) decides where commas go.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(builder == null ? "null" : builder.toString());
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * JSON 对象文本转 Map，数字值为 Integer/Long/Double；内容为空或不是合法的 JSON 对象时返回空 Map。
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> jsonToMap(String json) {
		// Null, empty or all-whitespace input gives a new empty HashMap, so callers always get a
		// map they can modify.
		if (json == null || json.trim().length() == 0) {
			return new HashMap<Object, Object>();
		}
		try {
			Map<Object, Object> map = MAPPER.readValue(json, Map.class);
			// The JSON text null parses to a Java null, which is turned into an empty map here.
			return map != null ? map : new HashMap<Object, Object>();
		} catch (Exception e) {
			// Any parse or binding failure is logged together with the input and then treated as
			// an empty object.
			ApiLogger.warn("JsonUtil.jsonToMap: not a json object, json=" + json, e);
			return new HashMap<Object, Object>();
		}
	}

	/**
	 * Map 转 JSON 对象文本，键取 toString()；null 输出 {}。
	 */
	public static String mapToJson(Map<Object, Object> map) {
		// A null map is written as an empty object instead of throwing.
		if (map == null) {
			return "{}";
		}
		try {
			// Any failure while writing is rethrown unchecked, so callers do not have to declare
			// an exception.
			return MAPPER.writeValueAsString(map);
		} catch (Exception e) {
			// Map 里只有可序列化的值时不会走到这里
			throw new IllegalArgumentException("map can not be written as json: " + e.getMessage(), e);
		}
	}

	/**
	 * 是否为合法的 JSON 对象（{...}）
	 */
	public static boolean isValidJsonObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return false;
		}
		try {
			// A top-level array, a scalar or the literal null parses without error but fails the
			// isObject test; text that cannot be parsed is caught and gives false.
			JsonNode node = MAPPER.readTree(json);
			return node != null && node.isObject();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 节点缺失或为 JSON null 时返回默认值；数字节点取其值，文本节点按数字解析，解析不了返回默认值。
	 */
	public static int getJsonIntValue(JsonNode node, int defaultValue) {
		// A Java null, a JSON null and a missing node all give the default before Jackson is asked
		// to convert.
		if (isAbsent(node)) {
			return defaultValue;
		}
		return node.getValueAsInt(defaultValue);
	}

	/**
	 * Same rules as getJsonIntValue, but the value is converted to long.
	 */
	public static long getJsonLongValue(JsonNode node, long defaultValue) {
		if (isAbsent(node)) {
			return defaultValue;
		}
		return node.getValueAsLong(defaultValue);
	}

	/**
	 * 布尔节点取其值；数字非 0 为 true；文本 "true"/"false"（不分大小写），其他返回默认值。
	 */
	public static boolean getJsonBooleanValue(JsonNode node, boolean defaultValue) {
		if (isAbsent(node)) {
			return defaultValue;
		}
		// Boolean and number nodes are converted by Jackson; any other node falls through to the
		// text comparison below.
		if (node.isBoolean() || node.isNumber()) {
			return node.getValueAsBoolean(defaultValue);
		}
		String text = node.getValueAsText();
		// The match ignores case, so "TRUE" gives true, while "yes" or "1" as text gives the
		// default.
		if ("true".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * 文本节点取文本，其他值节点取其文本形式（数字 12 得 "12"），对象和数组取 JSON 文本。
	 */
	public static String getJsonTextValue(JsonNode node, String defaultValue) {
		if (isAbsent(node)) {
			return defaultValue;
		}
		// Objects and arrays are returned as their serialized JSON text.
		if (node.isContainerNode()) {
			return node.toString();
		}
		return node.getValueAsText();
	}

	/**
	 * 文本按接口时间格式（Wed Jan 20 11:23:21 +0800 2010）解析，数字按毫秒数；解析不了返回默认值。
	 */
	public static Date getJsonDateValue(JsonNode node, Date defaultValue) {
		if (isAbsent(node)) {
			return defaultValue;
		}
		// A number node is read as epoch milliseconds.
		if (node.isNumber()) {
			return new Date(node.getLongValue());
		}
		String text = node.getValueAsText();
		// Blank text gives the default without trying to parse it.
		if (text == null || text.trim().length() == 0) {
			return defaultValue;
		}
		try {
			// A new SimpleDateFormat is made on each call because instances are not thread-safe.
			// Locale.US lets English day and month names parse whatever the default locale is, and
			// the text is trimmed first.
			return new SimpleDateFormat(API_DATE_PATTERN, Locale.US).parse(text.trim());
		} catch (ParseException e) {
			ApiLogger.warn("JsonUtil.getJsonDateValue: bad date " + text);
			return defaultValue;
		}
	}

	/**
	 * 数组各元素的文本；单个值得到只有它的列表；节点缺失时返回空列表。
	 */
	public static List<String> getJsonMultiValues(JsonNode node) {
		List<String> values = new ArrayList<String>();
		if (isAbsent(node)) {
			return values;
		}
		if (node.isArray()) {
			Iterator<JsonNode> it = node.getElements();
			while (it.hasNext()) {
				// Elements whose text is null, such as JSON nulls (absent under isAbsent), are
				// left out of the list.
				String value = getJsonTextValue(it.next(), null);
				if (value != null) {
					values.add(value);
				}
			}
		} else {
			// A scalar or object that is not an array gives a one-element list.
			values.add(getJsonTextValue(node, null));
		}
		return values;
	}

	/**
	 * 数组各元素转 long；节点缺失时返回 null，这样没有该字段的数据读回来仍没有该字段。
	 * 不是数字的元素跳过。
	 */
	public static List<Long> getJsonMultiValuesLong(JsonNode node) {
		// Returning null here, not an empty list, lets callers tell a missing field apart from an
		// empty array.
		if (isAbsent(node)) {
			return null;
		}
		List<Long> values = new ArrayList<Long>();
		for (String value : getJsonMultiValues(node)) {
			try {
				// Each value is trimmed first, so " 12" gives 12; "abc" is logged and skipped, and
				// the values after it are still read.
				values.add(Long.valueOf(value.trim()));
			} catch (NumberFormatException e) {
				ApiLogger.warn("JsonUtil.getJsonMultiValuesLong: not a number " + value);
			}
		}
		return values;
	}

	/**
	 * A missing node is what path() returns for an absent field, and a null node is an explicit
	 * JSON null.
	 */
	private static boolean isAbsent(JsonNode node) {
		return node == null || node.isNull() || node.isMissingNode();
	}
}

/*
 * Builds the text of one JSON object step by step. Each append writes a comma when needed, the
 * quoted key, a colon and the value straight into a buffer that starts with "{" and never holds
 * the closing brace. toString adds the brace to a copy, so the object can be printed, extended and
 * printed again. A second mode wraps a single ready value, and any attempt to add fields to it
 * throws.
 */
package cn.galvevio.api.commons.util;

import cn.galvevio.api.commons.util.json.Jsonable;

import java.util.List;

/**
 * 拼接 JSON 对象的构造器：append 系列依次追加 "key":value，flip() 结束本对象，toString() 得到 JSON 文本。
 * <p>
 * 字符串值按 JSON 规则加引号转义；JsonBuilder 作为值时原样嵌入。flip() 之后仍可继续 append
 * （再 flip 一次即可），toString() 总是输出完整的对象。
 * <p>
 * 另一种用法是包一个值：new JsonBuilder(text, true) 把 text 当作现成的 JSON（对象、数组等）原样输出，
 * new JsonBuilder(text, false) 把 text 当作字符串，输出带引号的 JSON 字符串。
 * <p>
 * 非线程安全。
 */
public class JsonBuilder {

	/**
	 * In object mode this is "{" followed by the fields written so far; in value mode it is the
	 * complete value text.
	 */
	private final StringBuilder sb;

	/**
	 * true 时本对象包的是单个值，sb 里是它完整的 JSON 文本，不能再 append
	 */
	private final boolean valueOnly;

	public JsonBuilder() {
		this(64);
	}

	/**
	 * @param capacity 预估的字符数
	 */
	public JsonBuilder(int capacity) {
		// A capacity of zero or less falls back to 16 instead of being passed to StringBuilder,
		// which throws for negative sizes.
		this.sb = new StringBuilder(capacity > 0 ? capacity : 16);
		this.sb.append('{');
		this.valueOnly = false;
	}

	/**
	 * 包一个值。
	 * @param value 值的文本
	 * @param isJson true：value 是现成的 JSON，原样输出（null 或空白输出 null）；false：value 是普通字符串
	 */
	public JsonBuilder(String value, boolean isJson) {
		this.valueOnly = true;
		if (isJson) {
			// Blank text would not be valid JSON on its own, so it is written as null.
			this.sb = new StringBuilder(value == null || value.trim().length() == 0 ? "null" : value);
		} else {
			this.sb = new StringBuilder(value == null ? 4 : value.length() + 16);
			if (value == null) {
				this.sb.append("null");
			} else {
				JsonUtil.appendJsonStr(this.sb, value);
			}
		}
	}

	public JsonBuilder append(String key, String value) {
		appendKey(key);
		if (value == null) {
			sb.append("null");
		} else {
			JsonUtil.appendJsonStr(sb, value);
		}
		return this;
	}

	public JsonBuilder append(String key, int value) {
		appendKey(key);
		sb.append(value);
		return this;
	}

	public JsonBuilder append(String key, long value) {
		appendKey(key);
		sb.append(value);
		return this;
	}

	public JsonBuilder append(String key, boolean value) {
		appendKey(key);
		sb.append(value);
		return this;
	}

	/**
	 * NaN 和无穷大不是合法的 JSON 数字，输出 null
	 */
	public JsonBuilder append(String key, double value) {
		appendKey(key);
		appendNumber(value);
		return this;
	}

	/**
	 * 嵌入另一个 JsonBuilder 的输出；null 输出 null
	 */
	public JsonBuilder append(String key, JsonBuilder value) {
		appendKey(key);
		sb.append(value == null ? "null" : value.toString());
		return this;
	}

	/**
	 * 其他类型的值：数字和布尔按字面输出，Jsonable 取 toJson() 原样嵌入，
	 * 字符、字符串及其他对象按 toString() 的文本加引号输出；null 输出 null。
	 */
	public JsonBuilder append(String key, Object value) {
		appendKey(key);
		appendValue(value);
		return this;
	}

	/**
	 * value 是现成的 JSON 文本（对象、数组、数字等），原样写入；null 输出 null
	 */
	public JsonBuilder appendJsonValue(String key, Object value) {
		appendKey(key);
		sb.append(value == null ? "null" : value.toString());
		return this;
	}

	/**
	 * JsonBuilder 列表输出为 JSON 数组；null 列表输出 []
	 */
	public JsonBuilder appendJsonArr(String key, List<JsonBuilder> values) {
		appendKey(key);
		sb.append('[');
		if (values != null) {
			boolean first = true;
			// Elements go through appendValue, so a null element is written as null and a
			// JsonBuilder element is embedded as its toString.
			for (Object value : values) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendValue(value);
			}
		}
		sb.append(']');
		return this;
	}

	/**
	 * 各元素 toJson() 组成的 JSON 数组；null 数组输出 []
	 */
	public JsonBuilder appendArr(String key, Jsonable[] values) {
		appendKey(key);
		sb.append('[');
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i] == null ? "null" : values[i].toJson());
			}
		}
		sb.append(']');
		return this;
	}

	/**
	 * 字符串数组，元素加引号转义；null 数组输出 []
	 */
	public JsonBuilder appendStrArr(String key, String[] values) {
		appendKey(key);
		sb.append('[');
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				appendValue(values[i]);
			}
		}
		sb.append(']');
		return this;
	}

	public JsonBuilder appendStringList(String key, List<String> values) {
		// Converts to an array so the list gets the same quoting and null handling as
		// appendStrArr; a null list yields [].
		return appendStrArr(key, values == null ? null : values.toArray(new String[values.size()]));
	}

	/**
	 * null 数组输出 []
	 */
	public JsonBuilder appendIntArr(String key, int[] values) {
		appendKey(key);
		sb.append('[');
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i]);
			}
		}
		sb.append(']');
		return this;
	}

	/**
	 * null 数组输出 []
	 */
	public JsonBuilder appendLongArr(String key, long[] values) {
		appendKey(key);
		sb.append('[');
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i]);
			}
		}
		sb.append(']');
		return this;
	}

	/**
	 * null 列表输出 []，null 元素输出 null
	 */
	public JsonBuilder appendLongList(String key, List<Long> values) {
		appendKey(key);
		sb.append('[');
		if (values != null) {
			boolean first = true;
			for (Long value : values) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append(value == null ? "null" : value.toString());
			}
		}
		sb.append(']');
		return this;
	}

	/**
	 * 结束本对象，之后 toString() 即为完整的 JSON。可重复调用。
	 */
	public JsonBuilder flip() {
		// Returns the builder unchanged; the closing brace is added only in toString, so calling
		// this any number of times has no effect on the output.
		return this;
	}

	@Override
	public String toString() {
		if (valueOnly) {
			return sb.toString();
		}
		// E.g. a buffer {"a":1 gives {"a":1}, and a builder with no fields gives {}.
		return new StringBuilder(sb.length() + 1).append(sb).append('}').toString();
	}

	private void appendKey(String key) {
		if (valueOnly) {
			throw new IllegalStateException("JsonBuilder holds a single value, no field can be appended: " + sb);
		}
		// A length above 1 means a field already follows the opening "{", so a separator is
		// needed: append("a",1) then append("b",2) leaves {"a":1,"b":2 in the buffer.
		if (sb.length() > 1) {
			sb.append(',');
		}
		// A null key is written as the quoted string "null" so the output stays a valid object.
		JsonUtil.appendJsonStr(sb, key == null ? "null" : key);
		sb.append(':');
	}

	private void appendValue(Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			JsonUtil.appendJsonStr(sb, (String) value);
		} else if (value instanceof JsonBuilder) {
			sb.append(value.toString());
		} else if (value instanceof Jsonable) {
			sb.append(((Jsonable) value).toJson());
		} else if (value instanceof Double || value instanceof Float) {
			// Double and Float are tested before the general Number case because NaN and Infinity
			// would otherwise print as the bare words NaN and Infinity, which JSON does not allow.
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append("null");
			} else {
				sb.append(value.toString());
			}
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString());
		} else {
			// Any other type, Character included, is written as its toString text in quotes.
			JsonUtil.appendJsonStr(sb, value.toString());
		}
	}

	private void appendNumber(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			sb.append("null");
		} else {
			sb.append(value);
		}
	}
}

package cn.galvevio.api.commons.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 对 Jackson 1 JsonNode 的包装，按 key 取值。
 * <p>
 * key 先按字段名直接取；取不到且含 "." 时按路径逐级取，如 "result.app_id"。
 * 取不到的字段：get/getString 返回 null，getInt/getLong 返回 0（或给定的默认值），getBoolean 返回 false。
 */
public class JsonWrapper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 宽松解析：允许未转义的控制字符、单引号、不带引号的字段名、注释、任意字符的反斜杠转义
	 */
	private static final ObjectMapper LENIENT_MAPPER = new ObjectMapper();

	static {
		// All features are set here, before any parse, because ObjectMapper expects its
		// configuration to be fixed before use.
		LENIENT_MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		LENIENT_MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		LENIENT_MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		LENIENT_MAPPER.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		LENIENT_MAPPER.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
	}

	private final JsonNode root;

	/**
	 * 按标准 JSON 解析
	 * @throws IOException json 为 null、空白或不是合法的 JSON
	 */
	public JsonWrapper(String json) throws IOException {
		this(json, false);
	}

	/**
	 * @param lenient true 时宽松解析（见 LENIENT_MAPPER），用于上游给的不太规范的 JSON
	 * @throws IOException json 为 null、空白或解析失败
	 */
	public JsonWrapper(String json, boolean lenient) throws IOException {
		if (json == null || json.trim().length() == 0) {
			throw new IOException("no json content");
		}
		JsonNode node = (lenient ? LENIENT_MAPPER : MAPPER).readTree(json);
		// readTree gives null when the input holds no JSON value, e.g. lenient input that is only
		// a comment.
		if (node == null) {
			throw new IOException("no json content: " + json);
		}
		this.root = node;
	}

	/**
	 * Wraps a sub-node without parsing. Both wrappers share the same nodes.
	 */
	private JsonWrapper(JsonNode node) {
		this.root = node;
	}

	public JsonNode getRootNode() {
		return root;
	}

	/**
	 * 字段的文本：字符串取其文本，数字、布尔取其字面（12 得 "12"），JSON null 得 "null"，
	 * 对象和数组得其 JSON 文本；字段不存在时返回 null。
	 */
	public String get(String key) {
		JsonNode node = find(key);
		if (node == null) {
			return null;
		}
		return node.isContainerNode() ? node.toString() : node.getValueAsText();
	}

	/**
	 * 同 get，但 JSON null 也返回 null
	 */
	public String getString(String key) {
		JsonNode node = find(key);
		if (node == null || node.isNull()) {
			return null;
		}
		return node.isContainerNode() ? node.toString() : node.getValueAsText();
	}

	/**
	 * 数字取其值，文本按数字解析；字段不存在或解析不了时返回 0
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		JsonNode node = find(key);
		if (node == null || node.isNull()) {
			return defaultValue;
		}
		return node.getValueAsInt(defaultValue);
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long defaultValue) {
		JsonNode node = find(key);
		if (node == null || node.isNull()) {
			return defaultValue;
		}
		return node.getValueAsLong(defaultValue);
	}

	/**
	 * 布尔取其值，数字非 0 为 true，文本 "true" 为 true；其他（含字段不存在）为 false
	 */
	public boolean getBoolean(String key) {
		// find may return null. JsonUtil turns null, JSON null and unmatched text into false.
		return JsonUtil.getJsonBooleanValue(find(key), false);
	}

	/**
	 * 数组各元素的文本；字段不存在、为 null 或不是数组时返回 null
	 */
	public String[] getStringArr(String key) {
		JsonNode node = find(key);
		if (node == null || !node.isArray()) {
			return null;
		}
		List<String> values = new ArrayList<String>(node.size());
		Iterator<JsonNode> it = node.getElements();
		while (it.hasNext()) {
			JsonNode element = it.next();
			// JSON null elements come out as the text "null", unlike JsonUtil.getJsonMultiValues,
			// which skips them.
			values.add(element.isContainerNode() ? element.toString() : element.getValueAsText());
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 字段对应的节点；不存在或为 JSON null 时返回 null
	 */
	public JsonNode getJsonNode(String key) {
		JsonNode node = find(key);
		return node == null || node.isNull() ? null : node;
	}

	/**
	 * 字段对应节点的包装；不存在或为 JSON null 时返回 null
	 */
	public JsonWrapper getNode(String key) {
		JsonNode node = getJsonNode(key);
		return node == null ? null : new JsonWrapper(node);
	}

	/**
	 * 包装的 JSON 文本
	 */
	@Override
	public String toString() {
		return root.toString();
	}

	private JsonNode find(String key) {
		if (key == null) {
			return null;
		}
		// The exact key is tried first, so a field literally named "a.b" wins over the path a then
		// b.
		JsonNode node = root.get(key);
		// indexOf > 0 means a key that starts with '.' is never read as a path.
		if (node == null && key.indexOf('.') > 0) {
			node = root;
			// split takes a regex, hence the escaped dot. get on a value node returns null, which
			// ends the walk.
			for (String part : key.split("\\.")) {
				node = node.get(part);
				if (node == null) {
					break;
				}
			}
		}
		return node;
	}
}

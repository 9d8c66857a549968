/*
 * Turns a JSON array string into a dom4j element tree. jsonArr2xml parses the text and creates the
 * root element, then fill recurses through objects and arrays and adds child elements. Every
 * element name passes through toXmlName, and every scalar value passes through toXmlText before it
 * is written.
 */
package cn.galvevio.api.commons.util;

import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * JSON 转 XML（dom4j）。
 * <p>
 * 对象的每个字段成为同名子元素；值为数组时每个元素各成一个同名子元素；字符串、数字、布尔成为元素文本，
 * JSON null 成为空元素。不是合法 XML 名字的字段名里的非法字符换成 "_"。
 */
public class JsonXmlTransformUtil {

	/**
	 * A shared mapper used only to parse trees.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * JSON 数组转 XML：根元素 rootName，数组的每个元素成为一个 itemName 元素。
	 * 如 [{"a":1}] 转为 &lt;annotations&gt;&lt;annotation&gt;&lt;a&gt;1&lt;/a&gt;&lt;/annotation&gt;&lt;/annotations&gt;。
	 * 不是数组时整个值作为唯一的元素。
	 * @return 解析失败时返回 null
	 */
	public static Element jsonArr2xml(String jsonArr, String rootName, String itemName) {
		// Blank input and text that cannot be parsed both give null, not an empty root.
		if (jsonArr == null || jsonArr.trim().length() == 0) {
			return null;
		}
		JsonNode node;
		try {
			node = MAPPER.readTree(jsonArr);
		} catch (Exception e) {
			ApiLogger.warn("JsonXmlTransformUtil.jsonArr2xml: bad json " + jsonArr, e);
			return null;
		}
		// Parsing can yield a null tree; that also gives null.
		if (node == null) {
			return null;
		}
		Element root = DocumentHelper.createElement(toXmlName(rootName));
		String itemTag = toXmlName(itemName);
		// An array gives one item element per entry. Any other non-null value gives one item, and
		// a top-level JSON null gives a root with no children.
		if (node.isArray()) {
			Iterator<JsonNode> it = node.getElements();
			while (it.hasNext()) {
				fill(root.addElement(itemTag), it.next());
			}
		} else if (!node.isNull()) {
			fill(root.addElement(itemTag), node);
		}
		return root;
	}

	/**
	 * 把 node 的内容写进 element
	 */
	private static void fill(Element element, JsonNode node) {
		if (node.isObject()) {
			Iterator<Map.Entry<String, JsonNode>> fields = node.getFields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				String name = toXmlName(field.getKey());
				JsonNode value = field.getValue();
				// An array field repeats the field name once per element: {"t":[1,2]} gives
				// <t>1</t><t>2</t>, and an empty array adds no element at all.
				if (value.isArray()) {
					Iterator<JsonNode> it = value.getElements();
					while (it.hasNext()) {
						fill(element.addElement(name), it.next());
					}
				} else {
					fill(element.addElement(name), value);
				}
			}
		} else if (node.isArray()) {
			// 数组里直接套数组：元素沿用外层元素名
			Iterator<JsonNode> it = node.getElements();
			while (it.hasNext()) {
				// For {"a":[[1,2]]} the outer array makes one <a>, and the inner array fills it
				// with <a>1</a><a>2</a>.
				fill(element.addElement(element.getName()), it.next());
			}
		} else if (!node.isNull()) {
			element.setText(toXmlText(node.getValueAsText()));
		}
	}

	/**
	 * 非法的 XML 名字字符换成 "_"，首字符不能作名字开头时前面补 "_"
	 */
	private static String toXmlName(String name) {
		if (name == null || name.length() == 0) {
			return "_";
		}
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Letters, which includes non-ASCII letters, and '_' are allowed anywhere; digits, '-'
			// and '.' are allowed only after the first char. A colon is replaced, so "a:b" gives
			// "a_b".
			boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			// A first char that is only valid later gets a '_' in front: "2x" gives "_2x" and "-x"
			// gives "_-x". Any other bad first char is replaced, so " x" gives "_x".
			if (i == 0 && !ok && (Character.isDigit(c) || c == '-' || c == '.')) {
				sb.append('_').append(c);
			} else {
				sb.append(ok ? c : '_');
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉 XML 1.0 不允许的控制字符
	 */
	private static String toXmlText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Tab, LF and CR are the only controls below 0x20 that XML 1.0 allows; U+FFFE and
			// U+FFFF are not characters in XML either.
			boolean bad = (c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xfffe || c == 0xffff;
			// The builder is created only at the first bad char, and the clean prefix is copied
			// into it. Text with no bad chars is returned as the same string, without copying.
			if (bad && sb == null) {
				sb = new StringBuilder(text.length());
				sb.append(text, 0, i);
			} else if (!bad && sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? text : sb.toString();
	}
}

/*
 * Wraps the concatenated XML of an array of Xmlable items in one element named tag.
 */
package cn.galvevio.api.commons.util.xml;

/**
 * XML 拼接工具
 */
public class XmlUtil {

	/**
	 * 各元素的 toXml() 依次放进 &lt;tag&gt;&lt;/tag&gt;，没有元素时输出 &lt;tag/&gt;；null 元素跳过
	 */
	public static String toXml(String tag, Xmlable[] items) {
		// An array holding only null items gives an empty open and close pair rather than the
		// self-closing form.
		if (items == null || items.length == 0) {
			return "<" + tag + "/>";
		}
		StringBuilder sb = new StringBuilder(items.length * 64 + tag.length() * 2 + 5);
		sb.append('<').append(tag).append('>');
		for (Xmlable item : items) {
			if (item != null) {
				sb.append(item.toXml());
			}
		}
		sb.append("</").append(tag).append('>');
		return sb.toString();
	}
}

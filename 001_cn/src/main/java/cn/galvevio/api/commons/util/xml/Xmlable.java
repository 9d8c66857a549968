/*
 * Contract for objects that render themselves as XML text.
 */
package cn.galvevio.api.commons.util.xml;

public interface Xmlable {
	String toXml();
}

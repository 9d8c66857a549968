/*
 * Contract for objects that render themselves as JSON text.
 */
package cn.galvevio.api.commons.util.json;

public interface Jsonable {
	String toJson();
}

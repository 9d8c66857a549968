/*
 * Contract for serializable models that render to XML and JSON, either as strings or as dom4j
 * elements and JsonBuilders.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

import org.dom4j.Element;

public interface Cacheable extends Serializable {
	public String toXml();

	public Element toXmlObj(String child);
	
	public String toJson();

    public JsonBuilder toJsonObj();
}

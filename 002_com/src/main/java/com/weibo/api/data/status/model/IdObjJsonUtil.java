/*
 * Converts IdObj to and from two JSON shapes. Request JSON uses the keys mid and author plus an
 * optional type. Response JSON uses id, an optional source and, when merged ids exist, merge_topic
 * and a merge_list of id/uid objects. Parsing reads mid, author, type and score, plus an optional
 * merge object whose merge_mids entries go through toMergeIdObj.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class IdObjJsonUtil {

	public static IdObj toResponseIdObj(JsonNode node) {
		IdObj idObj = new IdObj();
		// mid must be present; unlike the fields below, it is not null-checked.
		idObj.id = node.getFieldValue("mid").getLongValue();
		JsonNode authorNode = node.getFieldValue("author");
		// A zero value is treated like absence, and the default of 0 remains either way.
		if (authorNode != null && authorNode.getLongValue() != 0)
			idObj.uid = authorNode.getLongValue();
		JsonNode typeNode = node.getFieldValue("type");
		if (typeNode != null && typeNode.getIntValue() != 0)
			idObj.type = typeNode.getIntValue();
		JsonNode scoreNode = node.getFieldValue("score");
		if (scoreNode != null && scoreNode.getDoubleValue() != 0)
			idObj.weight = scoreNode.getDoubleValue();
		
		JsonNode mergeNode = node.getFieldValue("merge");
		if (mergeNode != null) {
			JsonNode mergeType = mergeNode.getFieldValue("merge_type");
			if (mergeType != null)
				idObj.mergeType = mergeType.getIntValue();
			JsonNode mergeTitle = mergeNode.getFieldValue("merge_topic");
			if (mergeTitle != null)
				idObj.mergeTitle = mergeTitle.getTextValue();
			
			JsonNode mergeIds = mergeNode.getFieldValue("merge_mids");
			// mergeIds stays null unless merge_mids is present; an empty array gives an empty
			// list.
			if (mergeIds != null) {
				Iterator<JsonNode> idIter = mergeIds.getElements();
				List<IdObj> ids = new ArrayList<IdObj>();
				while (idIter.hasNext()) {
					ids.add(toMergeIdObj(idIter.next()));
				}
				idObj.mergeIds = ids;
			}
		}
		return idObj;
	}
	
	public static IdObj toMergeIdObj(JsonNode node) {
		IdObj idObj = new IdObj();
		idObj.id = node.getFieldValue("mid").getLongValue();
		// Merged entries carry the author under the key uid, not author as at the top level.
		JsonNode authorNode = node.getFieldValue("uid");
		if (authorNode != null && authorNode.getLongValue() != 0)
			idObj.uid = authorNode.getLongValue();
		return idObj;
	}
	
	public static JsonBuilder toResponseJsonObj(IdObj idObj) {
		JsonBuilder jb = new JsonBuilder(128);
		jb.append("id", idObj.id);
		
		if (idObj.source != null)
			jb.append("source", idObj.source);
		
		// merge_topic and merge_list appear whenever mergeIds is non-null, even if the list is
		// empty.
		if (idObj.mergeIds != null) {
			if (idObj.mergeTitle != null) {
				jb.append("merge_topic", idObj.mergeTitle);
			}
			
			List<JsonBuilder> jsonMids = new ArrayList<JsonBuilder>();
			for (int i = 0; i < idObj.mergeIds.size(); i++)
				jsonMids.add(toMergeResponseJsonObj(idObj.mergeIds.get(i)));
			jb.appendJsonArr("merge_list", jsonMids);
		}
		
		return jb.flip();
	}
	
	public static String toResponseJson(IdObj idObj) {
		return toResponseJsonObj(idObj).toString();
	}
	
	public static JsonBuilder toMergeResponseJsonObj(IdObj idObj) {
		JsonBuilder jb = new JsonBuilder(32);
		jb.append("id", idObj.id);
		jb.append("uid", idObj.uid);
		
		return jb.flip();
	}
	
	/**
	 * type is omitted when it is 0, which matches the parser leaving type at 0 when the key is
	 * absent.
	 */
	public static JsonBuilder toRequestJsonObj(IdObj idObj) {
		JsonBuilder jb = new JsonBuilder(32);
		jb.append("mid", idObj.id);
		jb.append("author", idObj.uid);
		if (idObj.type != 0)
			jb.append("type", idObj.type);
		return jb.flip();
	}
	
	public static String toRequestJson(IdObj idObj) {
		return toRequestJsonObj(idObj).toString();
	}
}

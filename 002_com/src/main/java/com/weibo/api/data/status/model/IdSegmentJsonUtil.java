/*
 * Converts IdSegment to and from JSON under the keys min_mid, max_mid and mid_list. Response JSON
 * writes ids in list order as IdObj response objects. Request JSON writes them in reverse order as
 * request objects, and parsing reads request-style entries and reverses them, so a request
 * document parsed back restores the original order.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class IdSegmentJsonUtil {
	public static final String MIN_MID_TEXT = "min_mid";
	public static final String MAX_MID_TEXT = "max_mid";
	public static final String MID_LIST_TEXT = "mid_list";

	public static IdSegment toResponseIdSegment(JsonNode node) {
		IdSegment segment = new IdSegment();
		segment.start = node.getFieldValue(MIN_MID_TEXT).getLongValue();
		segment.end = node.getFieldValue(MAX_MID_TEXT).getLongValue();
		Iterator<JsonNode> idIter = node.getFieldValue(MID_LIST_TEXT).getElements();
		List<IdObj> ids = new ArrayList<IdObj>();
		while (idIter.hasNext()) {
			ids.add(IdObjJsonUtil.toResponseIdObj(idIter.next()));
		}
		// The reversal undoes the backwards order written by toRequestJsonObj; for example,
		// mid_list [3,2,1] becomes ids [1,2,3].
		Collections.reverse(ids);
		segment.ids = ids;
		// len is recomputed from the parsed list rather than read from the JSON.
		segment.len = ids.size();
		return segment;
	}
	
	public static JsonBuilder toResponseJsonObj(IdSegment segment) {
		JsonBuilder jb = new JsonBuilder(128);
		jb.append(MIN_MID_TEXT, segment.start);
		jb.append(MAX_MID_TEXT, segment.end);
		
		// A null ids list writes an empty mid_list.
		int size = segment.ids == null ? 0 : segment.ids.size();
		List<JsonBuilder> jsonMids = new ArrayList<JsonBuilder>();

		for (int i = 0; i < size; i++) {
			jsonMids.add(IdObjJsonUtil.toResponseJsonObj(segment.ids.get(i)));
		}
		jb.appendJsonArr(MID_LIST_TEXT, jsonMids);
		return jb.flip();
	}
	
	public static String toResponseJson(IdSegment segment) {
		return toResponseJsonObj(segment).toString();
	}
	
	public static JsonBuilder toRequestJsonObj(IdSegment segment) {
		JsonBuilder jb = new JsonBuilder(128);
		jb.append(MIN_MID_TEXT, segment.start);
		jb.append(MAX_MID_TEXT, segment.end);
		
		int size = segment.ids == null ? 0 : segment.ids.size();
		List<JsonBuilder> jsonMids = new ArrayList<JsonBuilder>();
		for (int i = size - 1; i >= 0; i--) {
			jsonMids.add(IdObjJsonUtil.toRequestJsonObj(segment.ids.get(i)));
		}
		jb.appendJsonArr(MID_LIST_TEXT, jsonMids);
		
		return jb.flip();
	}
	
	public static String toRequestJson(IdSegment segment) {
		return toRequestJsonObj(segment).toString();
	}
}

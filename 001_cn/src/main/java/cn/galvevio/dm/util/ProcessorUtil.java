/*
 * Shortens large direct messages: when dm is marked large, msg is parsed as JSON and info.content
 * is cut to TEXT_MAX_LENGTH width units; a null or non-large dm returns msg unchanged.
 */
package cn.galvevio.dm.util;

import cn.galvevio.dm.constant.DMApiConstants;
import cn.galvevio.dm.model.DirectMessage;

import net.sf.json.JSONObject;

public class ProcessorUtil {
	public static String rebuild(String msg,DirectMessage dm){
		if(null == dm){
			return msg;
		}
		if(!dm.isLargeDm){
			return msg;
		}
		JSONObject json = JSONObject.fromObject(msg);
		JSONObject info = json.getJSONObject("info");
		info.put("content", 
			 DmTextUtil.subString((String)info.get("content"),DMApiConstants.TEXT_MAX_LENGTH));
		json.put("info", info);
		return json.toString();
		
		
	}
}

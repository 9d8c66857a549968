/*
 * Fetches picture tag details over HTTP and shapes them into JSON for statuses. getAllTagInfo
 * packs picture ids into batches of about MAX_PICIDS_COUNT, sends each batch as a task on the
 * shared PhotoExecutor pool and collects the non-blank responses. tagInfoStrToMap turns those
 * responses into a mid to pid to JSON map. getHasTagPicIds keeps, per status, only the pictures
 * whose tag flag is 1. The toJson overloads then emit one entry per tagged picture, with the
 * fetched details added when they are known. The pool, HTTP client and timeout are static and
 * shared by all callers.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.DefaultHttpClientAceessLog;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.codehaus.jackson.JsonNode;

public class PhotoTagUtil {
	
	/**
	 * Up to 30 core and 150 max threads with a 300-slot queue; when the queue is full,
	 * DiscardOldestPolicy drops the oldest waiting task to make room for the new one.
	 */
	private static ThreadPoolExecutor PhotoExecutor = new TraceableThreadExecutor(30, 150, 8, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(300), new ThreadPoolExecutor.DiscardOldestPolicy());
	
    private static final UseTimeStasticsMonitor useTimeHttp = new UseTimeStasticsMonitor("httpReadPhotoTagMonitor");

	/**
	 * The same value bounds both the HTTP client timeout and how long getAllTagInfo waits for its
	 * batch tasks. The client reads it once when the class loads, so a later change affects only
	 * the wait.
	 */
	public static int photoTagTimeOut = 500;
	
	private static String multiMedia_photoTagInfo_url = "http://photo-service.example/pictag/getbatch";
	
	public final static int MAX_PICIDS_COUNT = 50;
	
	public static ApacheHttpClient httpclient = new ApacheHttpClient(100, 1000, photoTagTimeOut, 1024 * 1024);
	
	static {
		httpclient.setAccessLog(new DefaultHttpClientAceessLog());
	}

	public static List<JsonBuilder> toJson(Status status, Map<String, Integer> photoTag) {
		List<JsonBuilder> photoTags = new ArrayList<JsonBuilder>();
		// Returns an empty list unless the map has entries and the status exists with a non-blank
		// picid; only entries whose flag is 1 produce output.
		if (MapUtils.isNotEmpty(photoTag) && status != null && StringUtils.isNotBlank(status.picid)) {
			for (Map.Entry<String, Integer> entry : photoTag.entrySet()) {
				JsonBuilder photoTagJB = new JsonBuilder();
				Integer value = entry.getValue();
				if (value == 1) {
					photoTags.add(photoTagJB.append("picid", entry.getKey()).append("hastag", true).flip());
				}
			}
		}
		return photoTags;
	}
	
	public static List<JsonBuilder> toJson(Status status, Map<String, Integer> photoTag, Map<String, JsonBuilder> tagInfoJson) {
		List<JsonBuilder> photoTags = new ArrayList<JsonBuilder>();
		// Same filtering as the two-argument overload, but each tagged picture also carries a
		// taginfo object: the entry from tagInfoJson keyed by pic id, or an empty JSON object when
		// none is found.
		if (MapUtils.isNotEmpty(photoTag) && status != null && StringUtils.isNotBlank(status.picid)) {
			for(Map.Entry<String, Integer> entry: photoTag.entrySet()) {
				JsonBuilder photoTagJB = new JsonBuilder();
				String picIdStr = entry.getKey();
				Integer value = entry.getValue();
				if (value == 1) {//有标签				
					if (MapUtils.isNotEmpty(tagInfoJson) && tagInfoJson.containsKey(picIdStr)) { //存在标签详细信息
						photoTags.add(photoTagJB.append("picid", entry.getKey()).append("hastag", true).append("taginfo", tagInfoJson.get(picIdStr)).flip());
					} else {//不存在标签详细信息
						photoTags.add(photoTagJB.append("picid", entry.getKey()).append("hastag", true).append("taginfo", new JsonBuilder().flip()).flip());
					}
				} 
			}
		}
		return photoTags;
	}
	
	/**
	 * Returns an empty string without any request when source or json is blank or json is not a
	 * JSON object; otherwise it posts source, the pic-to-mid JSON as pids_mids, and the caller uid
	 * as cuid.
	 */
	public static String httpPhotoTagRes(String source, String json, String uid) {
		String result = new String();
		if (StringUtils.isNotBlank(source) && StringUtils.isNotBlank(json)  && JsonUtil.isValidJsonObject(json)) {
			Map<String, String> httpPara = new HashMap<String, String>();
			httpPara.put("source", source);
			httpPara.put("pids_mids", json);
			httpPara.put("cuid", uid);
			result = httpclient.postAsync(multiMedia_photoTagInfo_url, httpPara);
		}
		return result;
	}
	
	
	/**
	 * 
	 * mid--picidArr--->mid---hastag---picidArr
	 * @param midPicIds
	 * @param photoTag
	 * @return
	 */
	public static Map<Long, String[]> getHasTagPicIds(Map<Long, String[]> midPicIds, Map<String, Integer> photoTag) {
		// Example: midPicIds {7: [a, b, c]} with photoTag {a: 1, b: 0} gives {7: [a]}; c is
		// skipped because it has no flag, and a status left with no tagged pictures is left out of
		// the result entirely.
		Map<Long, String[]> hasTag_midPicIds = new HashMap<Long, String[]>();
		if (midPicIds == null || photoTag == null || MapUtils.isEmpty(midPicIds) || MapUtils.isEmpty(photoTag)) {
			return hasTag_midPicIds;
		}
		for (Map.Entry<Long, String[]> entry : midPicIds.entrySet()) {
			Long statusId = entry.getKey();
			String[] picIds = entry.getValue();
			List<String> hasTagPicIds = new LinkedList<String>();
			if (ArrayUtils.isNotEmpty(picIds)) {
				for (String singleId : picIds) {
					if (photoTag.containsKey(singleId)) {
						int value = photoTag.get(singleId);
						if (value == 1) {
							hasTagPicIds.add(singleId);
						}
					}
				}
				if (!hasTagPicIds.isEmpty()) {
					int arrSize = hasTagPicIds.size();
					String[] resultPicIds = hasTagPicIds.toArray(new String[arrSize]);
					hasTag_midPicIds.put(statusId, resultPicIds);
				}
			}
			
		}
		return hasTag_midPicIds;
	}
	
	
	/**
	 * 		 微博的全部图片标签
	 * @param source
	 * @param midPicids mid--picidArr
	 * @return List<String> tagInfo  http请求得到的全部图片信息(json格式一行一行)
	 * 
	 */
	public static List<String> getAllTagInfo(final String source, Map<Long, String[]> midPicids) {
		final List<String> result = Collections.synchronizedList(new ArrayList<String>());
		List<JsonBuilder> jsonResult = new ArrayList<JsonBuilder>();
		List<Callable<String>> tasks = new ArrayList<Callable<String>>();
		// The uid falls back to 0 when no RequestTraceContext is present; it is copied into a
		// final local so the Callable below can capture it.
		long currUid = 0;
		RequestTraceContext requestTraceContext = RequestTraceContext.get();
		if (requestTraceContext != null) {
			currUid = requestTraceContext.getUid();
		} 
		final long uid = currUid;
		if (StringUtils.isNotBlank(source) && MapUtils.isNotEmpty(midPicids)) {
			int count = 0; //当前批次的图片数
			JsonBuilder jsonPicIds = new JsonBuilder();
			//pidsJson
			for (Map.Entry<Long, String[]> entry : midPicids.entrySet()) {
				Long mid = entry.getKey();
				String[] idsArr = entry.getValue();
				// Batches are split per status, never inside one, so a status's pictures all go in
				// the same request. Example: statuses with 30 and then 25 pictures give count 55 >
				// 50, so the 30-picture batch is closed and count restarts at 25 for the new
				// batch. A single status with more than 50 pictures still goes out as one batch.
				count += idsArr.length;
				if (count > MAX_PICIDS_COUNT) {
					count = idsArr.length;
					jsonPicIds.flip();
					jsonResult.add(jsonPicIds);
					jsonPicIds = new JsonBuilder();
				}
				for (String picStr : idsArr) {
					// Each batch is a JSON object mapping pic id to its status id as a string.
					jsonPicIds.append(picStr, mid.toString());
				}
			}
			if (jsonPicIds != null) {
				jsonPicIds.flip();  //剩余的放到流转里面
				jsonResult.add(jsonPicIds);
			}
			
			// Each batch becomes one task; the shared synchronized result list lets tasks on
			// different pool threads add responses concurrently.
			for (JsonBuilder jsBul : jsonResult){
				final String jsonStr = new String(jsBul.toString());
				
				  tasks.add(new Callable<String>() {
			            @Override
			            public String call() throws Exception {
			                
			                    String httpStr = PhotoTagUtil.httpPhotoTagRes(source, jsonStr, String.valueOf(uid));
			
			                   if (StringUtils.isNotBlank(httpStr)) {
			                	   result.add(httpStr);
								}
			                   
							return httpStr;
			            }

			        });
			}
			
			try {
				LinkedList<Long> stamps = useTimeHttp.start(null, false);
				// invokeAll waits at most photoTagTimeOut ms overall, and tasks not finished by
				// then are cancelled; the returned futures are ignored, so the result holds only
				// the responses that tasks added before returning.
				PhotoExecutor.invokeAll(tasks, photoTagTimeOut, TimeUnit.MILLISECONDS);
				useTimeHttp.end(stamps, null, false, false, 100);

			} catch (Exception e) {
				// A failure here is only logged, so the caller gets whatever responses were
				// gathered, possibly none.
				ApiLogger.warn("via http get PicTagInfo error:", e);
			}
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * @return 结构为 <mid-pidStr-pichInfoJson>
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, Map<String, JsonBuilder>> tagInfoStrToMap(List<String> tagInfo) {
		// Keys of the result are mid strings, and each inner map goes from pid to a JSON object
		// holding the response's code, msg and a data object with only that picture's tag node.
		Map<String, Map<String, JsonBuilder>> result = new HashMap<String, Map<String, JsonBuilder>>();
		if (tagInfo.isEmpty()) {
			return result;
		} else {
			for (String strPhotoTagInfo : tagInfo) {
				// Strings that are not JSON objects, or that fail to wrap, are skipped one by one,
				// so one bad response does not drop the others.
				if (JsonUtil.isValidJsonObject(strPhotoTagInfo)) {
					JsonWrapper root = null;
					try {
						root = new JsonWrapper(strPhotoTagInfo);
					} catch (Exception e) {
						ApiLogger.warn("statusPicTagInfoService all tagInfo convert error:", e);
					}
					if (root == null) {
						continue;
					}
					String code = root.get("code");
					String msg = root.get("msg");
					
					JsonNode dataNode = root.getJsonNode("data");
					// Only responses with code 100000 and a non-null data node are used; a
					// response with no data field is skipped.
					if (StringUtils.isNotEmpty(code) && code.equals("100000") && dataNode != null && (dataNode.isNull() == false)) {
						
						Iterator<String> iter = dataNode.getFieldNames();
						String tagPicId = null;
						while (iter.hasNext()) {
							tagPicId = iter.next(); 
							// findPath searches the whole data subtree for the field name and
							// returns the first match.
							JsonNode tagNode = dataNode.findPath(tagPicId);
							try {
								JsonWrapper jsWrap = new JsonWrapper(tagNode.toString());
								String pidStr = jsWrap.get("pid");
								String midStr = jsWrap.get("mid");
								// Tag nodes without both pid and mid cannot be placed in the map
								// and are skipped.
								if(StringUtils.isBlank(pidStr) || StringUtils.isBlank(midStr)){
									continue;
								}
								
								JsonBuilder preBul = new JsonBuilder();
								Map<String, JsonBuilder> pidMap = result.get(midStr);
								// Reuses the existing inner map for this mid so that several
								// pictures of one status collect under the same key.
								if (MapUtils.isEmpty(pidMap)) {
									pidMap = new HashMap<String, JsonBuilder>();
								}
								
								preBul.append("code", code).append("msg", msg);
								
								JsonBuilder nowBul = new JsonBuilder();
								nowBul.appendJsonValue(tagPicId, tagNode.toString());
								preBul.append("data", nowBul.flip());
								
								pidMap.put(pidStr, preBul.flip());
								result.put(midStr, pidMap);
							} catch (Exception e) {
								ApiLogger.warn("statusPicTagInfoService data convert error:", e);
							}
							
						}
					}
				}
			}
		}
		return result;
	}
	
}

/*
 * Stores video view counts through VideoCountDao under the field "view". Three switchers gate
 * reads, writes and a migration mode. Reads return 0 or an empty map when reading is switched off,
 * and writes return false or an empty map when writing is off. getCounter builds JSON output in
 * which unknown videos report 0. incrOrSetCounters either increments every video or, when not yet
 * moved, seeds missing counts from external "views" values and increments the videos already
 * stored.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;

import com.weibo.api.data.status.dao.VideoCountDao;
import com.weibo.api.data.status.service.VideoCountService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("VideoCountService")
public class VideoCountServiceImpl implements VideoCountService {
	
	private VideoCountDao videoCountDao;
	private static final String VIDEO_VIEW_COUNT = "view";
	private static final String VIDEO_VIEW_COUNT_OLD = "views";
	/**
	 * Static fields reassigned by every constructor call, so all instances share whichever
	 * switchers were registered last.
	 */
	private static SwitcherManager swManager;
    private static Switcher writeSwitcher;
	private static Switcher readSwitcher;
	private static Switcher isMovedSwitcher;
    
    public VideoCountServiceImpl(){
    	initSwitcher();
    }
    
    private void initSwitcher(){
    	swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
    	writeSwitcher = swManager.registerSwitcher("feature.video.countService.write", true);
    	readSwitcher = swManager.registerSwitcher("feature.video.countService.read", true);
    	isMovedSwitcher = swManager.registerSwitcher("feature.video.countService.isMoved", false);
    }
	
	/**
	 * A closed read switcher yields 0, which looks the same as a real zero count.
	 */
	public int get(long video) {
		if(readSwitcher.isOpen())
			return videoCountDao.get(video, VIDEO_VIEW_COUNT);
		return 0;
	}
	public Map<Long, Integer> gets(long[] videos){
		if(videos==null || videos.length == 0)
			return Collections.emptyMap();
		else{
			if(readSwitcher.isOpen())
				return videoCountDao.gets(videos, VIDEO_VIEW_COUNT);
			else
				return Collections.emptyMap();
		}
	}
	
	public boolean set(long video, int value) {
		if(writeSwitcher.isOpen())
			return videoCountDao.set(video, VIDEO_VIEW_COUNT, value);
		return false;
	}
	
	/**
	 * Each video gets its own +1 call; a duplicate id is incremented twice and the map keeps the
	 * last returned value.
	 */
	public Map<Long, Integer> incr(long[] videos){
		if(videos==null || videos.length == 0)
			return Collections.emptyMap();
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		if(writeSwitcher.isOpen()){
			for(Long video : videos)
				result.put(video, videoCountDao.incr(video, VIDEO_VIEW_COUNT, 1));
		}
		
		return result;
	}
	
	
	/**
	 * The count is stored in the JSON under the caller's types name, not "view".
	 */
	public String getCounter(long video, String module, String types){
		int value = get(video);
		Map<String, Long> result = new HashMap<String, Long>(1);
		result.put(types, (long)value);
		return formatResults(result, module, video);
	}
	
	/**
	 * Reports under the old field name "views" although storage uses "view".
	 */
	public String getCounter(List<Long> keys){
		return getCounter(keys, "video", VIDEO_VIEW_COUNT_OLD);
	}
	
	/**
	 * Videos missing from the gets result are reported as 0, so every requested id appears in the
	 * output.
	 */
	public String getCounter(List<Long> keys, String module, String types){
		long[] videos = ArrayUtil.toLongArr(keys);
        Map<Long, Integer> result = gets(videos);
        Map<Long, Map<String,Long>> results = new HashMap<Long, Map<String,Long>>();
		for(long video : videos){
			Map<String, Long> tempMap = new HashMap<String, Long>(1);
			if(result.containsKey(video)){
				tempMap.put(types, result.get(video).longValue());
				results.put(video, tempMap);
			}
			else{
				tempMap.put(types, 0L);
				results.put(video, tempMap);
			}
		}
        return formatAllResults(results, module);
	}
	
	/**
	 * Example: videos [1,2], gets returns {1:5}, and generalCounterResults is {2:{"views":7}};
	 * video 1 is incremented to 6 and video 2 is set to 7. With the read switcher closed, gets is
	 * empty, so nothing is incremented and every video that has "views" is set instead.
	 */
	public void incrOrSetCounters(List<Long> keys, Map<Long, Map<String, Long>> generalCounterResults){
		long[] videos = ArrayUtil.toLongArr(keys);
		if(isMovedSwitcher.isOpen())
			incr(videos);
		else{
			// In the non-moved branch, empty input returns before any increment happens.
			if(CollectionUtils.isEmpty(generalCounterResults)){
				return;
			}
			Map<Long, Integer> getsResult = gets(videos);
			List<Long> incrVideos = filterIncrIds(videos, getsResult);
			Map<Long, Long> setVideos = filterSetIds(videos, generalCounterResults, getsResult);
			incr(ArrayUtil.toLongArr(incrVideos));
			if(!CollectionUtils.isEmpty(setVideos)){
				for(Map.Entry<Long, Long> entry : setVideos.entrySet()){
					set(entry.getKey(), entry.getValue().intValue());
				}
			}
		}
	}
	
	/**
	 * Keeps only the videos that already have a stored count; those are the ones safe to
	 * increment.
	 */
	private List<Long> filterIncrIds(long[] videos, Map<Long, Integer> getsResult){
		if(videos == null || videos.length == 0 || getsResult == null)
			return Collections.emptyList();
		List<Long> incrVideos = new ArrayList<Long>();
		for(long video : videos){
			if(getsResult.keySet().contains(video))
				incrVideos.add(video);
		}
		return incrVideos;
	}
	
	/**
	 * For videos with no stored count, takes their "views" value as the seed; a video without one
	 * is skipped.
	 */
	private Map<Long,Long> filterSetIds(long[] videos, Map<Long, Map<String, Long>> generalCounterResults, Map<Long, Integer> getsResult){
		if(videos == null || videos.length == 0 ||generalCounterResults == null || getsResult == null)
			return Collections.emptyMap();
		Map<Long,Long> setVideos = new HashMap<Long,Long>();
		Map<String, Long> tempGeneralCounterResults = null;
		for(long video : videos){
			if(!getsResult.keySet().contains(video)){
				tempGeneralCounterResults = generalCounterResults.get(video);
				if(tempGeneralCounterResults!=null && tempGeneralCounterResults.keySet().contains(VIDEO_VIEW_COUNT_OLD)){
					setVideos.put(video, tempGeneralCounterResults.get(VIDEO_VIEW_COUNT_OLD));
				}
			}
				
		}
		return setVideos;
	}
	
	/**
	 * A null result map still produces an empty "count" object.
	 */
	public String formatResults(Map<String, Long> result, String module, long key){
		JsonBuilder builder = new JsonBuilder();
		builder.append("module", module);
		builder.append("key", key+"");
		JsonBuilder counts = new JsonBuilder();
        if (result != null) {
            for (String field : result.keySet()) {
                long value = result.get(field).longValue();
                counts.append(field, value);
            }
        }
        builder.append("count", counts.flip());
        return builder.flip().toString();
	}
	
	/**
	 * Iterates a HashMap, so the order of the counts array does not follow request order, and
	 * duplicate keys collapse into one entry.
	 */
	private String formatAllResults(Map<Long, Map<String,Long>> result, String module){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		for(Long keyLong:result.keySet()){
			JSONObject json = new JSONObject();
			json.put("key", Long.toString(keyLong));
			json.putAll(result.get(keyLong));
			jsonArray.add(json);
		}
		jsonObject.put("module", module);
		jsonObject.put("counts", jsonArray);
		return jsonObject.toString();
	}
	public VideoCountDao getVideoCountDao() {
		return videoCountDao;
	}
	public void setVideoCountDao(VideoCountDao videoCountDao) {
		this.videoCountDao = videoCountDao;
	}
	
}

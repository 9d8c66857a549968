package com.weibo.api.data.status.service;

import java.util.List;
import java.util.Map;

/**
 * 视频计数
 * 
 */
public interface VideoCountService {
	
	/**
	 * 获取视频计数
	 * @param videoId 视频ID
	 * @return 计数，-1表示无计数，负值表示异常
	 */
	public int get(long videoId);
	
	/**
	 * 批量获取视频计数
	 * @param video_ids 视频ID数组
	 * @return 视频计数Map，Value为负值表示无计数
	 */
	public Map<Long, Integer> gets(long[] video_ids);
	
	
	/**
	 * 设置视频计数
	 * @param videoId 视频ID
	 * @param value 计数
	 * @return 设置成功/失败
	 */
	public boolean set(long videoId, int value);


	/**
	 * 提升视频播放数，返回提升后的计数
	 * 
	 * @param video_ids 视频ID数组
	 * @return 提升后的计数, 负值表示无计数
	 */
	Map<Long, Integer> incr(long[] video_ids);

	/**
	 * 批量获取或设置其他计数
	 * 
	 * @param video_ids 视频列表
	 * @param info 视频计数信息
	 */
    void incrOrSetCounters(List<Long> video_ids, Map<Long, Map<String, Long>> info);

    /**
     * 获取其他计数的信息
     * 
     * @param video_id 视频id
     * @param name counts或counters
     * @param appid 应用ID
     * @return JSON字符串
     */
    String getCounter(long video_id, String name, String appid);

    /**
     * 批量获取视频计数，返回JSON
     * 
     * @param video_ids video ids
     * @return String json
     */
    String getCounter(List<Long> video_ids);

    /**
     * 批量获取视频计数，返回JSON
     * 
     * @param video_ids video ids
     * @param name counts或counters
     * @param appid 应用ID
     * @return String json
     */
    String getCounter(List<Long> video_ids, String name, String appid);
}

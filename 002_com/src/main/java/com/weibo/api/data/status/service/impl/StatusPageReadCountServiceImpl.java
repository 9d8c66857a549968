/*
 * Reads and writes per-status page read counts through two ReadCountComponent instances, a hot one
 * and a cold one, all under the counter name page_read. The caller splits batch reads into hot and
 * cold ids, and each side goes to its own component with the matching ShaType. Single get and set
 * use the cold component, while batch gets uses the hot one.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.data.status.component.ReadCountComponent;
import com.weibo.api.data.status.service.StatusPageReadCountService;
import com.weibo.api.data.status.service.StatusReadCountService;
import com.weibo.api.status.util.StatusPageReadCountUtil;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 页面访问量数值实现类
 */
public class StatusPageReadCountServiceImpl implements StatusPageReadCountService {

	private final static String STATUS_PAGE_READ_COUNT = "page_read";

	private ReadCountComponent hotPageReadCountComponent;
	
	private ReadCountComponent coldPageReadCountComponent;
	
	public void setHotPageReadCountComponent(ReadCountComponent hotPageReadCountComponent) {
		this.hotPageReadCountComponent = hotPageReadCountComponent;
	}

	public void setColdPageReadCountComponent(ReadCountComponent coldPageReadCountComponent) {
		this.coldPageReadCountComponent = coldPageReadCountComponent;
	}

	private static SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager();

	@Override
	public Map<Long, Integer> reads(long[] hotIds,long[] coldIds) {
		// Both arrays empty, or the page-read-count feature switched off, gives the empty map
		// without touching either component.
		if((ArrayUtils.isEmpty(hotIds) && ArrayUtils.isEmpty(coldIds)) || StatusPageReadCountUtil.isPageReadCountClosed()) {
			return MapUtils.EMPTY_MAP;
		}
		Map<Long,Integer> result = new HashMap<Long, Integer>();
		Map<Long, Integer> temp = reads(hotIds,StatusReadCountService.ShaType.HOT,hotPageReadCountComponent);
		if(MapUtils.isNotEmpty(temp)) {
			result.putAll(temp);
		}
		// Cold results are merged after hot ones, so an id present in both arrays keeps its cold
		// count.
		temp = reads(coldIds,StatusReadCountService.ShaType.COLD,coldPageReadCountComponent);
		if(MapUtils.isNotEmpty(temp)) {
			result.putAll(temp);
		}
		return result;
	}
	
	@Override
	public int get(long id) {
		return coldPageReadCountComponent.get(id,STATUS_PAGE_READ_COUNT);
	}
	
	@Override
	public Map<Long, Integer> gets(long[] ids) {
		if (ids == null || ids.length == 0) {
			return Collections.emptyMap();
		}
		if(StatusPageReadCountUtil.isPageReadCountClosed()){
			return Collections.emptyMap();
		}
		return hotPageReadCountComponent.gets(ids, STATUS_PAGE_READ_COUNT);
	}
	
	
	
	/**
	 * Negative ids are rejected with false; zero and positive ids are written to the cold
	 * component.
	 */
	@Override
	public boolean set(long uuid, int count){
		if(uuid < 0){
			return false;
		}
		return coldPageReadCountComponent.set(uuid, STATUS_PAGE_READ_COUNT, count);
	}
	
	
	/**
	 * Returns the empty map for no ids or a missing component, and null when the component throws.
	 * The public reads tolerates both because MapUtils.isNotEmpty treats null as empty.
	 */
	private Map<Long,Integer> reads(long[] ids,StatusReadCountService.ShaType type,ReadCountComponent pageReadCount){
		if(ArrayUtils.isEmpty(ids) || pageReadCount == null) {
			return MapUtils.EMPTY_MAP;
		}
		Map<Long,Integer> result = null;
		try {
			result = pageReadCount.reads(type.getValue(), STATUS_PAGE_READ_COUNT, ids);
		} catch (Exception e) {
			ApiLogger.warn("StatusPageReadCountServiceImpl warn gets, ids:"+ids+"error:", e);
		}
		return result;
	}
}

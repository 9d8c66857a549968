/*
 * Looks up a post source by id through the app-info service and copies its id, name and url into
 * the API's PostSource type. If the lookup returns null, it logs a warning and returns the shared
 * default.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.dm.service.PostSourceService;

import com.weibo.api.appinfo.service.AppInfoService;

public class PostSourceServiceImpl implements PostSourceService {

	public AppInfoService appInfoService;
	
	@Override
	public PostSource getPostSource(int sourceid) {
		com.weibo.api.appinfo.model.PostSource ps = appInfoService.getPostSource(sourceid, null);
		if (ps != null) {
			PostSource result = new PostSource(ps.getId(), ps.getName(), ps.getUrl());
			return result;
		}else {
			ApiLogger.warn("PostSourceService get "+sourceid+ " is null");
			// Callers never get null from this method.
			return PostSource.defaultPostSource;
		}
	}

	public void setAppInfoService(AppInfoService appInfoService) {
		this.appInfoService = appInfoService;
	}
}

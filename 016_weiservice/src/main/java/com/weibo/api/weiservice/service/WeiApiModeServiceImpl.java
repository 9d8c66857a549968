/*
 * Manages API modes through WeiApiModeDao and keeps one whitelist group per mode in
 * WhiteListService. Insert rejects a mode name already stored, ignoring case, then creates the
 * whitelist group with its API before inserting the row. Delete refuses while any group still uses
 * the mode id, then removes the whitelist API and group before deleting the row. A whitelist
 * failure throws WeiserviceException before the database is changed.
 */
package com.weibo.api.weiservice.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.whitelist.ApiGroup;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.weiservice.dao.WeiApiGroupDao;
import com.weibo.api.weiservice.dao.WeiApiModeDao;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiMode;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * api模式信息服务层接口实现类
 */
@Component("weiApiModeService")
public class WeiApiModeServiceImpl implements WeiApiModeService{

	private WeiApiModeDao weiApiModeDao;
	private WeiApiGroupDao weiApiGroupDao;
	
	private WhiteListService whiteListService;

	
	@Autowired
	public void setWeiApiModeDao(WeiApiModeDao weiApiModeDao) {
		this.weiApiModeDao = weiApiModeDao;
	}
	
	@Autowired
	public void setWeiApiGroupDao(WeiApiGroupDao weiApiGroupDao) {
		this.weiApiGroupDao = weiApiGroupDao;
	}
	
	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}


	@Override
	public WeiApiMode getWeiApiMode(int id) {
		return weiApiModeDao.getWeiApiMode(id);
	}

	@Override
	public List<WeiApiMode> getTotalWeiApiModeList(SearchParam searchParam) {
		return weiApiModeDao.getTotalWeiApiModeList(searchParam);
	}
	
	@Override
	public int getWeiApiModeListCount() {
		return weiApiModeDao.getWeiApiModeListCount();
	}

	/**
	 * 由于新add add mode时需保证数据的唯一性和完整性，所以：
	 * （1）保证添加的mode中名字是唯一的
	 * （2）利用白名单相关操作，为白名单插入信息
	 */
	@Override
	public boolean insertWeiApiMode(WeiApiMode weiApiMode) {
		
		String mode = weiApiMode.getMode();
		// Names are compared ignoring case, so "VIP" and "vip" count as the same mode.
		List<String> modeList = weiApiModeDao.getTotalWeiApiModeNameList();
		for(String md : modeList){
			if(md.equalsIgnoreCase(mode)){
				ApiLogger.error("add api mode error, mode name already existed");
				throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add api mode error, mode name already exsited");
			}
		}

		// Called before the DAO insert, so a failed whitelist step throws and no mode row is
		// written.
		addWhiteListGroup(mode);
		return weiApiModeDao.insertWeiApiMode(weiApiMode);
	}
	
	//工具方法
	private void addWhiteListGroup(String mode){
		
		ApiGroup apiGroup = new ApiGroup();
		apiGroup.setWhite(true);
		apiGroup.setDescription("by weiservice");
		// For mode "vip" the group is named "weiapi_vip_wl", and the API added to it is
		// "weiapi_vip".
		apiGroup.setApiGroupName(getWhiteListGroupName(mode));
		if(!whiteListService.createApiGroup(apiGroup)){
			ApiLogger.error("add white list group error, mode = " + mode);
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add white list group error");
		}
		// Runs only after the group was created, because the API is added into that group by name.
		if(!whiteListService.addApi(getWhiteListGroupName(mode), getWhiteListApiName(mode))){
			ApiLogger.error("add white list group error, mode = " + mode);
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add white list api error");
		}
	}
	
	private String getWhiteListGroupName(String mode){
		return "weiapi_" + mode + "_wl";
	}
	
	private String getWhiteListApiName(String mode){
		return "weiapi_" + mode;
	}

	/**
	 * 在对mode进行删除时，需考虑如下因素：
	 * （1）确认此mode中没有分组存在，如果有分组存在，不允许删除；
	 * （2）需对白名单信息进行操作，删除之
	 */
	@Override
	public boolean deleteWeiApiMode(int id) {
		
		// Counts groups whose mode id equals this id; any nonzero count blocks the delete.
		int count = weiApiGroupDao.getWeiApiGroupListCount(id);
		if(count != 0){
			ApiLogger.error("delete api mode error, there are still groups in mode, id = " + id);
			throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "delete api mode error, there are still groups in mode");
		}
		
		// The mode row is read to get the name that the whitelist entries were built from.
		WeiApiMode weiApiMode = weiApiModeDao.getWeiApiMode(id);
		String mode = weiApiMode.getMode();

		removeWhiteListGroup(mode);
		return weiApiModeDao.deleteWeiApiMode(id);
	}
	
	private void removeWhiteListGroup(String mode){
		// Because && short-circuits, the group is removed only if the API was removed first.
		// Either call returning false raises the same error, and the mode row is then left in
		// place.
		if(!(whiteListService.removeApi(getWhiteListApiName(mode)) && whiteListService.removeApiGroup(getWhiteListGroupName(mode)))){
			ApiLogger.error("delete api mode error, remove white list error, mode = " + mode);
			throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "delete api mode error, remove white list error");
		}
	}

}

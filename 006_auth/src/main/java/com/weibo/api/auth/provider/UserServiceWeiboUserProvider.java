/*
 * Implements WeiboUserProvider on top of two injected services. SinaUserService supplies the bare
 * user record for getUserBase and both verified checks, while SinaUserMappingService supplies user
 * types for isWeiboUser. Each query is a single lookup by uid, and a missing user or missing data
 * yields null or false instead of an exception.
 */
package com.weibo.api.auth.provider;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.service.SinaUserService;
import cn.galvevio.api.user.service.SinaUserMappingService;

import com.google.common.collect.Lists;
import com.weibo.api.core.service.UserBase;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class UserServiceWeiboUserProvider implements WeiboUserProvider {

	private SinaUserService sinaUserService;

	private SinaUserMappingService sinaUserMappingService;

	public SinaUserService getSinaUserService() {
		return sinaUserService;
	}

	@Autowired
	@Required
	@Resource(name = "sinaUserService")
	public void setSinaUserService(SinaUserService sinaUserService) {
		this.sinaUserService = sinaUserService;
	}

	public SinaUserMappingService getSinaUserMappingService() {
		return sinaUserMappingService;
	}

	@Autowired
	@Required
	@Resource(name = "sinaUserMappingService")
	public void setSinaUserMappingService(SinaUserMappingService sinaUserMappingService) {
		this.sinaUserMappingService = sinaUserMappingService;
	}

	@Override
	public UserBase getUserBase(long uid) {
		SinaUser sinaUser = sinaUserService.getBareSinaUser(uid);
		if (sinaUser == null) {
			return null;
		}
		// Copies the id, screen name, domain, creation time as epoch milliseconds and profile
		// image URL; a null created_at would throw NullPointerException here.
		UserBase user = new UserBase(sinaUser.id,
						 sinaUser.screen_name,
						 sinaUser.domain,
						 sinaUser.created_at.getTime(),
						 sinaUser.getProfileImgUrl());
		return user;
	}

	@Override
	public boolean isWeiboUser(long uid) {
		// Any non-null type for the uid counts; the type's value itself is not inspected.
		Map<Long, Integer> types = this.sinaUserMappingService.getUserTypes(Lists.newArrayList(uid));
		if(types == null){
			return false;
		}
		Integer type = types.get(uid);
		if(type == null){
			return false;
		}
		return true;
	}

	@Override
	public boolean isEnterpriseUser(long uid) {
		SinaUser sinaUser = this.sinaUserService.getBareSinaUser(uid);
		if(sinaUser == null){
			return false;
		}
		// 已认证且认证类型不为0的用户视为企业用户
		if(sinaUser.isVerified()
			&& sinaUser.getVerifiedType() != 0){
			return true;
		}

		return false;
	}

	@Override
	public boolean isVerifiedUser(long uid) {
		SinaUser sinaUser = this.sinaUserService.getBareSinaUser(uid);
		if(sinaUser == null){
			return false;
		}
		// Unlike isEnterpriseUser, any verified type qualifies here, including 0.
		if(sinaUser.isVerified()){
			return true;
		}

		return false;
	}

}

/*
 * Builds a UserMarkStatus for a uid from the user's top status, fetched through
 * UserMappingService, copying its creation time as mark_time and its mid when one is present.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.model.UserMarkStatus;
import cn.galvevio.api.user.model.UserTopStatus;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserMarkStatusService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userMarkStatusService")
public class UserMarkStatusServiceImpl implements UserMarkStatusService {

	@Autowired
	private UserMappingService userMappingService;
	
	public void setUserMappingService(UserMappingService userMappingService) {
		this.userMappingService = userMappingService;
	}

	@Override
	public UserMarkStatus getUserMarkStatus(String uid) {
		// The uid must be a numeric string, or Long.parseLong throws NumberFormatException.
		UserTopStatus uts = userMappingService.getUserTopStatus(Long.parseLong(uid));
		UserMarkStatus ums = new UserMarkStatus(uid);
		ums.setProperty("mark_time", Long.parseLong(uts.getCreate_at()));
		// mid is set only when it is non-null and non-empty; otherwise the property stays unset.
		if(uts.getMid() != null && !"".equals(uts.getMid())){
			ums.setProperty("mid", Long.parseLong(uts.getMid()));
		}
		return ums;
	}

}

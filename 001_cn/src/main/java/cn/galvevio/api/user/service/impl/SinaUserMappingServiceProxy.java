/*
 * Adapts a user-mapping backend to the SinaUserMappingService interface by forwarding each lookup
 * to the injected userMappingService. Single lookups and the map-returning calls pass straight
 * through. The three batch lookups by name, domain and weinum reshape the backend's key-to-uid map
 * into a plain uid list. setUserMappingService must be called before any other method, because
 * every call dereferences the delegate.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.service.SinaUserMappingService;
import cn.galvevio.api.user.service.UserMappingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class SinaUserMappingServiceProxy implements SinaUserMappingService {

	/**
	 * Injected through setUserMappingService; the proxy keeps no state of its own besides this
	 * reference.
	 */
	private UserMappingService userMappingService;

	@Override
	public long getUidByName(String screenName) {
		return this.userMappingService.getUidByName(screenName);
	}

	@Override
	public List<Long> getUidsByNames(String[] screenNames) {
		// The list follows the order of the input array, not the map's order, and keys the backend
		// could not resolve are skipped; for input [a, b, c] with only a and c mapped, the result
		// is [uid(a), uid(c)], and a repeated name yields its uid twice.
		List<Long> uidlist = new ArrayList<Long>();
		Map<String,Long> rstmap = this.userMappingService.getUidsByNames(screenNames);
		for(String nick : screenNames){
			Long uid = rstmap.get(nick);
			if(uid != null){
				uidlist.add(uid);
			}
		}
		return uidlist;
	}

	@Override
	public long getUidByDomain(String domain) {
		return this.userMappingService.getUidByDomain(domain);
	}

	@Override
	public List<Long> getUidsByDomains(String[] domains) {
		List<Long> uidlist = new ArrayList<Long>();
		// Same reshaping as getUidsByNames: ordered by the domains array, with unresolved domains
		// dropped.
		Map<String,Long> rstmap = this.userMappingService.getUidsByDomains(domains);
		for(String domain : domains){
			Long uid = rstmap.get(domain);
			if(uid != null){
				uidlist.add(uid);
			}
		}
		return uidlist;
	}

	@Override
	public long getUidByWeinum(String weiNum) {
		return this.userMappingService.getUidByWeinum(weiNum);
	}

	@Override
	public List<Long> getUidsByWeinums(String[] weinums) {
		List<Long> uidlist = new ArrayList<Long>();
		// Same reshaping again for weinums: unmapped entries are dropped and input order is kept.
		Map<String,Long> rstmap = this.userMappingService.getUidsByWeinums(weinums);
		for(String wm : weinums){
			Long uid = rstmap.get(wm);
			if(uid != null)
				uidlist.add(uid);
		}
		return uidlist;
	}

	@Override
	public long getUidByWeinumAndDomain(String mixDomain) {
		return this.userMappingService.getUidByWeinumAndDomain(mixDomain);
	}

	@Override
	public long getUidByWeinumAndName(String mixName) {
		return this.userMappingService.getUidByWeinumAndName(mixName);
	}

	@Override
	public String getUserWeiNum(long uid) {
		return this.userMappingService.getUserWeiNum(uid);
	}

	@Override
	public Map<Long, Integer> getUserTypes(List<Long> uids) {
		return this.userMappingService.getUserTypes(uids);
	}

	@Override
	public Map<Long, Integer> getUserLevels(List<Long> uids) {
		return this.userMappingService.getUserLevels(uids);
	}

	@Override
	public Map<Long, Integer> getUserVerifiedTypes(List<Long> uids) {
		// The backend takes a primitive long array, so the list is boxed into Long[] and then
		// unboxed with ArrayUtils.toPrimitive.
		return this.userMappingService.getUserVerifiedTypes(ArrayUtils.toPrimitive(uids.toArray(new Long[0])));
	}

	@Override
	public boolean isAlive() {
		// Reports alive unconditionally without asking the delegate.
		return true;
	}

	
	@Override
	public long getUidByLoginNameByILogin(String loginName) {
		return this.userMappingService.getUidByLoginNameByILogin(loginName);
	}

	@Override
	public Map<String, Long> getUidsByLoginNamesByILogin(String[] loginNames) {
		return this.userMappingService.getUidsByLoginNamesByILogin(loginNames);
	}

	@Override
	public Map<String, Long> getUidsByLoginNames(String[] loginNames) {
		return this.userMappingService.getUidsByLoginNames(loginNames);
	}

	public void setUserMappingService(UserMappingService userMappingService) {
		this.userMappingService = userMappingService;
	}

	@Override
	public boolean setLoginName2Uid2Cache(String loginName, long uid) {
		return this.userMappingService.setLoginName2Uid2Cache(loginName, uid);
	}

}

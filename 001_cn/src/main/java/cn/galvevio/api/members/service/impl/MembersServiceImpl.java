/*
 * Spring service that answers member questions and writes member records. Reads use one of two
 * sources, chosen on every call by PullOnOffController.GET_MEMBERS_INFO_FROM_USER:
 * UserMappingService when it is on, otherwise the Redis string parsed by UserTypeRank's info
 * constructor. Writes always read, change and rewrite the Redis record as UserTypeRank.toString().
 * Most public methods catch JedisException and fall back to a default record, an empty result or
 * false.
 */
package cn.galvevio.api.members.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.members.model.UserTypeRank;
import cn.galvevio.api.members.service.MembersService;
import cn.galvevio.api.members.storage.redis.MembersRedisStorage;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.util.PullOnOffController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Service;

import redis.clients.jedis.exceptions.JedisException;

@Service("membersService")
public class MembersServiceImpl implements MembersService {

	@Resource
	MembersRedisStorage<String> membersRedisStorage;
	
	@Resource
	UserMappingService userMappingService;


	public void setMembersRedisStorage(
			MembersRedisStorage<String> membersRedisStorage) {
		this.membersRedisStorage = membersRedisStorage;
	}
	
	public void setUserMappingService(UserMappingService userMappingService) {
		this.userMappingService = userMappingService;
	}
	

	@Override
	public UserTypeRank getUserTypeRank(String uid) {
		// The all-zero default, which counts as non-member, is returned when loading throws.
		UserTypeRank user = UserTypeRank.getDefaultInstance(uid); 
		try {
			user = getUserTypeRankWithThrows(uid);
		} catch (JedisException e) {
			ApiLogger.warn(uid + " MembersInfo cannot be loaded due to JedisException: ",e);
		}
		return user;
	}

	private UserTypeRank getUserTypeRankWithThrows(String uid) throws JedisException {
		ApiLogger.debug("getUserTypeRank,uid:" + uid);
		UserTypeRank user = UserTypeRank.getDefaultInstance(uid);
		// A non-numeric uid becomes 0; if the mapping service has no entry, the default record
		// stays.
		long uidnum = NumberUtils.toLong(uid);
		if(PullOnOffController.GET_MEMBERS_INFO_FROM_USER.get()){
			Map<Long, UserTypeRank> rstmap = userMappingService.getUsersMemberInfo(new long[]{uidnum});
			UserTypeRank utrTmp = rstmap.get(uidnum);
			if(utrTmp!=null)user = utrTmp;
		} else {
			String info = membersRedisStorage.get(uid);
			// A missing key gives null info, which parses to type, rank and top_comment all 0.
			user = new UserTypeRank(uid, info);
		}
		return user;
	}

	@Override
	public List<UserTypeRank> getMultiUserTypeRank(String[] uids) {
		// Only used to name the uids in the error log.
		StringBuilder builder = new StringBuilder();
		for (String id : uids)
			builder.append(id + ",");
		try {
			return getMultiUserTypeRankWithJE(uids);
		} catch (JedisException e) {
			ApiLogger.error("getMultiUserTypeRank,uids:" + builder.toString(),e);
			return Collections.emptyList();
		}
	}

	private List<UserTypeRank> getMultiUserTypeRankWithJE(String[] uids) throws JedisException {
		// Null or empty input returns null, which getMultiUserTypeRank passes on unchanged.
		if (uids == null || uids.length == 0)
			return null;
		List<UserTypeRank> userList = new ArrayList<UserTypeRank>();
		
		if(PullOnOffController.GET_MEMBERS_INFO_FROM_USER.get()){

			long[] uidnums = new long[uids.length];
			for(int i=0; i<uids.length; i++){
				uidnums[i] = NumberUtils.toLong(uids[i]);
			}
			Map<Long, UserTypeRank> rstMap = userMappingService.getUsersMemberInfo(uidnums);
			// List order follows the map, not the input, and uids absent from the map are left
			// out.
			if(MapUtils.isNotEmpty(rstMap)){
				userList.addAll(rstMap.values());
			}
			
		} else {
			// getMulti puts every requested key, so each uid yields a record, with defaults when
			// unset.
			Map<String, String> membersMap = membersRedisStorage.getMulti(uids);
			if (membersMap != null) {
				for (String uid : membersMap.keySet()) {
					String info = membersMap.get(uid);
					UserTypeRank user = new UserTypeRank(uid, info);
					userList.add(user);
				}
			}
		}
		return userList;
	}

	@Override
	public boolean setUserTypeRank(String uid, int type, int rank) {
		try {
			String info = membersRedisStorage.get(uid);
			UserTypeRank user = new UserTypeRank(uid, info);
			// The current record is always read from Redis here, whatever the switch says, and its
			// top_comment is carried over. For example, type 0 to 11 sets top_comment 1, 11 to 0
			// sets 0, and 11 to 12 keeps the stored value.
			UserTypeRank new_user = new UserTypeRank(uid, type, rank, user.getTop_comment());
			// 恢复不是会员 则默认加一个顶评论权限
			if (!user.isMember() && new_user.isMember()) {
				new_user.setTop_comment(1);
			}
			// 会员变为非会员 默认不能顶评论
			if (user.isMember() && !new_user.isMember()) {
				new_user.setTop_comment(0);
			}
			return membersRedisStorage.set(uid, new_user.toString());
		} catch (JedisException e) {
			ApiLogger.error("setUserTypeRank,uid:" + uid + ",type:" + type + ",rank:" + rank, e);
			return false;
		}
	}

	@Override
	public boolean isMember(String uid) {
		try {
			UserTypeRank userTypeRank = this.getUserTypeRank(uid);
			// Counts only types 11–13; expectant type 14 is not a member here, unlike in
			// isMemberWithThrows and isMemberBatch.
			return userTypeRank.isMember();
		} catch (JedisException e) {
			return false;
		}
	}
	
	@Override
	public boolean isExceptantMember(String uid) {
		try {
			UserTypeRank userTypeRank = this.getUserTypeRank(uid);
			return userTypeRank.isExpectantMember();
		} catch (JedisException e) {
			return false;
		}
	}

	@Override
	public boolean isMemberWithThrows(String uid) throws JedisException {
		// Storage errors propagate from the private loader instead of falling back to a default.
		UserTypeRank userTypeRank = this.getUserTypeRankWithThrows(uid);
		return userTypeRank.isMember() || userTypeRank.isExpectantMember();
	}

	@Override
	public Map<String, Boolean> isMemberBatch(String[] uids) throws JedisException {
		Map<String, Boolean> results = new HashMap<String, Boolean>();
		// Null or empty uids give an empty map; each returned record maps to true for types 11–14.
		List<UserTypeRank> userTypeRanks = this.getMultiUserTypeRankWithJE(uids);
		if (userTypeRanks != null && userTypeRanks.size() > 0) {
			for (UserTypeRank userTypeRank : userTypeRanks) {
				if (userTypeRank.isMember() || userTypeRank.isExpectantMember()) results.put(userTypeRank.getUid(), true);
				else results.put(userTypeRank.getUid(), false);
			}
		}
		return results;
	}
	
	@Override
	public boolean setTopComments(String uid, int top_comment) {
		try {
			String info = membersRedisStorage.get(uid);
			UserTypeRank user = new UserTypeRank(uid, info);
			user.setTop_comment(top_comment);
			// The value reads back through the info parser, which ignores the third segment for
			// non-member types, so their stored flag reads as 0.
			return membersRedisStorage.set(uid, user.toString());
		} catch (JedisException e) {
			ApiLogger.error("setTopComments,uid:" + uid + ",top_comment:" + top_comment, e);
			return false;
		}
	}

	@Override
	public boolean isTopComment(String uid) throws JedisException {
		try {
			ApiLogger.debug("isTopComment,uid:" + uid);
			UserTypeRank utr = getUserTypeRank(uid);
			// True only for types 11–13 with top_comment exactly 1; load failures give the default
			// record and so false.
			if (utr == null || !utr.isMember()) return false;
			if (utr.getTop_comment() != 1) return false;
			return true;
		} catch (JedisException e) {
			return false;
		}
	}

}

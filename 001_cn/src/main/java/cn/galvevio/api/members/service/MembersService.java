/*
 * Contract for reading and updating a user's member type, rank and top-comment permission by
 * string uid, singly or in batches.
 */
package cn.galvevio.api.members.service;

import cn.galvevio.api.members.model.UserTypeRank;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.exceptions.JedisException;

public interface MembersService {

	public UserTypeRank getUserTypeRank(String uid);

	public List<UserTypeRank> getMultiUserTypeRank(String[] uids);

	public boolean setUserTypeRank(String uid, int type, int rank);

	public boolean setTopComments(String uid, int top_comment);

	public boolean isMember(String uid);
	
	/**
	 * 是否是期望VIP会员
	 * @param uid
	 * @return
	 */
	public boolean isExceptantMember(String uid);
	
	/**
	 * The declared JedisException lets callers see storage failures here.
	 */
	public boolean isMemberWithThrows(String uid) throws JedisException;

	public Map<String, Boolean> isMemberBatch(String[] uids) throws JedisException;

	public boolean isTopComment(String uid) throws JedisException;
}

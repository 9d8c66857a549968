package cn.galvevio.api.data.dao.impl;

import java.util.Map;

import cn.galvevio.api.data.dao.AttentionDao;
import cn.galvevio.api.data.dao.FansDao;
import cn.galvevio.api.data.dao.FollowingDao;
import cn.galvevio.api.user.UserFriendShipCarrier;

/**
 * 关注/粉丝的旧接口：关注（attentions）交给FollowingDao，粉丝（followers）交给FansDao，
 * 两边的表就是它们各自的表。
 */
@SuppressWarnings("deprecation")
public class AttentionDaoImpl implements AttentionDao {

	private FollowingDao followingDao;
	private FansDao fansDao;

	@Override
	public boolean isFriend(long fromuid, long touid) {
		return followingDao.checkFriend(fromuid, touid);
	}

	@Override
	public long[] getFriends(long uid) {
		return followingDao.getFriends(uid);
	}

	@Override
	public long[] getFollowers(long uid, int offset, int count) {
		return fansDao.getFollowers(uid, offset, count);
	}

	@Override
	public long[] getFollowersForeMost(long uid, int count) {
		return fansDao.getFollowersForeMost(uid, count);
	}

	@Override
	public int getFollowersCount(long uid) {
		return fansDao.getFollowersCount(uid);
	}

	@Override
	public Map<Long, Long> getAttentions(long uid) {
		return followingDao.getAttentions(uid);
	}

	@Override
	public int getAttentionsCount(long uid) {
		return followingDao.getAttentionsCount(uid);
	}

	@Override
	public Map<Long, Long> getFollowers(long uid) {
		return fansDao.getFollowers(uid);
	}

	@Override
	public UserFriendShipCarrier getFriendsAttributes(long uid) {
		return followingDao.getFriendsAttributes(uid);
	}

	@Override
	public UserFriendShipCarrier getFansAttributes(long uid) {
		return fansDao.getFansAttributes(uid);
	}

	@Override
	public boolean addAttention(long fromuid, long touid, int type, String remark, long addtime) {
		return followingDao.addAttention(fromuid, touid, type, remark, addtime);
	}

	@Override
	public int addAttentions(long fromuid, long[] touids, int type, String remark, long addtime) {
		return followingDao.addAttentions(fromuid, touids, type, remark, addtime);
	}

	@Override
	public int addAttentions(long[] fromuids, long touid, int type, String remark, long addtime) {
		return followingDao.addAttentions(fromuids, touid, type, remark, addtime);
	}

	@Override
	public boolean addFollower(long fromuid, long touid, int type, String remark, long addtime) {
		return fansDao.addFollower(fromuid, touid, type, remark, addtime);
	}

	@Override
	public int addFollowers(long[] fromuids, long touid, int type, String remark, long addtime) {
		return fansDao.addFollowers(fromuids, touid, type, remark, addtime);
	}

	@Override
	public int addFollowers(long fromuid, long[] touids, int type, String remark, long addtime) {
		return fansDao.addFollowers(fromuid, touids, type, remark, addtime);
	}

	@Override
	public int delFollowers(long uid, long[] touids) {
		return fansDao.delFollowers(uid, touids);
	}

	@Override
	public int delFollowers(long[] fromuids, long touid) {
		return fansDao.delFollowers(fromuids, touid);
	}

	@Override
	public boolean delAttention(long fromuid, long touid) {
		return followingDao.delAttention(fromuid, touid);
	}

	@Override
	public int delAttentions(long fromuid, long[] touids) {
		return followingDao.delAttentions(fromuid, touids);
	}

	@Override
	public int delAttentions(long[] fromuids, long touid) {
		return followingDao.delAttentions(fromuids, touid);
	}

	@Override
	public boolean delFollower(long fromuid, long touid) {
		return fansDao.delFollower(fromuid, touid);
	}

	public void setFollowingDao(FollowingDao followingDao) {
		this.followingDao = followingDao;
	}

	public void setFansDao(FansDao fansDao) {
		this.fansDao = fansDao;
	}
}

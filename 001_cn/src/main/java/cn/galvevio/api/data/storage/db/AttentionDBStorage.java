/*
 * Loads a user's friend list or one page of followers from AttentionDao into UserAttentions,
 * choosing the query by the key's suffix. get is the only working read: getMulti throws, getCas
 * returns null, and the write methods report true without storing. attentionDao must be injected
 * through setAttentionDao before get is called.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.AttentionDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.UserAttentions;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class AttentionDBStorage extends StorageAble<UserAttentions>{

	private AttentionDao attentionDao;

	@Override
	public UserAttentions get(String key) {
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug(new StringBuilder(32).append("Load UserAttentions frm db, key=").append(key));
		}
		// A result of "0" from getSqlKey returns null with a warning and makes no query. A key
		// whose suffix is neither .afri nor .afol is logged and rejected with
		// IllegalArgumentException.
		String sqlKey = getSqlKey(key);
		if("0".equals(sqlKey)){
			ApiLogger.warn(new StringBuilder(32).append("Warn: Attentions sql key is zero:").append(key));
			return null;
		}
		if (key.endsWith(".afri")) {
			//获取用户的关注列表
			return getFriends(sqlKey);
		}else if(key.endsWith(".afol")){
			//获取用户的粉丝列表
			int searchIndex = Util.convertInt(key.subSequence(key.indexOf(".")+1, key.lastIndexOf(".")));
			// The page index is the text between the first and last dot of the key, so
			// "123.2.afol" gives index 2, which getFollowers turns into a row offset.
			return getFollowers(sqlKey,searchIndex);
		}
		ApiLogger.error(new StringBuilder(64).append("Unsupport type for get user attentions, key=").append(key));
		throw new IllegalArgumentException("Unsupport type for get user attentions, key=" + key);
	}

	@Override
	public Map<String, UserAttentions> getMulti(String[] keys) {
		ApiLogger.error(new StringBuilder(64).append("Unsupport getMulti for attentions, keys=").append(Arrays.asList(keys)));
		throw new IllegalArgumentException("Unsupport getMulti for attentions, keys=" + Arrays.asList(keys));
	}

	@Override
	public boolean set(String key, UserAttentions value, Date expdate) {
		return true;
	}

	@Override
	public boolean set(String key, UserAttentions value) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

	@Override
	public CasValue<UserAttentions> getCas(String key) {
		return null;
	}

	@Override
	public boolean setCas(String key, CasValue<UserAttentions> value) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<UserAttentions> value,
			Date expdate) {
		return true;
	}

	public void setAttentionDao(AttentionDao attentionDao) {
		this.attentionDao = attentionDao;
	}

	private UserAttentions getFriends(String uidStr){
		// Long.parseLong throws NumberFormatException on a non-numeric id; getFollowers parses the
		// same way.
		long uid = Long.parseLong(uidStr);
		UserAttentions attention = new UserAttentions();
		attention.setUid(uid);
		long[] friends = attentionDao.getFriends(uid);
		attention.setAttentions(friends);
		attention.setCount(friends.length);
		return attention;
	}

	private UserAttentions getFollowers(String uidStr, int index){
		long uid = Long.parseLong(uidStr);
		UserAttentions attention = new UserAttentions();
		attention.setUid(uid);
		// Pages are MAX_FRIEND_CACHE_SIZE long and the index is 1-based: index 1 reads from offset
		// 0, and index 3 reads from twice MAX_FRIEND_CACHE_SIZE. Count holds the follower total
		// from getFollowersCount, not the page length, whereas getFriends sets count to the array
		// length.
		int from = (index - 1) * Constants.MAX_FRIEND_CACHE_SIZE;
		long[] followers = attentionDao.getFollowers(uid, from, Constants.MAX_FRIEND_CACHE_SIZE);
		attention.setAttentions(followers);
		attention.setCount(attentionDao.getFollowersCount(uid));
		return attention;
	}

}

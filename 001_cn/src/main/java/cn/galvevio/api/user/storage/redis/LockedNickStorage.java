/*
 * Keeps reserved nicknames in Redis. Each one is a key made of the normalized nick plus ".lock",
 * with an empty value. Add, delete and exists all lower-case the nick and convert it to simplified
 * characters before building the key, so letter case and traditional/simplified spelling map to
 * the same entry. isValidLockNick limits every operation to nicks with a gbkLeng of 2 to 4.
 */
package cn.galvevio.api.user.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.user.service.impl.UserCheckServiceImpl;

import org.apache.commons.lang.StringUtils;

/**
 * 系统锁定昵称，不允许用户注册
 * 
 */
public class LockedNickStorage {
	private JedisPort server;
	private static final String LOCK_NICK_SUFFIX = ".lock";
	private static final String EMPTY_STRING = "";

	
	/**
	 * 添加新的限制注册昵称
	 * @param nick  required
	 * @return
	 */
	public boolean addLockNick(String nick) {
		if (!isValidLockNick(nick)) {
			return false;
		}
		
		// 做简繁体转换
		nick = nick.toLowerCase();
		nick = SimTraConvertUtil.conver(nick, SimTraConvertUtil.TargetType.simplify);
		return server.set(getKey(nick), EMPTY_STRING);
	}
	
	/**
	 * 删除锁定昵称
	 * @param nick  required
	 * @return
	 */
	public boolean deleteNick(String nick) {
		if (!isValidLockNick(nick)) {
			// A nick that fails validation could never have been stored by addLockNick, so
			// deleting it counts as success.
			return true;
		}

		// 做简繁体转换
		nick = nick.toLowerCase();
		nick = SimTraConvertUtil.conver(nick, SimTraConvertUtil.TargetType.simplify);
		// Success means only that del returned a non-null count; a key that did not exist still
		// reports true.
		return server.del(new String[] { getKey(nick) }) != null;
	}
	
	/**
	 * 判断该昵称是否已经锁定
	 * @return
	 */
	public boolean isNickExists(String nick) {
		if (!isValidLockNick(nick)) {
			return false;
		}

		// 做简繁体转换
		nick = nick.toLowerCase();
		nick = SimTraConvertUtil.conver(nick, SimTraConvertUtil.TargetType.simplify);
		
		return server.exists(getKey(nick));
	}

	
	private static String getKey(String nick) {
		return String.format("%s%s", nick, LOCK_NICK_SUFFIX);
	}
	
	/**
	 * 验证是否是合法的锁定昵称
	 * @param nick
	 * @return true 表示合法，false表示不允许
	 */
	public static boolean isValidLockNick(String nick) {
		if (StringUtils.isBlank(nick)) {
			return false;
		}
		float length = UserCheckServiceImpl.gbkLeng(nick);
		// Both bounds are inclusive: a gbkLeng of 2 or 4 passes, and 1.5 or 4.5 fails.
		if (length < 2 || length > 4) {
			return false;
		}
		return true;
	}
	
	
	public void setServer(JedisPort server) {
		this.server = server;
	}

}

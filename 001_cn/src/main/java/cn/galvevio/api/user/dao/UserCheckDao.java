/*
 * Handles nickname checks: protected nicks mapped to a uid, protection rules with a level and
 * type, and temporary nick records with single and batch removal.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.TmpNick;

import java.util.Map;

public interface UserCheckDao {
	long getUidByProtectedNick(String nick);

	TmpNick getTmpNick(String nick);

	boolean addTmpNick(TmpNick tmpNickModel);

	Map<String, Integer> getProtectRule(String screen_name);

	boolean addProtectRule(String protectedNick, int level, int type);

	boolean delProtectRule(String protectedNick, int type);

	boolean delTmpNickBatch(String[] screenNames);

	boolean updateTmpNick(TmpNick tmpNickModel);
}

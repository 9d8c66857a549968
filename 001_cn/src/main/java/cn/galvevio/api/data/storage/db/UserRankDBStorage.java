/*
 * Reads a user's Integer rank from the database through the injected UserRankDao and stores
 * nothing. get handles one key and getMulti makes one batched DAO call. Both turn keys into user
 * ids and serve only keys ending in ".urnk": get throws on other suffixes, while getMulti skips
 * them with a warning. Writes, CAS and delete return false.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.UserRankDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRankDBStorage extends StorageAble<Integer> {
    private UserRankDao                     userRankDao;

    @Override
    public Integer get(String key) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load UserRankDBStorage frm db, key=")
                .append(key));
        }
        String sqlKey = getSqlKey(key);
        // An id of "0" stands for no user and yields null without a query.
        if ("0".equals(sqlKey)) {
            ApiLogger.warn(new StringBuilder(32).append(
                "Warn: UserRankDBStorage sql key is zero:").append(key));
            return null;
        }
        if (key.endsWith(".urnk")) {
            long uid = Util.convertLong(sqlKey);
            return userRankDao.getUserRank(uid);
        } else {
            // An unknown suffix is treated as a caller error, so an exception is thrown instead of
            // returning null.
            throw new IllegalArgumentException("Unknown type in UserRankDBStorage for key=" + key);
        }
    }

    @Override
    public CasValue<Integer> getCas(String key) {
        return null;
    }

    @Override
    public Map<String, Integer> getMulti(String[] keys) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load UserRankDBStorage frm db, key=")
                    .append(keys));
        }
        Map<String, Integer> result = new HashMap<String, Integer>();
        // The loops below index uidStrs and keys together, so getSqlKeys must return one id per
        // key, in the same order.
        String[] uidStrs = getSqlKeys(keys);
        List<String> uidList = new ArrayList<String>();
        for(int i = 0; i < uidStrs.length; i++) {
            String uidStr = uidStrs[i];
            // Zero ids and keys without the ".urnk" suffix are skipped. Only the filtered list
            // goes to the DAO.
            if ("0".equals(uidStr)){
                continue;
            }
            if(!keys[i].endsWith(".urnk")) {
                ApiLogger.warn(new StringBuilder(32).append(
                        "Warn: UserRankDBStorage sql key :").append(keys[i]));
                continue;
            }
            uidList.add(uidStr);
        }
        // With no valid ids the DAO is not called and an empty map comes back, never null.
        if(uidList.size() > 0) {
            Integer rank = null;
            Map<String, Integer> ranks = userRankDao.getUserRanks(uidList.toArray(new String[0]));
            if (ranks != null && ranks.size() > 0) {
                // Ranks are mapped back by walking every key and looking up its id. For example,
                // keys ["5.urnk","7.urnk"] with ranks {"5":3} give {"5.urnk":3}, and two keys
                // sharing an id both get that rank.
                for(int i = 0 ; i < keys.length; i ++) {
                    rank = ranks.get(uidStrs[i]);
                    if(rank != null) {
                        result.put(keys[i], rank);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean set(String key, Integer value) {
        return false;
    }

    @Override
    public boolean setCas(String key, CasValue<Integer> value) {
        return false;
    }

    @Override
    public boolean set(String key, Integer value, Date expdate) {
        return false;
    }

    @Override
    public boolean setCas(String key, CasValue<Integer> value, Date expdate) {
        return false;
    }

    @Override
    public boolean delete(String key) {
        return false;
    }

    public void setUserRankDao(UserRankDao userRankDao) {
        this.userRankDao = userRankDao;
    }
}

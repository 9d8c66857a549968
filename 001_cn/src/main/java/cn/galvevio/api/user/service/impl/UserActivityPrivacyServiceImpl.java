/*
 * Reads and writes per-user, per-app activity privacy records through a cache keyed
 * "uid_appkey_actionId" with the ".uap" suffix, falling back to UserActivityPrivacyDao on misses.
 * Action id "0" holds a unified setting: when it exists, its visibility and list override every
 * activity under that appkey. When no unified row exists, the cache stores the sentinel action id
 * "00-00" so later reads skip the DAO. Writes go to the DAO first and touch the cache only on
 * success, each time dropping the "0" entry. The group-switch methods keep a comma-separated list
 * of group ids in the list_id of one fixed activity under appkey 0.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserActivityPrivacyDao;
import cn.galvevio.api.user.model.UserActivityPrivacy;
import cn.galvevio.api.user.service.UserActivityPrivacyService;

import com.weibo.api.commons.memcache.CacheAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UserActivityPrivacyServiceImpl implements UserActivityPrivacyService
{

    /**
     * 5 * 60 * 1000 = 300000 ms; the Date built from it is the expiry argument passed only by
     * setUserActivityPrivacy2Cache, while the other cache writes here pass none.
     */
    public static final long CACHE_EXPDATE_5M = 5 * 60 * 1000;
    public static final Date CACHE_EXPDATE_5M_DATE = new Date(CACHE_EXPDATE_5M);
    private UserActivityPrivacyDao userActivityPrivacyDao;
    private CacheAble<String> cacheStorage;

    @Override
    public UserActivityPrivacy getActivityPrivacy(long uid, long appkey, String activityId)
    {
        // The unified record is looked up first; a real one (not the "00-00" sentinel) is returned
        // with its action id swapped for the requested one, so callers see it as their activity.
        UserActivityPrivacy uap = getPrivacyFromStorage(uid, appkey, "0");
        if (uap != null && !"00-00".equals(uap.getAction_id()))
        {
            uap.setAction_id(activityId);
            return uap;
        }
        // Without a unified setting, a null or sentinel result for the activity itself becomes the
        // default (activityId, visible 0, empty list), so this method never returns null.
        uap = getPrivacyFromStorage(uid, appkey, activityId);
        if (uap == null || "00-00".equals(uap.getAction_id()))
            uap = new UserActivityPrivacy(activityId, 0, "");
        return uap;
    }

    @Override
    public List<Map<String, Object>> getActivityPrivacyBatch(long uid, Map<Long, List<String>> appkey_actionId)
    {
        // A non-positive uid or no appkeys gives an immutable empty list; otherwise one
        // LinkedHashMap per appkey is built, holding the appkey under "appkey62" and the
        // collection of records under "privacy".
        if (uid <= 0 || MapUtils.isEmpty(appkey_actionId))
            return Collections.emptyList();
        List<Map<String, Object>> rstlst = new ArrayList<Map<String, Object>>();
        for (Long appkey : appkey_actionId.keySet())
        {
            Map<String, Object> appPrivacyObj = new LinkedHashMap<String, Object>();
            appPrivacyObj.put("appkey62", appkey);
            List<String> actIds = appkey_actionId.get(appkey);
            UserActivityPrivacy unified_uap = getPrivacyFromStorage(uid, appkey, "0");
            Map<String, UserActivityPrivacy> uapMap = new LinkedHashMap<String, UserActivityPrivacy>();
            // A unified setting answers the whole appkey without reading any per-activity keys;
            // each requested id gets a copy with the unified visible and list_id, and duplicate
            // ids collapse into one entry.
            if (unified_uap != null && !"00-00".equals(unified_uap.getAction_id()))
            {
                if (CollectionUtils.isNotEmpty(actIds))
                    for (String actId : actIds)
                        uapMap.put(actId, new UserActivityPrivacy(actId, unified_uap.getVisible(), unified_uap.getList_id()));
                appPrivacyObj.put("privacy", uapMap.values());
                rstlst.add(appPrivacyObj);
                continue;
            }
            List<String> leftActIds = new ArrayList<String>();
            if (CollectionUtils.isNotEmpty(actIds))
            {
                List<String> actIdKeys = new ArrayList<String>();
                for (String actId : actIds)
                {
                    String cacheKey = UserConstants.getCacheKey(uid + "_" + appkey + "_" + actId, ".uap");
                    actIdKeys.add(cacheKey);

                }
                // One getMulti for all requested ids; ids whose value is absent are gathered in
                // leftActIds for the DAO.
                Map<String, String> cacheRst = cacheStorage.getMulti(actIdKeys.toArray(new String[actIdKeys.size()]));
                for (String actId : actIds)
                {
                    String cacheKey = UserConstants.getCacheKey(uid + "_" + appkey + "_" + actId, ".uap");
                    String value = cacheRst.get(cacheKey);
                    if (value != null)
                    {
                        UserActivityPrivacy uap = UserActivityPrivacy.toObject(value);
                        // A cached sentinel is replaced by the default record, so callers never
                        // see "00-00".
                        if ("00-00".equals(uap.getAction_id()))
                        {
                            uapMap.put(actId, new UserActivityPrivacy(actId, 0, ""));
                            continue;
                        }
                        uapMap.put(actId, uap);
                        continue;
                    }
                    leftActIds.add(actId);
                }
            }
            if (CollectionUtils.isNotEmpty(leftActIds))
            {
                for (String leftActId : leftActIds)
                {
                    String cacheKey = UserConstants.getCacheKey(uid + "_" + appkey + "_" + leftActId, ".uap");
                    UserActivityPrivacy default_uap = new UserActivityPrivacy(leftActId, 0, "");
                    // Id "0" is not cached as a default, since getPrivacyFromStorage would read a
                    // stored record with action id "0" as a real unified setting applying to every
                    // activity.
                    if (!"0".equals(leftActId))
                        cacheStorage.set(cacheKey, default_uap.toStorageJsonStr());
                    uapMap.put(leftActId, default_uap);
                }
                // Rows found in the DAO overwrite the defaults just cached and placed in the map;
                // ids with no row keep the default, and map order stays the request order because
                // put on an existing key keeps its position.
                List<UserActivityPrivacy> leftuaplst = userActivityPrivacyDao.getActivityPrivacyBatchByAppkey(uid, appkey, leftActIds);
                for (UserActivityPrivacy dbUap : leftuaplst)
                {
                    String cacheKey = UserConstants.getCacheKey(uid + "_" + appkey + "_" + dbUap.getAction_id(), ".uap");
                    cacheStorage.set(cacheKey, dbUap.toStorageJsonStr());
                    uapMap.put(dbUap.getAction_id(), dbUap);
                }
            }
            appPrivacyObj.put("privacy", uapMap.values());
            rstlst.add(appPrivacyObj);
        }

        return rstlst;
    }

    @Override
    public boolean setActivityPrivacy(long uid, long appkey, String activityId, int visible, String list_id)
    {
        // appkey 0 is accepted; the group-switch methods store under it.
        if (StringUtils.isBlank(activityId) || uid <= 0 || appkey < 0)
        {
            return false;
        }
        return setActivityPrivacy2Storage(uid, appkey, activityId, new UserActivityPrivacy(activityId, visible, list_id));
    }

    @Override
    public boolean setActivitiPrivacyBatch(long uid, String[] app_action_ids, List<UserActivityPrivacy> userActivityPrivacies)
    {

        boolean dbUpdate = false;
        // Each app_action_ids entry must read "appkey_actionId" and pairs by index with
        // userActivityPrivacies; when the DAO reports failure, the cache is left untouched.
        dbUpdate = userActivityPrivacyDao.setActivityPrivacyBatch(uid, app_action_ids, userActivityPrivacies);
        if (dbUpdate)
        {
            Map<String, UserActivityPrivacy> zeroUpdateMap = new HashMap<String, UserActivityPrivacy>();
            // Every write through setUserActivityPrivacy2Cache deletes the "0" key of its appkey,
            // so a unified entry written early could be removed by a later entry in the same
            // batch.
            for (int i = 0; i < app_action_ids.length; i++)
            {
                String[] paramKeyArr = app_action_ids[i].split("_");
                if ("0".equals(paramKeyArr[1]))
                {
                    zeroUpdateMap.put(app_action_ids[i], userActivityPrivacies.get(i));
                }
                setUserActivityPrivacy2Cache(uid, NumberUtils.toLong(paramKeyArr[0]), paramKeyArr[1], userActivityPrivacies.get(i));
            }
            // Unified ("0") entries are written again after all deletes, restoring them; e.g.
            // ["5_0", "5_abc"] deletes the key of "5_0" while writing "5_abc", and this loop sets
            // it back.
            for (String app_actId : zeroUpdateMap.keySet())
            {
                String[] paramKeyArr = app_actId.split("_");
                setUserActivityPrivacy2Cache(uid, NumberUtils.toLong(paramKeyArr[0]), paramKeyArr[1], zeroUpdateMap.get(app_actId));
            }
        }

        return dbUpdate;
    }

    @Override
    public Map<Long, UserActivityPrivacy> getPrivacyBatchByUids(long[] uids, long appkey, String key)
    {
        if (ArrayUtils.isEmpty(uids))
            return Collections.emptyMap();
        Map<Long, UserActivityPrivacy> uapMap = new LinkedHashMap<Long, UserActivityPrivacy>();

        // All uids share the same appkey and activity key, so only the uid differs between cache
        // keys.
        String[] uidKeys = new String[uids.length];
        for (int i = 0; i < uids.length; i++)
            uidKeys[i] = UserConstants.getCacheKey(uids[i] + "_" + appkey + "_" + key, ".uap");
        Map<String, String> cacheRst = cacheStorage.getMulti(uidKeys);
        List<Long> leftUids = new ArrayList<Long>();
        for (long uid : uids)
        {
            String cacheKey = UserConstants.getCacheKey(uid + "_" + appkey + "_" + key, ".uap");
            String value = cacheRst.get(cacheKey);
            if (value != null)
                uapMap.put(uid, UserActivityPrivacy.toObject(value));
            else
            {
                leftUids.add(uid);
            }
        }
        if (CollectionUtils.isNotEmpty(leftUids))
        {
            long[] leftUidArr = ArrayUtils.toPrimitive(leftUids.toArray(new Long[leftUids.size()]));
            // The DAO returns serialized strings keyed by uid; uids with no row or an unparsable
            // value are left out of the result and not cached.
            Map<Long, String> dbrst = userActivityPrivacyDao.getPrivacyBatchByUids(leftUidArr, appkey, key);
            for (long uid : leftUidArr)
            {
                String uapstr = dbrst.get(uid);
                if (uapstr != null)
                {
                    UserActivityPrivacy uap = UserActivityPrivacy.toObject(uapstr);
                    if (uap != null)
                    {
                        uapMap.put(uid, uap);
                        cacheStorage.set(UserConstants.getCacheKey(uid + "_" + appkey + "_" + key, ".uap"), uap.toStorageJsonStr());
                    }
                }
            }
        }
        // Cache hits come first in uid order, followed by records loaded from the DAO.
        return uapMap;
    }

    /**
     * Reads the privacy from cache, falling back to the DAO and caching the result.
     */
    private UserActivityPrivacy getPrivacyFromStorage(long uid, long appkey, String activityId)
    {
        UserActivityPrivacy uap = null;
        String value = null;
        String cacheKey = UserConstants.getCacheKey(uid + "_" + appkey + "_" + activityId, ".uap");

        // A null cacheStorage makes every read go to the DAO and skips all caching here.
        if (cacheStorage != null)
            value = cacheStorage.get(cacheKey);
        if (value == null)
        {
            uap = userActivityPrivacyDao.getActivityPrivacy(uid, appkey, activityId);
            if (cacheStorage != null)
            {
                if (uap != null)
                {
                    cacheStorage.set(cacheKey, uap.toStorageJsonStr());
                }
                else
                {
                    // A DAO miss is cached too: ordinary ids get the default record, while id "0"
                    // gets the "00-00" sentinel; this call still returns null.
                    if (!"0".equals(activityId))
                        cacheStorage.set(cacheKey, new UserActivityPrivacy(activityId, 0, "").toStorageJsonStr());
                    else
                        cacheStorage.set(cacheKey, new UserActivityPrivacy("00-00", 0, "").toStorageJsonStr());

                }
            }
        }
        else
        {

            // A cache hit may be the sentinel, so callers must check for "00-00" as well as null.
            uap = UserActivityPrivacy.toObject(value);

        }

        return uap;
    }

    /**
     * Writes the privacy through the DAO and refreshes the cache on success.
     */
    private boolean setActivityPrivacy2Storage(long uid, long appkey, String activityId, UserActivityPrivacy uap)
    {
        if (uap == null)
        {
            return false;
        }
        boolean dbUpdated = userActivityPrivacyDao.setActivityPrivacy(uid, appkey, activityId, uap);

        if (cacheStorage != null)
        {

            if (dbUpdated)
            {
                setUserActivityPrivacy2Cache(uid, appkey, activityId, uap);

            }
        }

        return dbUpdated;
    }

    private void setUserActivityPrivacy2Cache(long uid, long appkey, String activityId, UserActivityPrivacy uap)
    {
        // Dropping the unified entry makes the next read of id "0" go back to the DAO; when
        // activityId is "0" itself, the following set writes the new value to the same key.
        cacheStorage.delete(UserConstants.getCacheKey(uid + "_" + appkey + "_" + 0, ".uap"));
        cacheStorage.set(UserConstants.getCacheKey(uid + "_" + appkey + "_" + activityId, ".uap"), uap.toStorageJsonStr(),
                CACHE_EXPDATE_5M_DATE); // 5分钟缓存

    }

    public UserActivityPrivacyDao getUserActivityPrivacyDao()
    {
        return userActivityPrivacyDao;
    }

    public void setUserActivityPrivacyDao(UserActivityPrivacyDao userActivityPrivacyDao)
    {
        this.userActivityPrivacyDao = userActivityPrivacyDao;
    }

    public CacheAble<String> getCacheStorage()
    {
        return cacheStorage;
    }

    public void setCacheStorage(CacheAble<String> cacheStorage)
    {
        this.cacheStorage = cacheStorage;
    }

    /**
     * Activity id whose list_id holds the user's enabled group ids, stored under appkey 0.
     */
    private final String GROUP_REMIND_TYPE = "GroupRemindType";

    @Override
    public boolean openGroupSwitch(long uid, long gid)
    {
        // getActivityPrivacy never returns null, so a missing record yields an empty list; a
        // unified setting under appkey 0 would supply its list here instead.
        UserActivityPrivacy uap = getActivityPrivacy(uid, 0, GROUP_REMIND_TYPE);
        String gids = "";
        if (uap != null)
        {
            gids = uap.getList_id();
            if (gids == null || "".equals(gids))
            {
                gids = String.valueOf(gid);
            }
            else
            {
                // match whole ids only, so that e.g. 1 is not found inside 12
                if (("," + gids + ",").indexOf("," + gid + ",") == -1)
                {
                    gids += "," + gid;
                }
            }
        }
        else
        {
            gids = String.valueOf(gid);
        }

        // Visibility is always written as 0, so only the list changes; e.g. list "3,12" with gid 1
        // becomes "3,12,1", while gid 12 leaves it unchanged.
        return setActivityPrivacy(uid, 0, GROUP_REMIND_TYPE, 0, gids);

    }

    @Override
    public boolean closeGroupSwitch(long uid, long gid)
    {
        UserActivityPrivacy uap = getActivityPrivacy(uid, 0, GROUP_REMIND_TYPE);
        if (uap != null)
        {
            String gids = uap.getList_id();
            if (gids != null && !"".equals(gids))
            {
                // pad with commas so only whole ids are matched and removed
                gids = "," + gids + ",";
                if (gids.indexOf("," + gid + ",") != -1)
                {
                    // Example: "3,1,12" padded to ",3,1,12,"; removing 1 gives ",3,12,", trimmed
                    // below to "3,12".
                    gids = gids.replace("," + gid + ",", ",");

                    // A result of "," (removing the only id, e.g. "5") becomes the empty string.
                    gids = gids.length() > 1 ? gids.substring(1, gids.length() - 1) : "";

                    return setActivityPrivacy(uid, 0, GROUP_REMIND_TYPE, 0, gids);
                }
            }
        }
        // Returns true without writing when the list is empty or lacks the id.
        return true;
    }

    public static void main(String[] args)
    {

        String str = "";

        if (str.lastIndexOf(",") == str.length() - 1)
        {
            str = str.substring(0, str.length() - 1);
            System.out.println(str);
        }

    }

}

/*
 * Serves reads and writes of user profiles and of object users addressed by node ids, over cache,
 * mapping and DB storages. Reads route ids by Util.isNodeId to the user or object-user storages
 * and, unless the caller asks for all types, drop entries whose isInvalidUser is true. A
 * plain-user write checks nick and domain, writes the modified fields to the DB and records the
 * outcome on the request's stat record; after a successful write it patches the cached SinaUser,
 * UserExt and id mappings (updates only) and publishes a change message through userMessageClient.
 * Object-user writes follow the check and DB steps, with a cache patch on update, but without
 * logging or messaging. Tag edits, object-manager edits, a DB-trigger cache refresh guarded by
 * compare-and-set retries and a time-boxed attribute lookup on a private thread pool sit beside
 * that path; collaborators arrive through the setters, and userAttrService by @Resource.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.user.exception.ObjectUserExcepFactor;
import cn.galvevio.api.user.exception.UserExcepFactor;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedObjectUser;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.OUserExt;
import cn.galvevio.api.user.model.OUserExtSettings;
import cn.galvevio.api.user.model.OUserExtSettings.OUserExtSettingsFactor;
import cn.galvevio.api.user.model.OUserExtra.OUserExtraField;
import cn.galvevio.api.user.model.OUserOther;
import cn.galvevio.api.user.model.OUserOther.OUserOtherField;
import cn.galvevio.api.user.model.ObjectUser;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserExt;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserExtSettings.UserExtSettingsFactor;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserExtra.UserExtraField;
import cn.galvevio.api.user.model.UserOther;
import cn.galvevio.api.user.model.UserOther.UserOtherField;
import cn.galvevio.api.user.model.UserPrivacySettings;
import cn.galvevio.api.user.model.WeiboUser;
import cn.galvevio.api.user.service.TagService;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserService;
import cn.galvevio.api.user.storage.impl.ObjectUserMappingStorage;
import cn.galvevio.api.user.storage.impl.ObjectUserStorage;
import cn.galvevio.api.user.storage.impl.UserMappingStorage;
import cn.galvevio.api.user.storage.impl.UserProfileInfoStorage;
import cn.galvevio.api.user.storage.impl.UserStorage;
import cn.galvevio.api.user.storage.redis.LockedNickStorage;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.UserDaoUtil;
import cn.galvevio.api.user.util.UserExecutorHelper;
import cn.galvevio.api.user.util.UserPrivacyFactor;
import cn.galvevio.api.util.PullOnOffController;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.util.statlog.LogRecord;
import com.weibo.api.util.statlog.StatLogger;
import com.weibo.userattrbank.core.enums.UserAttrType;
import com.weibo.userattrbank.core.service.UserAttrService;
import com.weibo.weibus.client.WeibusIdcClient;
import com.weibo.weibus.model.WeibusMessage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UserServiceImpl implements UserService {

    UserMappingService userMappingService;

    UserMappingStorage userMappingStorage;
    UserStorage        userStorage;

    ObjectUserStorage objectUserStorage;
    ObjectUserMappingStorage objectUserMappingStorage;

    UserProfileInfoStorage userProfileInfoStorage;

    UserCheckService userCheckService;
    TagService tagService;
    LockedNickStorage lockedNickStorage;

    /**
     * Used only by send2weibus; a failing send is logged there and never changes the result of the
     * write that triggered it.
     */
    private WeibusIdcClient userMessageClient;
    /**
     * Injected by bean name and used only by getUserAttr and getUserAttrList.
     */
    @Resource(name = "userAttrService")
    private UserAttrService userAttrService;

    /**
     * Static, so shared by every instance, and used only by getUserAttr. With 5 core threads, 16
     * at most and a 300-slot queue, ThreadPoolExecutor starts threads past the fifth only once the
     * queue is full, and it rejects a task with RejectedExecutionException when 16 threads are
     * busy and 300 tasks wait; extra threads that stay idle for 30 seconds end.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5,
            16, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(300));

    /**
     * Times modifyUserInfo: start returns a stamp list that mark extends after each step and end
     * reports together with debugInfo.
     */
    private static final UseTimeStasticsMonitor modifyUserInfoMonitor = new UseTimeStasticsMonitor(
            "modifyUserInfoMonitor");
    /**
     * Times the three steps of performCacheUpdate: the diff, the SinaUser cache write and the
     * UserExt cache write.
     */
    public static final UseTimeStasticsMonitor performUserCacheUpdateMonitor = new UseTimeStasticsMonitor(
            "performUserCacheUpdateMonitor");

    static {
        // Runs once at class load so the pool is reported by StatLog under the name
        // "getUserAttrPool".
        StatLog.registerExecutor("getUserAttrPool", executor);
    }

    /**
     * Node ids are read from objectUserStorage, all other ids from userStorage; with loadAllType
     * false a user whose isInvalidUser is true comes back as null, the same as a missing one.
     */
    @Override
    public SinaUser getSinaUser(long uid, boolean loadAllType) {
        SinaUser user = null;
        if (Util.isNodeId(uid)) {
            user = objectUserStorage.getObjectSinaUser(uid);
        } else {
            user = this.userStorage.getSinaUser(uid);
        }
        if (loadAllType == false && user != null && user.isInvalidUser()) {
            user = null;
        }
        return user;
    }

    @Override
    public SinaUser getSinaUser(long uid) {
        return getSinaUser(uid, false);
    }

    /**
     * Util.getUidAndNids splits the ids into plain uids at index 0 and node ids at index 1. Each
     * side is read from its own storage in one batch and filtered on its own when loadAllType is
     * false, then the node results are merged in. Ids that storage does not return get no key.
     * When there are plain uids, the returned map is the one userStorage handed back, with
     * removals and node entries applied to it.
     */
    @Override
    public Map<Long, SinaUser> getSinaUsers(long[] uids, boolean loadAllType) {
        long[][] uidAndNids = Util.getUidAndNids(uids);

        Map<Long, SinaUser> rstmap = new HashMap<Long, SinaUser>();
        // Without plain uids rstmap stays the new empty HashMap, so the putAll below still has a
        // target.
        if (uidAndNids[0].length > 0) {
            rstmap = this.userStorage.getSinaUsers(uidAndNids[0]);

            //过滤掉被删除的用户
            if (loadAllType == false && MapUtils.isNotEmpty(rstmap)) {
                // Removal goes through the iterator so the map can change while it is walked;
                // entries with a null value are kept.
                Iterator<Map.Entry<Long, SinaUser>> it = rstmap.entrySet().iterator();
                while (it.hasNext()) {
                    SinaUser u = it.next().getValue();
                    if (u != null && u.isInvalidUser()) {
                        it.remove();
                    }
                }
            }
        }
        if (uidAndNids[1].length > 0) {
            Map<Long, ObjectSinaUser> rstOidMap = objectUserStorage.getObjectSinaUsers(uidAndNids[1]);

            //过滤掉被删除的用户
            if (loadAllType == false && MapUtils.isNotEmpty(rstOidMap)) {
                // Same filtering as above, applied to the node map before it is merged, so an
                // invalid object user never reaches rstmap.
                Iterator<Map.Entry<Long, ObjectSinaUser>> it = rstOidMap.entrySet().iterator();
                while (it.hasNext()) {
                    ObjectSinaUser osu = it.next().getValue();
                    if (osu != null && osu.isInvalidUser()) {
                        it.remove();
                    }
                }
            }
            rstmap.putAll(rstOidMap);
        }
        return rstmap;
    }

    @Override
    public Map<Long, SinaUser> getSinaUsers(long[] uids) {
        return getSinaUsers(uids, false);
    }

    /**
     * Reads the profile ext from userProfileInfoStorage directly, with no node-id routing and no
     * invalid-user filtering.
     */
    @Override
    public UserExt getUserExt(long uid) {
        return userProfileInfoStorage.getUserExt(uid);
    }

    @Override
    public long getUidByScreenName(String screenName) {
        // Only null is rejected here; an empty or unknown name goes straight to
        // userMappingService.getUidByName.
        if (screenName == null) {
            throw new UserException(ExcepFactor.E_PARAM_ERROR, "screen_name mustn't be empty.");
        }
        // TODO should I check if nickname exists, cause calling UserMappingService will check the mapstorage
        return userMappingService.getUidByName(screenName);
    }

    /**
     * The result list keeps the input order and length. Each name is turned into a key by
     * converting it to simplified characters and lowercasing it, and that key is read from the
     * batch map; a name with no match adds null, because Map.get returns null for a missing key.
     * Example: ["Abc","xyz"] with only "abc" mapped gives [its uid, null].
     */
    @Override
    public List<Long> getUidsByScreenNames(String[] screenNames) {
        if (ArrayUtils.isEmpty(screenNames)) {
            return Collections.emptyList();
        }
        List<Long> uidList = new ArrayList<Long>();
        Map<String, Long> rstmap = userMappingService.getUidsByNames(screenNames);
        for (String scr_name : screenNames) {
            String key = SimTraConvertUtil.conver(scr_name, SimTraConvertUtil.TargetType.simplify)
                    .toLowerCase();
            uidList.add(rstmap.get(key));
        }
        return uidList;
    }

    /**
     * Looks the user up like getSinaUser, so invalid users are dropped, then clears status on the
     * returned object so the user is handed out without an embedded status.
     */
    @Override
    public SinaUser getBareSinaUser(long uid) {
        SinaUser user = this.getSinaUser(uid);
        if (user != null)
            user.status = null;
        return user;
    }

    /**
     * returnDeleted is passed on as loadAllType, so true also returns users flagged invalid.
     */
    @Override
    public SinaUser getBareSinaUser(long uid, boolean returnDeleted){
        SinaUser user = this.getSinaUser(uid, returnDeleted);
        if (user != null)
            user.status = null;
        return user;
    }

    @Override
    public Map<Long, SinaUser> getBareSinaUsers(long[] uids, boolean returnDeleted) {
        // returnDeleted acts as loadAllType; afterwards status is cleared on every non-null value
        // of the merged map.
        Map<Long, SinaUser> usrMap = this.getSinaUsers(uids, returnDeleted);
        for (SinaUser user : usrMap.values()) {
            if (user != null)
                user.status = null;
        }
        return usrMap;
    }

    /**
     * Differs from getWeiboUserFromSlaveDb only in passing true instead of false to the DAO's
     * getWeiboUser; neither touches the cache.
     */
    @Override
    public WeiboUser getWeiboUserFromMasterDb(long uid) {
        return userStorage.getUserDao().getWeiboUser(uid, true);
    }

    @Override
    public WeiboUser getWeiboUserFromSlaveDb(long uid) {
        return this.userStorage.getUserDao().getWeiboUser(uid, false);
    }

    @Override
    public Map<Long, Integer> getOnlineStatus(List<Long> uids) {
        // ArrayUtils.toPrimitive throws NullPointerException on a null element, so uids must hold
        // no nulls.
        Long[] uidarr = uids.toArray(new Long[uids.size()]);
        return this.userMappingStorage.getOnlineStatusByUids(ArrayUtils.toPrimitive(uidarr));
    }

    /**
     * Returns each id's ext-settings string, split like getSinaUsers: plain uids come from
     * userMappingStorage and node ids from objectUserMappingStorage, and node entries overwrite
     * any equal key.
     */
    @Override
    public Map<Long, String> getSinaUserWatermark(long[] uids) {
        long[][] uidAndNids = Util.getUidAndNids(uids);

        Map<Long, String> rstmap = new HashMap<Long, String>();
        if (uidAndNids[0].length > 0) {
            rstmap = userMappingStorage.getUserExtSettings(uidAndNids[0]);
        }
        if (uidAndNids[1].length > 0) {
            Map<Long, String> rstNidMap = objectUserMappingStorage
                    .getObjectUserExtSettings(uidAndNids[1]);
            rstmap.putAll(rstNidMap);
        }

        return rstmap;
    }

    /**
     * Copies every entry of addParams into params, replacing equal keys, and returns params
     * itself; when addParams is null or empty, or params is null, params is returned unchanged.
     */
    private static Map<String, Object> addParams(Map<String, Object> addParams,
                                                 Map<String, Object> params) {
        if (MapUtils.isNotEmpty(addParams) && params != null) {
            for (String key : addParams.keySet()) {
                params.put(key, addParams.get(key));
            }
        }
        return params;
    }

    @Override
    public boolean addUserInfo(ModifiedWeiboUser user, String cip, int app_id, long uid,
                               String email) throws UserException {
        // A null user counts as nothing to add and returns true; with the ENABLE_UPDATE_USER
        // switch off, false is returned before anything is touched.
        if (user == null) {
            ApiLogger.debug("[UserServiceImpl.addUserInfo] no data");
            return true;
        }
        if (!PullOnOffController.ENABLE_UPDATE_USER.get()) {
            ApiLogger.debug("add User info return false , because enable is false");
            return false;
        }

        // Registration data is stamped before the modified maps are read, so source, ip (converted
        // by Util.ip2long), email (blank stored as "") and emailconfirm "1" all take part in the
        // insert, the log and the message.
        user.setReg_source((long) app_id);
        user.setReg_ip(Util.ip2long(cip));
        user.setReg_email(StringUtils.isBlank(email) ? "" : email);
        user.getOther().setEmailconfirm("1");
        user.setReg_time(new Timestamp(System.currentTimeMillis()));

        boolean dbUpdated = false;
        // Returns false when the nick is already mapped or the domain is refused; the DB, the log
        // and the message are then skipped.
        boolean isParaRight = this.checkParamsForInsert(user, uid);

        if (isParaRight) {
            // The four maps hold only the fields set on user; the same maps drive the insert, the
            // stat log and the message, so all three see the same change set.
            Map<UserPrivacyFactor, Integer> privacyMap = user.getPrivacy().getModifiedPrivacy();
            Map<UserExtSettingsFactor,String> extSettingsMap = user.getSettings().getModified();
            Map<UserOtherField, String>  otherMap = user.getOther().getModified();
            Map<UserExtraField, String>  extraMap = user.getExtra().getModified();

            dbUpdated = userStorage.insertNormal(user, privacyMap, otherMap, extraMap, extSettingsMap,
                    uid);
            // Privacy for the log is merged onto 0 because a new user has no earlier value; the
            // null old row makes the record's newuser flag 1.
            doStatLog(dbUpdated, user, privacyMap, otherMap, extraMap,
                    extSettingsMap, UserPrivacySettings.getNewPrivacy(privacyMap, 0), uid, null);

            // send weibus message
            if (dbUpdated) {
                // Passing null as the old row makes send2weibus send an insert event and include
                // the insertUserField values.
                this.send2weibus(uid, user, privacyMap, otherMap, extraMap,
                        extSettingsMap, null);
            }
        }
        return dbUpdated;
    }

    @Override
    public boolean modifyUserInfo(ModifiedWeiboUser user, long uid) throws UserException {
        // Each mark below stamps the step just done so a slow call can be broken down by step;
        // debugInfo puts the uid into the slow-call report.
        LinkedList<Long> stamps = modifyUserInfoMonitor.start(null, false);
        String debugInfo = new StringBuilder(64).append("[modifyUserInfo too slow] uid=")
                .append(uid).toString();
        // TODO check if all fields are empty

        if (user == null) {
            ApiLogger.debug("[UserServiceImpl.updateUserProfile] no changes for user profile basic");
            return true;
        }
        // A null user returns true and a switched-off update returns false, both before any
        // storage is read.
        if (!PullOnOffController.ENABLE_UPDATE_USER.get()) {
            ApiLogger.debug("modify User info return false , because enable is false");
            return false;
        }
        // uid must be positive; 0 or a negative value is reported as a missing user with
        // E_PARAM_ERROR.
        if (uid <= 0) {
            ApiLogger.debug("[UserSerivceImpl.modifyUserInfo] uid (" + uid + ") is less than 0.");
            modifyUserInfoMonitor.end(stamps, debugInfo, false,false, Constants.FEED_TIMEOUT);
            throw new UserException(ExcepFactor.E_PARAM_ERROR, ExcepFactor.E_USER_NOTEXIST.getErrorMsg());
        }
        boolean dbUpdated = false;

        // check info from cache
        SinaUser u = userStorage.getSinaUser(uid);
        modifyUserInfoMonitor.mark(stamps, false);
        UserExt ue = userProfileInfoStorage.getUserExt(uid);
        modifyUserInfoMonitor.mark(stamps, false);
        // Both the cached SinaUser and the cached UserExt must exist. The cached SinaUser feeds
        // the checks and the privacy merge, and both are patched after the DB write.
        if (u == null || ue == null) {
            ApiLogger.debug("[UserSerivceImpl.modifyUserInfo] uid (" + uid + ") not exists.");
            modifyUserInfoMonitor.end(stamps, debugInfo, false,false, Constants.FEED_TIMEOUT);
            throw new UserException(ExcepFactor.E_PARAM_ERROR, ExcepFactor.E_USER_NOTEXIST.getErrorMsg());
        }

        // check
        boolean isParaRight = this.checkParamsForUpdate(user, u, ue, uid);
        modifyUserInfoMonitor.mark(stamps, false);
        if (isParaRight) {
            // The current DB row is read before the update so doStatLog and send2weibus can report
            // old values; being non-null it also makes the message an update event.
            WeiboUser wuser = this.getWeiboUserFromSlaveDb(uid);
            modifyUserInfoMonitor.mark(stamps, false);
            Map<UserPrivacyFactor, Integer> privacyMap = user.getPrivacy().getModifiedPrivacy();
            Map<UserExtSettingsFactor, String> extSettingsMap = user.getSettings().getModified();
            Map<UserOtherField, String> otherMap = user.getOther().getModified();
            Map<UserExtraField, String> extraMap = user.getExtra().getModified();

            dbUpdated = userStorage.updateUserInfo(user, privacyMap, otherMap, extraMap,
                    extSettingsMap, uid);
            modifyUserInfoMonitor.mark(stamps, false);
            // Privacy for the log is the cached privacy with the modified factors applied on top
            // of it.
            doStatLog(dbUpdated, user, privacyMap, otherMap, extraMap,
                    extSettingsMap, UserPrivacySettings.getNewPrivacy(privacyMap, u.privacy), uid, wuser);

            // set Cache
            if (dbUpdated) {
                // Cache and mappings are touched only after the DB reports an update; u and ue are
                // edited in place and written back whole.
                this.performCacheUpdate(user, privacyMap, otherMap, extraMap, extSettingsMap, u, ue,
                        uid);
                modifyUserInfoMonitor.mark(stamps, false);

                // send weibus message
                this.send2weibus(uid, user, privacyMap, otherMap, extraMap, extSettingsMap, wuser);
            }
        }
        modifyUserInfoMonitor.end(stamps, debugInfo, false,false, 300);
        return dbUpdated;
    }

    /**
     * Builds a JSON "new" object from each non-null base field, the insert-only fields when wuser
     * is null, the region, and every entry of the privacy, settings, other and extra maps. When
     * wuser exists, the whole old row goes under "old" via CommonUtil.toJson. The result is sent
     * as a "user" message keyed by uid, with event insert or update. Any exception from the send
     * is logged as a warning and not rethrown.
     */
    private void send2weibus(long uid, ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> privacyMap,
                             Map<UserOtherField, String> otherMap, Map<UserExtraField, String> extraMap,
                             Map<UserExtSettingsFactor, String> extSettingsMap, WeiboUser wuser) {
        JsonBuilder jsonNewMessage = new JsonBuilder();
        for (WeiboUser.UserField uf : ModifiedWeiboUser.baseUserField) {
            Object value = user.getValue(uf);
            if (value != null) {
                jsonNewMessage.append(uf.name(), value.toString());
            }
        }

        // only for newdata
        if (wuser == null) {
            for (WeiboUser.UserField uf : ModifiedWeiboUser.insertUserField) {
                Object value = user.getValue(uf);
                if (value != null) {
                    jsonNewMessage.append(uf.name(), value.toString());
                }
            }
        }
        if (user.getRegion() != null) {
            jsonNewMessage.append("region", user.getRegion().longValue());
        }
        // Privacy and settings keys are written with String.valueOf of the factor, other and extra
        // keys with name(); a null privacy value would throw at intValue.
        for (UserPrivacyFactor paraKey : privacyMap.keySet()) {
            jsonNewMessage.append(String.valueOf(paraKey), privacyMap.get(paraKey).intValue());
        }
        for (UserExtSettingsFactor paraKey : extSettingsMap.keySet()) {
            jsonNewMessage.append(String.valueOf(paraKey), extSettingsMap.get(paraKey));
        }
        for (UserOtherField paraKey : otherMap.keySet()) {
            jsonNewMessage.append(paraKey.name(), String.valueOf(otherMap.get(paraKey)));
        }
        for (UserExtraField paraKey : extraMap.keySet()) {
            jsonNewMessage.append(paraKey.name(), String.valueOf(extraMap.get(paraKey)));
        }

        JsonBuilder jsonMessage = new JsonBuilder();
        if (wuser != null) {
            jsonMessage.append("old", CommonUtil.toJson(wuser));
        }
        jsonMessage.append("new", jsonNewMessage.flip());

        //send message to weibus
        WeibusMessage message = new WeibusMessage();
        message.setType("user");
        // The event depends only on whether an old row was supplied, and ctime is the send time,
        // not the DB update time.
        message.setEvent(wuser == null ? "insert" : "update");
        message.setBizId(uid);
        message.setCtime(new Date().getTime());
        message.setData(jsonMessage.flip().toString());

        try {
            userMessageClient.set(message);
            ApiLogger.debug("weibusmessage is set success" + message.toJson());
        } catch (Exception e) {
            ApiLogger.warn(String.format("userService send weibusmessage (%s) got Exception:(%s)",
                    message.toJson(), e.toString()));
        }
    }

    /**
     * Fills the request's LogRecord held on user and writes it through StatLogger; without a
     * record nothing is logged. Each changed field is stored under its name and, when oldWeiboUser
     * is given, its old value under "old." plus the name. newuser is 1 when oldWeiboUser is null,
     * and opResult is 1 or 0 from success, since callers log failures too.
     */
    private void doStatLog(boolean success, ModifiedWeiboUser user,
                           Map<UserPrivacyFactor, Integer> privacyMap,
                           Map<UserOtherField, String> otherMap,
                           Map<UserExtraField, String> extraMap, Map<UserExtSettingsFactor, String> extSettingMap,
                           long newprivacy, long uid, WeiboUser oldWeiboUser) {
        if (user == null || user.getRecord() == null) {
            return;
        }

        LogRecord record = user.getRecord();
        record.setOpResult(success ? 1 : 0);
        record.setUid(uid);
        record.getExtAttr().setAttr("newuser", (oldWeiboUser == null) ? 1 : 0);

        for (WeiboUser.UserField uf : ModifiedWeiboUser.baseUserField) {
            Object value = user.getValue(uf);
            if (value != null) {
                record.getExtAttr().setAttr(uf.name(), value);
                if (oldWeiboUser != null) {
                    record.getExtAttr().setAttr("old." + uf.name(),
                            ModifiedWeiboUser.getWeiboValue(oldWeiboUser, uf));
                }
            }
        }

        if (user.getRegion() != null) {
            record.getExtAttr().setAttr(WeiboUser.UserField.region.name(), user.getRegion());
            if (oldWeiboUser != null) {
                record.getExtAttr().setAttr(
                        "old." + WeiboUser.UserField.region.name(),
                        oldWeiboUser.getRegion());
            }
        }
        // Old country, province and city are derived from the old region, which packs them as
        // country*1000000 + province*1000 + city; region 86011001 gives country 86, province 11
        // and city 1.
        if (user.getCountry() != null) {
            record.getExtAttr().setAttr("country", user.getCountry());
            if (oldWeiboUser != null) {
                record.getExtAttr().setAttr("old.country",
                        oldWeiboUser.getRegion() / 1000000);
            }
        }
        if (user.getProvince() != null) {
            record.getExtAttr().setAttr("province", user.getProvince());
            if (oldWeiboUser != null) {
                record.getExtAttr().setAttr(
                        "old.province",
                        (oldWeiboUser.getRegion() % 1000000 / 1000));
            }
        }
        if (user.getCity() != null) {
            record.getExtAttr().setAttr("city", user.getCity());
            if (oldWeiboUser != null) {
                record.getExtAttr().setAttr("old.city", (oldWeiboUser.getRegion() % 1000));
            }
        }

        // 注册用户可添加的属性
        for (WeiboUser.UserField uf : ModifiedWeiboUser.insertUserField) {
            Object value = user.getValue(uf);
            if (value != null) {
                record.getExtAttr().setAttr(uf.name(), value);
                if (oldWeiboUser != null) {
                    record.getExtAttr().setAttr("old." + uf.name(),
                            ModifiedWeiboUser.getWeiboValue(oldWeiboUser, uf));
                }
            }
        }

        // newprivacy is the merged value computed by the caller; it is logged only when at least
        // one privacy factor changed.
        if (MapUtils.isNotEmpty(privacyMap)) {
            record.getExtAttr().setAttr("privacy", newprivacy);

            if (oldWeiboUser != null) {
                record.getExtAttr().setAttr("old.privacy", oldWeiboUser.getPrivacy());
            }
        }

        if (MapUtils.isNotEmpty(extraMap)) {
            for (UserExtra.UserExtraField uef : extraMap.keySet()) {
                record.getExtAttr().setAttr("extra." + uef.name(), extraMap.get(uef));

                if (oldWeiboUser != null) {
                    record.getExtAttr().setAttr("old.extra." + uef.name(),
                            UserDaoUtil.getUserExtraValue(oldWeiboUser, uef));
                }
            }
        }
        if (MapUtils.isNotEmpty(otherMap)) {
            for (UserOther.UserOtherField uef : otherMap.keySet()) {
                record.getExtAttr().setAttr("other." + uef.name(), otherMap.get(uef));

                if (oldWeiboUser != null) {
                    record.getExtAttr().setAttr("old.other." + uef.name(),
                            UserDaoUtil.getUserOtherValue(oldWeiboUser, uef));
                }
            }
        }
        // Settings are named by the factor's key() rather than name(), e.g. "settings." + key and
        // "old.settings." + key.
        if (MapUtils.isNotEmpty(extSettingMap)) {
            for (UserExtSettingsFactor uesf: extSettingMap.keySet()) {
                record.getExtAttr().setAttr("settings." + uesf.key(), extSettingMap.get(uesf));

                if (oldWeiboUser != null) {
                    record.getExtAttr().setAttr("old.settings." + uesf.key(),
                            UserDaoUtil.getUserExtSetting(oldWeiboUser, uesf));
                }
            }
        }

        StatLogger.doLog(record);
    }

    /**
     * Applies the diff to u and ue, then writes u to userStorage and ue to userProfileInfoStorage,
     * in that order. The maps passed in are not read here, because performCacheDiff takes the
     * changes from user itself.
     */
    private void performCacheUpdate(ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> privacyMap,
                                    Map<UserOtherField, String> otherMap, Map<UserExtraField, String> extraMap,
                                    Map<UserExtSettingsFactor, String> extSettingsMap, SinaUser u, UserExt ue, long uid) {
        LinkedList<Long> stamps = performUserCacheUpdateMonitor.start(null, false);
        this.performCacheDiff(user, u, ue, uid, System.currentTimeMillis());
        performUserCacheUpdateMonitor.mark(stamps, false);
        userStorage.set(u);
        performUserCacheUpdateMonitor.mark(stamps, false);
        userProfileInfoStorage.set(ue);
        performUserCacheUpdateMonitor.end(stamps, "performUserCacheUpdate too slow, uid="
                + u.id, false,false, 100);
    }

    /**
     * Applies a modification in place to the cached objects and keeps the id mappings in step. For
     * each base field set on user it copies the value onto u; for level, type, nick, domain and
     * weihao it also rewrites the matching mapping, and nick, domain and weihao pass the previous
     * value so the mapping storage gets both the old and the new key. Shared by modifyUserInfo and
     * the trigger-driven refresh, which supplies its own updatetime.
     */
    private void performCacheDiff(ModifiedWeiboUser user, SinaUser u, UserExt ue, long uid, long updatetime) {
        for (WeiboUser.UserField uf : ModifiedWeiboUser.baseUserField) {
            if (user.getValue(uf) != null) {
                switch (uf) {
                    case level:
                        u.level = user.getLevel();
                        userMappingStorage.setUidLevelMapping(uid, u.level);
                        break;
                    case type:
                        u.user_type = user.getType();
                        userMappingStorage.setUidTypeMapping(uid, u.user_type);
                        break;
                    case gender:
                        u.gender = user.getGender();
                        break;
                    case nick:
                        String oldNick = u.screen_name;
                        u.screen_name = user.getNick();
                        userMappingStorage.setNickUidMapping(u.screen_name, oldNick, uid);
                        break;
                    case domain:
                        String oldDomain = u.domain;
                        u.domain = user.getDomain();
                        userMappingStorage.setDomainUidMapping(u.domain, oldDomain, uid);
                        break;
                    case weihao:
                        String oldWeihao = u.weihao;
                        u.weihao = user.getWeihao();
                        userMappingStorage.setWeihaoUidMapping(u.weihao,oldWeihao, uid);
                        break;
                    case iconver:
                        u.iconver = user.getIconver();
                        break;
                    default:
                        break;
                }
            }
        }
        // Email and region are outside baseUserField, so they are copied separately when set.
        if (user.getReg_email() != null) {
            u.email = user.getReg_email();
        }
        if (user.getRegion() != null) {
            u.region = user.getRegion();
        }

        // Privacy and its mapping are rewritten on every call, merged from the modified factors
        // over the cached value.
        u.privacy = UserPrivacySettings.getNewPrivacy(user.getPrivacy().getModifiedPrivacy(), u.privacy);
        userMappingStorage.setUidPrivacyMapping(uid, u.privacy);

        // 根据新老值合并得到新值
        UserExtSettings old_settings = userMappingService.getUserExtSettings(new long[]{uid}).get(uid);
        userMappingStorage.setUidExtSettingMapping(uid, old_settings.setNewValue(user.getSettings().getModified()).toJson());

        // sync other/extra
        UserDaoUtil.setSinaUserOfOther(u, user.getOther());
        UserDaoUtil.setSinaUserOfExtra(u, user.getExtra());
        UserDaoUtil.setUserExt(u.id, ue, user.getOther());
        // sync profile Mapping
        UserDaoUtil.setMapping(userMappingStorage, uid, user.getExtra(), user.getOther());
        u.update_time = new Date(updatetime);
    }

    /**
     * Fails when the nick already maps to some uid greater than 0, or, once the nick passes, when
     * isDomainAvailable refuses the lowercased domain. Fields that are not set are not checked.
     */
    private boolean checkParamsForInsert(ModifiedWeiboUser user, long uid) {
        boolean checkPass = true;
        if (user.getNick() != null) {
            long auid = this.getUidByScreenName(user.getNick());
            if (auid > 0) {
                checkPass = false;
            }
        }
        if (checkPass && user.getDomain() != null) {
            checkPass = userCheckService.isDomainAvailable(uid, user.getDomain().toLowerCase(),
                    user.isAdmin());
        }
        return checkPass;
    }

    /**
     * The nick is checked only when it differs from the cached screen_name, and admins skip that
     * check; the domain is checked whenever it is set, lowercased. Client ip and app id come from
     * the stat record and default to "" and 0. Besides the verdict, it may change user: level 1
     * for the verified renaming case below, and emailconfirm "2" when the email differs from the
     * cached one.
     */
    private boolean checkParamsForUpdate(ModifiedWeiboUser user, SinaUser u, UserExt ue, long uid) {
        boolean checkPass = true;
        String clientIp = user.getRecord() != null ? user.getRecord().getIp() : "";
        Integer appId = user.getRecord() != null && user.getRecord().getSource() != null ? user.getRecord().getSource().intValue() : 0;

        // u.screen_name must be non-null, since equals is called on it.
        if (user.getNick() != null && !u.screen_name.equals(user.getNick())) {
            checkPass = user.isAdmin() ? true : userCheckService.isNickAvailable(uid,
                    user.getNick(), u, clientIp, appId, false, user.isValid4appkey());
            //如果是官方账号,并且已经是认证的那么,设置add_v为1（到PP认证）
            if(checkPass && u.isVerified() && !user.isAdmin() && u.getVerifiedType() > 0){
                user.setLevel(1);
            }
        }
        if (checkPass && user.getDomain() != null) {
            checkPass = userCheckService.isDomainAvailable(uid, user.getDomain().toLowerCase(),
                    user.isAdmin());
        }

        if (checkPass && user.getOther().getEmail() != null
                && (!user.getOther().getEmail().equals(ue.getEmail()))) {
            // clear invalid email flag
            user.getOther().setEmailconfirm("2");
        }
        return checkPass;
    }

    /**
     * Builds the large avatar URL, either from the fixed pattern uid/180/iconver/1 when there are
     * no HD coordinates or from getAvatarHdUrl with them, and passes it to checkImageBySass. The
     * check's result is only logged; a UserException from the check is logged and recorded with
     * opResult 0. After either outcome modifyUserInfo applies user, and its result is returned. A
     * null user returns false.
     */
    @Override
    public boolean updateUserPortrait(ModifiedWeiboUser user, long iconver, String picId, long uid) {
        if (user == null) {
            ApiLogger.debug("[UserServiceImpl.updateUserProtrait] no changes for user profile basic");
            return false;
        }
        SinaUser su = userStorage.getSinaUser(uid);
        String pic_url;
        if (StringUtils.isBlank(user.getExtra().getAvatar_hd_coordinates())) {
            pic_url = "http://tp2.sinaimg.cn/" + uid + "/180/" + iconver + "/1";
        } else {
            pic_url = su.getAvatarHdUrl(picId, user.getExtra().getAvatar_hd_coordinates(),
                    SinaUser.LARGE_PROFILE_IMAG_SIZE);
        }
        String clientIp = user.getRecord() != null ? user.getRecord().getIp() : "";
        Integer appId = user.getRecord() != null && user.getRecord().getSource() != null ? user.getRecord().getSource().intValue() : 0;
        try {
            boolean pass = userCheckService.checkImageBySass(su, uid, pic_url, clientIp,
                    appId.toString());
            ApiLogger.debug(String.format("[accessLog] checkBySass pass:%s ", pass));
        } catch (UserException ex) {
            ApiLogger.warn("User " + uid + ", update avatar image, encounter safe.i.t server error; "
                           + "HTTP status: " + ex.getFactor().getStatus());
            // This writes to the current request record from StatLogger, separate from the record
            // held on user that modifyUserInfo logs next.
            StatLogger.getCurrRecord().setUid(uid);
            StatLogger.getCurrRecord().setOpResult(0);
            StatLogger.getCurrRecord().getExtAttr().setAttr("AvatarNotVerifiedbySafeIt", "iconver:" + iconver + ", picId:" + picId);
            StatLogger.doLog();
        }
        boolean updated = modifyUserInfo(user, uid);
        return updated;
    }

    /**
     * After the big-toggle check, tags is split on commas and reversed, and the whole call is
     * rejected if any tag fails the keyword check or is black-listed. With 10 or more existing
     * tags it throws; otherwise new tags are added while the list stays under 10, reusing an
     * existing tag (weight +1, skipped if the user already has it) or creating one. The merged
     * list is stored and its ids are logged as the new extra tag value next to the old ids. A null
     * user returns false.
     */
    @Override
    public boolean addUserTags(ModifiedWeiboUser user, String tags, long uid, int flag)
            throws UserException {
        if (user == null) {
            return false;
        }
        boolean isUserOpen = userCheckService.isUserOpen(UserCheckService.BigToogleType.TAG,
                uid, user.isAdmin());
        if (!isUserOpen) {
            throw new WeiboApiException(UserExcepFactor.E_ADMIN_FORBIDDEN_MODIFY, "user tag can not be modified");
        }
        //TODO flag should be in whilelist

        String[] tagArr = tags.split(",");

        // String.split drops trailing empty strings, so only input made of commas, such as ",,",
        // gives an empty array and reaches the "No tags received!" throw; "" gives one empty tag.
        if (ArrayUtils.isNotEmpty(tagArr)) {
            // Because of the reversal, later tags in the input are tried first, which decides
            // which ones survive the 10-tag cap.
            ArrayUtils.reverse(tagArr);
            // One result per tag is read in array order, and i follows the index of the tag being
            // checked: a null or non-zero result throws and names that tag.
            List<Integer> isValidTags = this.userCheckService.isValidKeyWord_Batch(tagArr);
            int i = 0;
        	for(Integer isValidTag : isValidTags){
        		if(isValidTag != null && isValidTag == 0){
        			i++;
        		}else{
        			throw new UserException(ExcepFactor.E_SINA_PARAM_ERROR, "tag \"" + tagArr[i] + "\" is an invalid keyword!");
        		}
        	}
            List<Boolean> isInBlackTags = this.userCheckService.isBlacktagBatch(tagArr);
            int j = 0;
            for(boolean isInBlackTag : isInBlackTags){
            	if(isInBlackTag){
            		throw new UserException(ExcepFactor.E_SINA_PARAM_ERROR, "tag \"" + tagArr[j] + "\" is a black tag keyword!");
            	}
            	j++;
            }
            Map<Long, List<Tag>> tagsMap = this.userMappingService.getUsersTags(new long[] { uid });
            List<Tag> tagList = tagsMap.get(uid) == null ? new ArrayList<Tag>() : tagsMap.get(uid);
            int tagsize = tagList.size();
            if (tagsize >= 10) {
                throw new UserException(ExcepFactor.E_SINA_PARAM_ERROR, UserExcepFactor.E_USER_TAG_NUM_LIMIT.getErrorMsg());
            }

            // The old ids, joined with commas, are kept on a throwaway WeiboUser so doStatLog
            // records them as old.extra.tag.
            StringBuilder oldTag = new StringBuilder();
            for (Tag tag : tagList) {
                oldTag.append(tag.getId()).append(",");
            }
            if (oldTag.length() > 0) {
                oldTag.deleteCharAt(oldTag.length() - 1);
            }
            WeiboUser weiboUser = new WeiboUser();
            weiboUser.setExtra(UserExtra.getUserExtra());
            weiboUser.getExtra().setTag(oldTag.toString());

            // user current tag, avoid duplicated tag insertion
            Set<Tag> cusrtagSet = new HashSet<Tag>();
            cusrtagSet.addAll(tagList);
            // Example: 8 existing tags and input "a,b,c" are reversed to c,b,a; c and b are added,
            // the list reaches 10, and a is skipped without error.
            for (String tag : tagArr) {
                //each user can add only 10 tags
                if (tagList.size() < 10) {
                    Tag t = tagService.getTagByContent(tag);
                    boolean can_add = false;
                    if (t != null) {
                        //check if is defined by current user
                        if (!cusrtagSet.contains(t)) {
                            tagService.incrWeight(t.getId(), 1);
                            can_add = true;
                            // The flag of an existing tag is updated only when flag is 1, and a
                            // failed update is only logged; new tags are created with the caller's
                            // flag.
                            if (flag == 1) {
                                boolean update = tagService.updateTagFlag(t.getId(), flag);
                                if (!update) {
                                    ApiLogger.warn(String.format(
                                            "update tag flag failed. uid=%d, tag=%s, flag=%d", uid,
                                            t, flag));
                                }
                            }
                        }
                    } else {
                        t = new Tag(tag, flag);
                        can_add = tagService.addTag(t);
                    }
                    // A tag is linked only when it was newly counted or created and has a positive
                    // id.
                    if (can_add && t != null && t.getId() > 0) {
                        tagList.add(t);
                    }
                }
            }
            boolean updated = userMappingStorage.updateUserTags(tagList, uid);

            // Ids are joined with commas into the extra tag value that doStatLog records as the
            // new value.
            StringBuilder sb = new StringBuilder();
            int idx = 0;
            int tagSize = tagList.size();
            for (Tag t : tagList) {
                if (t != null) {
                    sb.append(t.getId());
                    if (++idx < tagSize)
                        sb.append(",");
                }
            }
            user.getExtra().setTag(sb.toString());

            // Privacy 0 and null maps keep privacy, other and settings out of the record; only the
            // extra tag change is logged.
            doStatLog(updated, user, null, null, user.getExtra().getModified(),null, 0, uid, weiboUser);
            return updated;
        }

        throw new UserException(ExcepFactor.E_SINA_PARAM_ERROR, "No tags received!");
    }

    @Override
    public boolean delUserTags(ModifiedWeiboUser user, String tagIds, long uid)
            throws UserException {
        // Removes from the user's tag list each tag named in the comma-separated ids that the user
        // has, stores the list, and on success lowers each removed tag's weight by 1 on
        // UserExecutorHelper so the caller does not wait; a failure there is logged at debug level
        // only. Ids that do not parse become 0 through NumberUtils.toLong. Returns the storage
        // result, true for input made only of commas, and false for a null user.
        if (user == null) {
            return false;
        }

        Map<Long, List<Tag>> tagsMap = this.userMappingService.getUsersTags(new long[] { uid });
        List<Tag> tagList = tagsMap.get(uid) == null ? new ArrayList<Tag>() : tagsMap.get(uid);
        StringBuilder oldTag = new StringBuilder();
        for (Tag tag : tagList) {
            oldTag.append(tag.getId()).append(",");
        }
        if (oldTag.length() > 0) {
            oldTag.deleteCharAt(oldTag.length() - 1);
        }
        WeiboUser weiboUser = new WeiboUser();
        weiboUser.setExtra(UserExtra.getUserExtra());
        weiboUser.getExtra().setTag(oldTag.toString());

        //step1 remove the exist tag from list
        // user current tag, avoid duplicated tag insertion
        Set<Tag> cusrtagSet = new HashSet<Tag>();
        cusrtagSet.addAll(tagList);

        //list of removed tag
        Set<Tag> removedTag = new HashSet<Tag>();

        String[] tagArr = tagIds.split(",");
        if (ArrayUtils.isNotEmpty(tagArr)) {
            for (String tagId : tagArr) {
                Tag t = tagService.getTagById(NumberUtils.toLong(tagId));
                if (cusrtagSet.contains(t)) {
                    tagList.remove(t);
                    removedTag.add(t);
                }
            }
            // The list is stored even when no id matched a tag of the user.
            boolean removed = userMappingStorage.updateUserTags(tagList, uid);

            //step 2 decr the del tag in the tagIds
            if (removed) {
                // rmTag is final so the anonymous Runnable can capture it; the decrement runs
                // later on another thread.
                for (final Tag rmTag : removedTag) {
                    UserExecutorHelper.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tagService.decrWeigth(rmTag.getId(), 1);
                            } catch (Throwable t) {
                                ApiLogger.debug("Error when tagService.decrWeigth with tagId : "
                                        + rmTag.getId());
                            }
                        }
                    });
                }
            }
            StringBuilder sb = new StringBuilder();
            int i = 0;
            int tagSize = tagList.size();
            for (Tag t : tagList) {
                if (t != null) {
                    sb.append(t.getId());
                    if (++i < tagSize)
                        sb.append(",");
                }
            }
            user.getExtra().setTag(sb.toString());
            doStatLog(removed, user, null, null, user.getExtra().getModified(),null, 0, uid, weiboUser);
            return removed;
        }
        return true;
    }

    @Override
    public boolean clearCache(long uid) {
        // Drops only the SinaUser cache entry and returns what deleteMc reports; the profile ext
        // and the mappings are left alone.
        return userStorage.deleteMc(uid);
    }

    public void setUserStorage(UserStorage userStorage) {
        this.userStorage = userStorage;
    }

    public void setObjectUserStorage(ObjectUserStorage objectUserStorage) {
        this.objectUserStorage = objectUserStorage;
    }

    public void setObjectUserMappingStorage(ObjectUserMappingStorage objectUserMappingStorage) {
        this.objectUserMappingStorage = objectUserMappingStorage;
    }

    public void setUserProfileInfoStorage(UserProfileInfoStorage userProfileInfoStorage) {
        this.userProfileInfoStorage = userProfileInfoStorage;
    }

    public void setUserMappingStorage(UserMappingStorage userMappingStorage) {
        this.userMappingStorage = userMappingStorage;
    }

    public void setUserMappingService(UserMappingService userMappingService) {
        this.userMappingService = userMappingService;
    }

    public void setTagService(TagService tagService) {
        this.tagService = tagService;
    }

    public void setUserCheckService(UserCheckService userCheckService) {
        this.userCheckService = userCheckService;
    }

    public void setUserMessageClient(WeibusIdcClient userMessageClient) {
        this.userMessageClient = userMessageClient;
    }

    @Override
    public boolean processUserCacheByNewMyTriggerQ(long uid, String tb_name, String action,
                                                   WeiboUser newUser, WeiboUser oldUser) {
        // Refreshes mappings and cache from a DB change delivered as new and old rows; tb_name and
        // action are not read. A null old row is replaced by an empty WeiboUser, so every non-null
        // new value counts as changed. Each mapping is rewritten only when its value differs, then
        // the cached SinaUser and UserExt are updated by
        // processUserCacheByNewMyTriggerQOfSinaUser. A null new row returns false.
        if (newUser == null) {
            return false;
        }
        if (oldUser == null) {
            oldUser = new WeiboUser();
        }

        // The diff supplies the changed other and extra fields for the profile mappings below, and
        // the patch used when the cache is updated in place instead of rebuilt.
        ModifiedWeiboUser modifieduser = UserDaoUtil.makeDiff(newUser, oldUser, uid);

        // user mapping processing
        if (newUser.getNick() != null && !newUser.getNick().equals(oldUser.getNick())) {
            userMappingStorage.setNickUidMapping(newUser.getNick(), oldUser.getNick(), uid);
        }
        if (newUser.getDomain() != null && !newUser.getDomain().equals(oldUser.getDomain())) {
            userMappingStorage.setDomainUidMapping(newUser.getDomain(), oldUser.getDomain(), uid);
        }
        if (newUser.getWeihao() != null && !newUser.getWeihao().equals(oldUser.getWeihao())) {
            // Weihao keeps two mappings: weihao to uid, given the old value, and uid to weihao.
            userMappingStorage.setWeihaoUidMapping(newUser.getWeihao(), oldUser.getWeihao(), uid);
            userMappingStorage.setUidWeihaoMapping(uid, newUser.getWeihao());
        }
        if (newUser.getLevel() != oldUser.getLevel()) {
            userMappingStorage.setUidLevelMapping(uid, newUser.getLevel());
        }
        if (newUser.getType() != oldUser.getType()) {
            userMappingStorage.setUidTypeMapping(uid, newUser.getType());
        }
        if (newUser.getPrivacy() != oldUser.getPrivacy()) {
            userMappingStorage.setUidPrivacyMapping(uid, newUser.getPrivacy());
        }
        // Settings are compared by their original string; missing old settings count as null, so
        // any new string is taken as a change.
        if (newUser.getSettings() != null && newUser.getSettings().getOriginalString() != null
                && !newUser.getSettings().getOriginalString().equals(oldUser.getSettings() == null ? null : oldUser.getSettings().getOriginalString())) {
            userMappingStorage.setUidExtSettingMapping(uid, newUser.getSettings().toJson());
        }

        // profile mapping processing
        UserDaoUtil.setMapping(userMappingStorage, uid, modifieduser.getExtra(), modifieduser.getOther());
        ApiLogger.debug("set new userMapping Cache : " + uid);

        // user storage / user profile processing
        return processUserCacheByNewMyTriggerQOfSinaUser(uid, newUser, modifieduser);
    }

    /**
     * Writes the change into the cache with compare-and-set, so a concurrent writer fails the set
     * instead of being overwritten. Each attempt reads the value and CAS token, picks a case by
     * update_time, and retries on a failed set; the body runs at most 4 times (retry 0 to 3).
     * Returns true once a set succeeds; returns false when nothing is cached, the cache is newer,
     * there is nothing to apply, or every attempt fails.
     */
    private boolean processUserCacheByNewMyTriggerQOfSinaUser(long uid, WeiboUser newUser, ModifiedWeiboUser modifieduser) {
        int retry = 0;
        do {
            CasValue<SinaUser> casV = userStorage.getSinaUserCas(uid);
            SinaUser onlineSinaUser = casV != null ? casV.getValue() : null;

            // A cached user with no update_time, or a zero one, cannot be ordered against the new
            // row, so both cache entries are deleted and the user is read again.
            if (onlineSinaUser != null && (onlineSinaUser.update_time == null || onlineSinaUser.update_time.getTime() == 0)){
                userStorage.deleteMc(uid);
                userProfileInfoStorage.deleteMc(String.valueOf(uid));
                casV = userStorage.getSinaUserCas(uid);
                onlineSinaUser = casV != null ? casV.getValue() : null;
            }

            // Example: with a cached time of 1000, a new time of 900 keeps the cache (false); 1100
            // rebuilds the user from the new row; an equal time, or a missing new time, patches
            // the cached user with the diff.
            if (onlineSinaUser == null) {
                return false;
            } else if (onlineSinaUser.update_time != null && newUser.getUpdate_time() != null
                    && onlineSinaUser.update_time.getTime() > newUser.getUpdate_time().getTime()) {
                ApiLogger.debug("set new SinaUser & UserExt Cache , online is greater: " + uid);
                return false;
            } else if (newUser.getUpdate_time() != null && (onlineSinaUser.update_time == null
                    || onlineSinaUser.update_time.getTime() < newUser.getUpdate_time().getTime())) {
                SinaUser newSinaUser = UserDaoUtil.parseSinaUser(newUser);
                // 统计计数保持mc中的值不变 FIXME
                if (onlineSinaUser != null) {
                    newSinaUser.statuses_count = onlineSinaUser.statuses_count;
                    newSinaUser.followers_count = onlineSinaUser.followers_count;
                    newSinaUser.friends_count = onlineSinaUser.friends_count;
                    newSinaUser.bi_followers_count = onlineSinaUser.bi_followers_count;
                    newSinaUser.favourites_count = onlineSinaUser.favourites_count;
                    newSinaUser.pagefriends_count = onlineSinaUser.pagefriends_count;
                }
                // The profile ext is written only after the SinaUser set succeeds, rebuilt from
                // the new row's other fields.
                if (userStorage.set(newSinaUser, casV.getCasUnique())) {
                    userProfileInfoStorage.set(UserDaoUtil.parseUserExt(uid, newUser.getOther()));
                    ApiLogger.debug("set new SinaUser & UserExt Cache : " + uid);
                    return true;
                }
            } else if (modifieduser != null) {
                UserExt ue = userProfileInfoStorage.getUserExt(uid);
                // Without an update time on the new row, the patch stamps the current time.
                performCacheDiff(modifieduser, onlineSinaUser, ue, uid, newUser.getUpdate_time() == null ? System.currentTimeMillis() : newUser.getUpdate_time().getTime());
                if (userStorage.set(onlineSinaUser, casV.getCasUnique())) {
                    userProfileInfoStorage.set(ue);
                    ApiLogger.debug("set new SinaUser & UserExt Cache : " + uid + " , " + modifieduser.toString());
                    return true;
                }
            } else {
                return false;
            }
        } while (++retry <= 3);
        ApiLogger.debug("set new SinaUser & UserExt Cache failed : " + uid);
        return false;
    }

    /**
     * fields and field_class are parallel: field_class[i] picks how fields[i] is parsed in
     * makeDiff, so both must keep the same length (9) and order.
     */
    static final String[] fields = {"level", "type", "gender", "nick", "domain", "weihao", "iconver", "region", "privacy"};
    static final Class[] field_class = {Integer.class, Integer.class, Integer.class, String.class, String.class, String.class, Long.class, Long.class, Long.class};
    /**
     * otherFields and extraFields list the keys compared inside the nested "other" and "extra"
     * JSON strings.
     */
    static final String[] otherFields = {"realname", "blogaddr", "lang", "desc", "mobile", "msn", "qq", "email", "emailconfirm", "clear_map_time",
        "birthday", "single", "blood_type", "sexual_orientation"};
    static final String[] extraFields = {"vtitle", "sign", "tag", "coverImg_pid", "coverImg_coordinates", "ulevel", "star", "mbinfo", "mblockwords"};

    /**
     * Turns a JSON change record holding each field and its previous value under field + "_old"
     * into a map of changed fields only. Top-level fields are parsed by field_class; other and
     * extra fields are read from nested JSON strings and kept as strings under "other_" and
     * "extra_" prefixes. A missing new value, or one equal to the old, is skipped. A top-level
     * field that fails to parse is dropped alone; an exception in a nested section drops the rest
     * of that section.
     */
    public static Map<String,Object> makeDiff (JsonWrapper info) {
        Map<String,Object> params = new HashMap<String, Object>();
        for (int i=0; i<fields.length; i++) {
            String f = fields[i];
            Class cls = field_class[i];
            String v = info.get(f), oldv = info.get(f+"_old");
            if (v == null || v.equals(oldv)) continue;
            try {
                if (cls == String.class) {
                    params.put(f, v);
                } else if (cls == Integer.class) {
                    int l = Integer.parseInt(v);
                    // gender "1" becomes "m" and any other integer, e.g. "2", becomes "f"; a value
                    // that is not an integer is skipped.
                    if ("gender".equals(f)) {
                        params.put(f, l == 1? "m" : "f");
                    } else {
                        params.put(f, l);
                    }
                } else if (cls == Long.class) {
                    long l = Long.parseLong(v);
                    // region expands into four entries: 86011001 gives region 86011001, country
                    // 86, province 11 and city 1.
                    if ("region".equals(f)) {
                        params.put("region", (int)l);
                        params.put("country", (int)(l/1000000));
                        params.put("province", (int)(l%1000000/1000));
                        params.put("city", (int)(l%1000));
                    } else {
                        params.put(f, l);
                    }
                }
            } catch (Exception e) {
            }
        }

        try {
            JsonWrapper other = new JsonWrapper(info.get("other"));
            for (String f : otherFields) {
                String v = other.get(f), oldv = other.get(f+"_old");
                if (v == null || v.equals(oldv)) continue;
                params.put("other_"+f, v);
            }
        } catch (Exception e) {
        }
        try {
            JsonWrapper extra = new JsonWrapper(info.get("extra"));
            for (String f : extraFields) {
                String v = extra.get(f), oldv = extra.get(f+"_old");
                if (v == null || v.equals(oldv)) continue;
                params.put("extra_"+f, v);
            }
        } catch (Exception e) {
        }
        return params;
    }
    @Override
    public boolean addObjectUserInfo(ModifiedObjectUser ouser, long nodeId) throws UserException {
        // Object-user counterpart of addUserInfo: stamps create_time, checks the nick against the
        // object nick mapping and the domain, and inserts. There is no stat log, cache write or
        // message. Returns true for null, and false when the switch is off or a check fails.
        if (ouser == null) {
            ApiLogger.debug("[UserServiceImpl.addObjectUserInfo] no data");
            return true;
        }
        if (!PullOnOffController.ENABLE_UPDATE_USER.get()) {
            ApiLogger.debug("add ObjectUser info return false , because enable is false");
            return false;
        }

        ouser.setCreate_time(new Timestamp(System.currentTimeMillis()));

        boolean dbUpdated = false;
        boolean isParaRight = this.checkObjectParamsForInsert(ouser, nodeId);

        if (isParaRight) {
            Map<UserPrivacyFactor, Integer> privacyMap = ouser.getPrivacy().getModifiedPrivacy();
            Map<OUserExtSettingsFactor,String> extSettingsMap = ouser.getSettings().getModified();
            Map<OUserOtherField, String>  otherMap = ouser.getOther().getModified();
            Map<OUserExtraField, String>  extraMap = ouser.getExtra().getModified();

            dbUpdated = objectUserStorage.insertObjectUserNormal(ouser, privacyMap, otherMap, extraMap, extSettingsMap,
                    nodeId);
        }
        return dbUpdated;
    }

    /**
     * The nick counts as taken when any node id greater than 0 maps to it in
     * objectUserMappingStorage.
     */
    private boolean checkObjectParamsForInsert(ModifiedObjectUser mouser, long nodeId) {
        boolean checkPass = true;
        if (mouser.getNick() != null) {
            long nid = objectUserMappingStorage.getNidByName(mouser.getNick());
            if (nid > 0) {
                checkPass = false;
            }
        }
        if (checkPass && mouser.getDomain() != null) {
            checkPass = userCheckService.isDomainAvailable(nodeId, mouser.getDomain().toLowerCase(),
                    mouser.isAdmin());
        }
        return checkPass;
    }

    @Override
    public boolean modifyObjectUserInfo(ModifiedObjectUser ouser, long nodeId) throws UserException {
        // TODO check if all fields are empty
        if (ouser == null) {
            ApiLogger.debug("[UserServiceImpl.updateObjectUserProfile] no changes for objectuser profile basic");
            return true;
        }
        if (nodeId <= 0) {
            ApiLogger.debug("[UserSerivceImpl.modifyObjectUserInfo] oid (" + nodeId + ") is less than 0.");
            throw new UserException(ExcepFactor.E_PARAM_ERROR, ExcepFactor.E_USER_NOTEXIST.getErrorMsg());
        }
        // check info from cache
        ObjectSinaUser osu = objectUserStorage.getObjectSinaUser(nodeId);
        if (osu == null ) {
            ApiLogger.debug("[UserSerivceImpl.modifyObjectUserInfo] nodeId (" + nodeId + ") not exists.");
            throw new UserException(ExcepFactor.E_PARAM_ERROR, ExcepFactor.E_USER_NOTEXIST.getErrorMsg());
        }

        boolean dbUpdated = false;

        // check
        boolean isParaRight = this.checkObjectParamsForUpdate(ouser, osu, nodeId);
        if (isParaRight) {
            Map<UserPrivacyFactor, Integer> privacyMap = ouser.getPrivacy().getModifiedPrivacy();
            Map<OUserExtSettingsFactor, String> extSettingsMap = ouser.getSettings().getModified();
            Map<OUserOtherField, String> otherMap = ouser.getOther().getModified();
            Map<OUserExtraField, String> extraMap = ouser.getExtra().getModified();

            dbUpdated = objectUserStorage.updateObjectUserInfo(ouser, privacyMap, otherMap, extraMap,
                    extSettingsMap, nodeId);

            // set Cache
            if (dbUpdated) {
                this.performObjectCacheUpdate(ouser, privacyMap, otherMap, extraMap, extSettingsMap, osu, nodeId);
            }
        }
        return dbUpdated;
    }

    /**
     * Same nick rule as checkParamsForUpdate (checked only when changed, admins skip it) and the
     * same domain rule, without the level and email side effects; uid here carries the node id.
     */
    private boolean checkObjectParamsForUpdate(ModifiedObjectUser ouser, ObjectSinaUser osu, long uid) {
        boolean checkPass = true;
        String clientIp = ouser.getRecord() != null ? ouser.getRecord().getIp() : "";
        Integer appId = ouser.getRecord() != null && ouser.getRecord().getSource() != null ? ouser.getRecord().getSource().intValue() : 0;

        if (ouser.getNick() != null && !osu.screen_name.equals(ouser.getNick())) {
            checkPass = ouser.isAdmin() ? true : userCheckService.isNickAvailable(uid,
                    ouser.getNick(), osu, clientIp, appId, false);
        }
        if (checkPass && ouser.getDomain() != null) {
            checkPass = userCheckService.isDomainAvailable(uid, ouser.getDomain().toLowerCase(),
                    ouser.isAdmin());
        }
        return checkPass;
    }

    /**
     * The maps are not read; the diff comes from ouser, and osu is then written back to
     * objectUserStorage.
     */
    private void performObjectCacheUpdate(ModifiedObjectUser ouser, Map<UserPrivacyFactor, Integer> privacyMap,
                                    Map<OUserOtherField, String> otherMap, Map<OUserExtraField, String> extraMap,
                                    Map<OUserExtSettingsFactor, String> extSettingsMap, ObjectSinaUser osu, long nodeId) {
        this.performObjectCacheDiff(ouser, osu, nodeId, System.currentTimeMillis());
        objectUserStorage.set(osu);
    }

    /**
     * Works like performCacheDiff with the object mappings: owner_uid is copied without a mapping,
     * and there is no email, region or UserExt handling. The merged ext settings come from
     * userMappingService.getObjectUserExtSettings and must exist for nodeId.
     */
    private void performObjectCacheDiff(ModifiedObjectUser ouser, ObjectSinaUser osu, long nodeId, long updatetime) {
        for (ObjectUser.ObjectUserField uf : ModifiedObjectUser.baseOUserField) {
            if (ouser.getValue(uf) != null) {
                switch (uf) {
                    case level:
                        osu.level = ouser.getLevel();
                        objectUserMappingStorage.setNidLevelMapping(nodeId, osu.level);
                        break;
                    case type:
                        osu.user_type = ouser.getType();
                        objectUserMappingStorage.setNidTypeMapping(nodeId, osu.user_type);
                        break;
                    case nick:
                        String oldNick = osu.screen_name;
                        osu.screen_name = ouser.getNick();
                        objectUserMappingStorage.setNickNidMapping(osu.screen_name, oldNick, nodeId);
                        break;
                    case domain:
                        String oldDomain = osu.domain;
                        osu.domain = ouser.getDomain();
                        objectUserMappingStorage.setDomainNidMapping(osu.domain, oldDomain, nodeId);
                        break;
                    case iconver:
                        osu.iconver = ouser.getIconver();
                        break;
                    case owner_uid:
                        osu.owner_uid = ouser.getOwner_uid();
                        break;
                    default:
                        break;
                }
            }
        }

        osu.privacy = UserPrivacySettings.getNewPrivacy(ouser.getPrivacy().getModifiedPrivacy(), osu.privacy);
        objectUserMappingStorage.setNidPrivacyMapping(nodeId, osu.privacy);

        // 根据新老值合并得到新值
        OUserExtSettings old_settings = userMappingService.getObjectUserExtSettings(new long[]{nodeId}).get(nodeId);
        objectUserMappingStorage.setNidExtSettingMapping(nodeId, old_settings.setNewValue(ouser.getSettings().getModified()).toJson());

        // seting other & extra
        UserDaoUtil.setObjectSinaUserOther(osu, ouser.getOther());
        UserDaoUtil.setObjectSinaUserExtra(osu, ouser.getExtra());
        osu.update_time = new Date(updatetime);
    }

    @Override
    public ObjectUser getObjectUser(long nodeId) {
        // Reads the DAO with true and bypasses the cache, unlike getObjectSinaUser.
        ObjectUser objectUser = objectUserStorage.getObjectUserDao().getObjectUser(nodeId, true);
        return objectUser;
    }

    @Override
    public ObjectSinaUser getObjectSinaUser(long nodeId) {
        // Plain cache read, without the invalid-user filtering that getObjectSinaUsers applies.
        ObjectSinaUser objectSinaUser = objectUserStorage.getObjectSinaUser(nodeId);
        return objectSinaUser;
    }

    @Override
    public OUserExt getOUserExt(long nodeId) {
        // The object profile ext comes from objectUserMappingStorage, not from
        // userProfileInfoStorage.
        return objectUserMappingStorage.getOUserExt(nodeId);
    }

    @Override
    public boolean updateObjectUserPortrait(ModifiedObjectUser mouser, long iconver, String picId, long nodeId) throws UserException {
        // Same flow as updateUserPortrait with the node id in the URL; a failed check is logged
        // only as a warning with no stat record, then modifyObjectUserInfo runs and its result is
        // returned.
        if (mouser == null) {
            ApiLogger.debug("[UserServiceImpl.updateObjectUserProtrait] no changes for objectuser profile basic");
            return false;
        }
        ObjectSinaUser osu = objectUserStorage.getObjectSinaUser(nodeId);

        String pic_url;
        if (StringUtils.isBlank(mouser.getExtra().getAvatar_hd_coordinates())) {
            pic_url = "http://tp2.sinaimg.cn/" + nodeId + "/180/" + iconver + "/1";
        } else {
            pic_url = osu.getAvatarHdUrl(picId, mouser.getExtra().getAvatar_hd_coordinates(),
                    SinaUser.LARGE_PROFILE_IMAG_SIZE);
        }

        // check avatar
        String clientIp = mouser.getRecord() != null ? mouser.getRecord().getIp() : "";
        Integer appId = mouser.getRecord() != null && mouser.getRecord().getSource() != null ? mouser.getRecord().getSource().intValue() : 0;

        try {
            boolean pass = userCheckService.checkImageBySass(osu, nodeId, pic_url, clientIp, appId.toString());
            ApiLogger.debug(String.format("[accessLog] checkBySass pass:%s ", pass));
        } catch (UserException ex) {
            ApiLogger.warn("ObjectUser " + nodeId + ", update avatar image, encounter safe.i.t server error; "
                    + "HTTP status: " + ex.getFactor().getStatus());
        }
        boolean updated = this.modifyObjectUserInfo(mouser, nodeId);
        return updated;
    }

    //ObjectUser-Manager
    @Override
    public boolean updateObjectManager(long nodeId, Set<Long> uids) {
        // Accepts only a node id and a non-empty set. Calls
        // objectUserStorage.updateObjectManager(nodeId, uid, 0) for every uid, carrying on after a
        // failure, and returns true only when all calls succeed; 3 uids with one failure leave two
        // written and return false.
        if (!Util.isNodeId(nodeId)) {
            return false;
        }
        if (uids == null || uids.size() == 0) {
            return false;
        }
        int i = 0;
        boolean result = false;
        for (long uid : uids) {
            result = objectUserStorage.updateObjectManager(nodeId, uid, 0);
            if (result) {
                i = i + 1;
            }
        }
        if (i == uids.size()) {
            return true;
        }
        return false;
    }

    @Override
    public List<Long> getObjectManager(long nodeId) {
        return objectUserStorage.getObjectManager(nodeId);
    }

    @Override
    public boolean deleteObjectManager(long nodeId, long uid, ModifiedObjectUser mouser) {
        // Throws only when the node has no managers at all. On a successful delete, the object row
        // is read from the DAO and every manager slot holding uid is zeroed on mouser;
        // modifyObjectUserInfo then writes mouser, and only if that succeeds is uid dropped from
        // the cached manager list. Returns the delete result, whatever the later update does.
        List<Long> uidsList = objectUserStorage.getObjectManager(nodeId);
        if (uidsList.size() == 0) {
            throw new WeiboApiException(ObjectUserExcepFactor.E_NOTMANAGER_OF_OBJECTUSER);//该uid不是该认领对象的管理者
        }
        boolean result = objectUserStorage.deleteObjectManager(nodeId, uid);
        if (result) {
            OUserOther other = objectUserStorage.getObjectUserDao().getObjectUser(nodeId, false).getOther();
            Map<String, Long> uidsMap = other.getObjectManagers();
            for (Map.Entry<String, Long> entry : uidsMap.entrySet()) {
                if (uid == entry.getValue()) {
                    // The slot is picked by the character at index 7 of the key: '0' to '9' zero
                    // setManager0_uid to setManager9_uid, so a key whose eighth character is '3'
                    // clears setManager3_uid; other characters change nothing, and a key shorter
                    // than 8 characters throws.
                    char c = entry.getKey().charAt(7);
                    switch (c) {
                        case '0' :
                            mouser.getOther().setManager0_uid(0);
                            break;
                        case '1' :
                            mouser.getOther().setManager1_uid(0);
                            break;
                        case '2' :
                            mouser.getOther().setManager2_uid(0);
                            break;
                        case '3' :
                            mouser.getOther().setManager3_uid(0);
                            break;
                        case '4' :
                            mouser.getOther().setManager4_uid(0);
                            break;
                        case '5' :
                            mouser.getOther().setManager5_uid(0);
                            break;
                        case '6' :
                            mouser.getOther().setManager6_uid(0);
                            break;
                        case '7' :
                            mouser.getOther().setManager7_uid(0);
                            break;
                        case '8' :
                            mouser.getOther().setManager8_uid(0);
                            break;
                        case '9' :
                            mouser.getOther().setManager9_uid(0);
                            break;
                    }//更新对象表到DB中
                }
            }
            if (this.modifyObjectUserInfo(mouser, nodeId)) {
                //更新对象表UserCache
                uidsList.remove(uid);
                objectUserStorage.add(nodeId, uidsList);
            }
        }
        return result;
    }

    @Override
    public Map<Long, ObjectSinaUser> getObjectSinaUsers(long[] nodeIds) {
        // Same as the two-argument form with loadAllType false, so invalid object users are
        // dropped.
        return getObjectSinaUsers(nodeIds, false);
    }

    @Override
    public List<Long> getObjectByUid(long nid) {
        return objectUserStorage.getObjectByUid(nid);
    }

    @Override
    public boolean add(long nid, List<Long> manager_uids) {
        // Stores the manager list for nid; deleteObjectManager rewrites it the same way after
        // removing a manager.
        return objectUserStorage.add(nid, manager_uids);
    }

    @Override
    public Map<Long, ObjectSinaUser> getObjectSinaUsers(long[] nodeIds, boolean loadAllType) {
        // All ids go to objectUserStorage without the node-id split that getSinaUsers does;
        // invalid entries are removed unless loadAllType is true.
        Map<Long, ObjectSinaUser> rstmap = objectUserStorage.getObjectSinaUsers(nodeIds);
        if (loadAllType == false && MapUtils.isNotEmpty(rstmap)) {
            Iterator<Map.Entry<Long, ObjectSinaUser>> it = rstmap.entrySet().iterator();
            while (it.hasNext()) {
                ObjectSinaUser osu = it.next().getValue();
                if (osu != null && osu.isInvalidUser()) {
                    it.remove();
                }
            }
        }

        return rstmap;
    }

    @Override
    public int getUserAttr(final long uid, String type) {
        // An unknown type throws E_PARAM_ERROR. The lookup runs on the shared pool and the caller
        // waits at most 20 ms. -1 is returned when the pool rejects the task, the wait times out
        // (the task is then cancelled with interruption), the wait is interrupted, or the task
        // throws, so these outcomes cannot be told apart from a stored value of -1.
        final UserAttrType typeEnm = UserAttrType.getByType(type);
        if (typeEnm == null) {
            throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR, "type not exist");
        }

        Future<Integer> result = null;
        try {
            result = executor.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return userAttrService.getUserAttr(uid, typeEnm);
                }
            });
        } catch (RejectedExecutionException e) {
            ApiLogger.warn(String.format("get userAttr from redis, RejectedExecutionException. uid=%d", uid));
            return -1;
        }

        if (result != null) {
            try {
                return result.get(20, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                result.cancel(true);
                ApiLogger.warn(String.format("get userAttr from redis, TimeoutException. uid=%d", uid));
                return -1;
            } catch (InterruptedException e) {
                ApiLogger.warn(String.format("get userAttr from redis, InterruptException. uid=%d", uid));
                return -1;
            } catch (ExecutionException e) {
                ApiLogger.warn(String.format("get userAttr from redis, ExecutionException. uid=%d", uid));
                return -1;
            }
        }

        return -1;
    }

    @Override
    public Map<Long, Integer> getUserAttrList(long[] uids) {
        // A null or empty array returns the immutable Collections.emptyMap; otherwise the ids are
        // boxed into one list for a single batch call.
        if (ArrayUtils.isEmpty(uids)) {
            return Collections.emptyMap();
        }
        return userAttrService.getUserValueByUidList(Arrays.asList(ArrayUtils.toObject(uids)));
    }

    /**
     * 锁定昵称，返回每个昵称的结果，如 {"nick":true}
     */
    @Override
    public String lockedNick(String[] nicks) {
        // One addLockNick call per nick, each result appended under that nick; nicks must be
        // non-null because it is iterated directly.
        JsonBuilder result = new JsonBuilder();
        for (String nick : nicks) {
            result.append(nick, lockedNickStorage.addLockNick(nick));
        }
        return result.flip().toString();
    }

    /**
     * 取消昵称锁定，返回每个昵称的结果，如 {"nick":true}
     */
    @Override
    public String unlockedNick(String[] nicks) {
        // Mirrors lockedNick, with deleteNick's result under each nick.
        JsonBuilder result = new JsonBuilder();
        for (String nick : nicks) {
            result.append(nick, lockedNickStorage.deleteNick(nick));
        }
        return result.flip().toString();
    }

    public void setLockedNickStorage(LockedNickStorage lockedNickStorage) {
        this.lockedNickStorage = lockedNickStorage;
    }
}

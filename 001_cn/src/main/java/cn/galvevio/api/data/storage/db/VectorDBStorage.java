/*
 * Loads VectorItem id lists from the database, choosing the query from the key's suffix. get maps
 * one key to a VectorDBHelper, CommentShardDao or CommonInvolveMsgBoxService call. getMulti takes
 * a batch that shares one suffix and passes it to the private getMulti helpers, which rebuild each
 * result key as id plus suffix. Two static switchers steer the ".vsl" batch path. Writes, CAS and
 * delete do nothing and return true. The three dependencies must be injected through their setters
 * before reads.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.involvemsg.service.CommonInvolveMsgBoxService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * get vector from db
 * 
 */
public class VectorDBStorage extends StorageAble<VectorItem> {

    /**
     * This helper serves most suffixes and must be set through setVectorDBHelper.
     */
    private VectorDBHelper              vectorDBHelper;

    /**
     * Used only by ".vcm" keys in get.
     */
    private CommentShardDao             commentShardDao;

    /**
     * 评论盒服务，从评论盒中获取评论id
     */
    private CommonInvolveMsgBoxService  commonInvolveMsgBoxService;

    /**
     * 开关管理器
     */
    private static SwitcherManager      switcherManager           = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();

    /**
     * Both switchers are registered once, when the class loads, with false as the value passed,
     * and all instances share them.
     */
    public static final Switcher        multiTimelineAsyncSwitcher      = switcherManager.registerSwitcher(
                                                                            "feature.status.dbvector.async",
                                                                            false);
    
    /**
     * 是否降级用户vsl获取
     */
    public static final Switcher        vectorDegradationSwitcher = switcherManager
                                                                   .registerSwitcher(
                                                                           "feature.status.vsl.degradation",
                                                                           false);

    @Override
    public VectorItem get(String key) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load vector frm db, key=").append(key));
        }
        String sqlKey = getSqlKey(key);
        long sqlKeyLong = Util.convertLong(sqlKey, 0);
        // Ids below 1 are rejected here, so every branch below receives sqlKeyLong as a positive
        // id.
        if (sqlKeyLong < 1) {
            ApiLogger.warn(new StringBuilder(32).append(
                    "Warn: VectorItem sql key is not positive:").append(key));
            return null;
        }
        // Each branch reads up to this many items; where an offset is passed, it is 0.
        int count = Constants.MAX_RETURN_COUNT;
        try {
            // Suffixes are matched with endsWith including the dot, so ".vsca" does not hit
            // ".vsc", and ".svmcfo" does not hit ".svmcf".
            if (key.endsWith(".vsl")) {// 用户首页时间线
                return vectorDBHelper.getUserVsl(sqlKey, count);
            } else if (key.endsWith(".vsn")) {// dbHelper中没有处理这个业务
                // ".vsn" is recognised but always answers null instead of reaching the
                // unsupported-type exception.
                return null;
            } else if (key.endsWith(".vsh")) {// 当前小时内用户微博
                return vectorDBHelper.getUserCurrentHourTimeline(sqlKey, count);
            } else if (key.endsWith(".vsm")) {
                // 提到我的微博vector
                long uid = Util.convertLong(sqlKey);
                return vectorDBHelper.getMentions(uid, 0, count, Status.MentionType.all_for_query);
            } else if (key.endsWith(".vci")) { // 接收到的评论
                return vectorDBHelper.getCommentInVectorItem(sqlKeyLong, count,
                        Comment.CommentType.to_me_all);
            } else if (key.endsWith(".vco")) { // 发出去的评论
                // ".vco" and ".vcs" share this helper and differ only in its last flag, false here
                // and true for ".vcs".
                return vectorDBHelper.getCommentOutVectorItem(sqlKeyLong, count, false);
            } else if (key.endsWith(".vcs")) {
                return vectorDBHelper.getCommentOutVectorItem(sqlKeyLong, count, true);
            } else if (key.endsWith(".vsc")) {
                // ".vsc" uses the helper's cached variant with isAsc false, while ".vsca" reads
                // uncached with isAsc true.
                return vectorDBHelper.getStatusCommentVectorItemWithCache(sqlKey, 0, count, false);
            } else if (key.endsWith(".vsca")) {
                return vectorDBHelper.getStatusCommentVectorItem(sqlKey, 0, count, true);
            } else if (key.endsWith(".vcm")) {
                // dbHelper中没有处理这个业务
                long uid = Util.convertLong(sqlKey);
                // This branch reads comment mentions from the shard DAO rather than the helper.
                return commentShardDao.getCmtMentions(uid, 0, count);
            } else if (key.endsWith(".svmf")) {
                return getMentionByFriend(sqlKey, count);
            } else if (key.endsWith(".svmo")) {
                return getMentionByOriginal(sqlKey, count);
            } else if (key.endsWith(".svmb")) {
                return getMentionByFriendAndOriginal(sqlKey, count);
            } else if (key.endsWith(".svmcf")) {
                return getMentionByCloseFriend(sqlKey, count);
            } else if (key.endsWith(".svmcfo")) {
                return getMentionByCloseFriendAndOriginal(sqlKey, count);
            } else if (key.endsWith(".svcf")) {
                return getCmtByFriend(sqlKeyLong, count);
            } else if (key.endsWith(".svccf")) {// 接收到cmtcf
                return getCmtByCloseFriend(sqlKeyLong, count);
            } else if (key.endsWith(".svcs")) {
                return getCmtByStranger(sqlKeyLong, count);
            } else if (key.endsWith(".vcic")) {
        	// 获取共同评论－－微话题
        	return commonInvolveMsgBoxService.getCommonCommentsInAsc(sqlKeyLong, 1, count, 1L, Long.MAX_VALUE);
            } else if (key.endsWith(".vcia")) {
            	// 获取共同态度－－微话题
            	return commonInvolveMsgBoxService.getCommonAttitudesInAsc(sqlKeyLong, 1, count, 1L, Long.MAX_VALUE);
            } else {
        	// This exception is not caught by the two handlers below, so unknown suffixes reach
        	// the caller.
        	throw new IllegalArgumentException("Error: unsupport type for get vectorItem, key="
        			+ key);
            }
        } catch (NumberFormatException e) {
            // A parse failure in the later Util.convertLong calls is logged and turned into null.
            ApiLogger.error(new StringBuffer(64).append("Error: when load vector, key=")
                .append(key), e);
            return null;
        } catch (InvalidDBAccessException e) {
            // A database failure also becomes null, so callers cannot tell a failed read from a
            // missing vector.
            ApiLogger.error(new StringBuilder(64).append("Error: when load vector, key=")
                .append(key), e);
            return null;
        }
    }

    @Override
    public CasValue<VectorItem> getCas(String key) {
        return null;
    }

    @Override
    public Map<String, VectorItem> getMulti(String[] keys) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(128).append("Load vector frm db, keys=")
                .append(Arrays.asList(keys)));
        }
        try {

            // Only keys[0] picks the suffix and the branch, so every key must share it; a mixed
            // batch would be read with the first key's query. An empty array makes keys[0] throw,
            // and the generic catch turns that into null.
            String[] sqlKeys = getSqlKeys(keys);
            // 必须是同一个后缀，取第一个后缀做标识
            String keySuffix = getKeySuffix(keys[0]);
            int count = Constants.MAX_RETURN_COUNT;
            // 用户首页
            if (keys[0].endsWith(".vsl")) {
                // Degradation takes precedence over the async switch: every key gets an empty
                // VectorItem(true) without any database read.
                if(this.vectorDegradationSwitcher.isOpen()){
                    // 本业务降级时，用户vsl直接返回空vectorItem
                    Map<String, VectorItem> degradationMap = new HashMap<String, VectorItem>(keys.length);
                    for(String key : keys){
                        // 置空vectorItem
                        degradationMap.put(key, new VectorItem(true));
                    }
                    return degradationMap;
                }
                // When open, one getMultiVsl call serves all uids; otherwise each uid is read on
                // its own.
                if(multiTimelineAsyncSwitcher.isOpen()){
                    // 异步获取用户首页时间线
                    return getMultiUserTimelinesAsync(sqlKeys, count, keySuffix);
                }else{
                    // 同步获取用户首页时间线
                    return getMultiUserTimelines(sqlKeys, count, keySuffix);
                }
            } else if (keys[0].endsWith(".vsh")) {// 过去1小时内用户微博
                return getMultiUserCurHourTimelines(sqlKeys, count, keySuffix);
            } else if (keys[0].endsWith(".vsm")) {
                return getMultiMentionedStatusIds(sqlKeys, count, keySuffix);
            } else if (keys[0].endsWith(".vci")) {
                return getMultiCommentIdsIn(sqlKeys, count, keySuffix);
            } else if (keys[0].endsWith(".vco")) {
                return getMultiCommentIdsOut(sqlKeys, count, keySuffix);
            } else if (keys[0].endsWith(".vsc")) {
                return getMultiStatusComments(sqlKeys, count, keySuffix, false);
            } else if (keys[0].endsWith(".vsca")) {
                return getMultiStatusComments(sqlKeys, count, keySuffix, true);
            } else {
                // Unlike in get, this exception is caught by the generic handler below and the
                // result becomes null.
                throw new IllegalArgumentException(
                        "Error: unsupport type for get vectorItem, keys=" + Arrays.asList(keys));
            }

        } catch (InvalidDBAccessException e) {
            ApiLogger.error(new StringBuffer(64).append("Error: when load vector, keys=").append(
                keys), e);
        } catch (Exception e) {
            ApiLogger.error(new StringBuffer(64).append("Error: when load vector, keys=").append(
                keys), e);
        }
        // null is returned only on failure; the helpers return a possibly empty map when nothing
        // is found.
        return null;
    }

    /**
     * Writes touch no database and report success, so a caller checking the flag sees true.
     */
    @Override
    public boolean set(String key, VectorItem value, Date expdate) {
        // todo 如果要支持。需要直接更新数据库里面的vector
        return true;
    }

    @Override
    public boolean set(String key, VectorItem value) {
        return true;
    }

    @Override
    public boolean delete(String key) {
        // todo 如果要支持。需要直接更新数据库里面的vector
        return true;
    }

    @Override
    public boolean setCas(String key, CasValue<VectorItem> value) {
        return true;
    }

    @Override
    public boolean setCas(String key, CasValue<VectorItem> value, Date expdate) {
        return true;
    }

    public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
        this.vectorDBHelper = vectorDBHelper;
    }

    /**
     * Result keys are rebuilt as uid + keySuffix, so they match the callers' keys only if
     * getKeySuffix returns exactly the part that getSqlKeys removed. Uids without a timeline are
     * left out.
     */
    private Map<String, VectorItem> getMultiUserTimelines(String[] uids, int count, String keySuffix) {
        // Logs every batch at info level, not just in debug mode.
        ApiLogger.info("VectorDbStorage getMulti from db, uids:" + Arrays.toString(uids));
        Map<String, VectorItem> results = new HashMap<String, VectorItem>();
        for (String uid : uids) {
            VectorItem vi = vectorDBHelper.getUserVsl(uid, count);
            if (vi != null) {
                results.put(uid + keySuffix, vi);
            }
        }
        return results;
    }
    
    /**
     * 异步获取用户首页时间线
     * @param uids
     * @param count
     * @param keySuffix
     * @return Map<String, VectorItem>
     */
    private Map<String, VectorItem> getMultiUserTimelinesAsync(String[] uids, int count, String keySuffix) {
        // 把String[] 转换成 long[]
        long[] longUids = ArrayUtil.toRawLongArr(uids);
        //异步从mysql中获取数据
        final Map<Long, VectorItem> vectorMap = this.vectorDBHelper.getMultiVsl(longUids);
        
        Map<String, VectorItem> resultMap = new HashMap<String, VectorItem>();
        // 最后还是要返回uid+keySuffix，所以这边转换一下吧
        Set<Map.Entry<Long, VectorItem>> entrySet = vectorMap.entrySet();
        // Only uids present in the helper's map reach the result, each keyed by its Long id
        // followed by the suffix.
        for(Map.Entry<Long, VectorItem> entry : entrySet){
            resultMap.put(entry.getKey()+keySuffix, entry.getValue());
        }
        return resultMap;
    }

    private Map<String, VectorItem> getMultiUserCurHourTimelines(String[] uids, int count,
            String keySuffix) {
        Map<String, VectorItem> results = new HashMap<String, VectorItem>();
        for (String uid : uids) {
            VectorItem vi = vectorDBHelper.getUserCurrentHourTimeline(uid, count);
            if (vi != null) {
                results.put(uid + keySuffix, vi);
            }
        }

        return results;
    }

    /**
     * 获取用户接收到的评论
     * 
     * @param uids
     * @param count
     * @param keySuffix
     * @return Map<String, VectorItem>
     * @throws InvalidDBAccessException
     */
    private Map<String, VectorItem> getMultiCommentIdsIn(String[] uids, int count, String keySuffix)
            throws InvalidDBAccessException {
        Map<String, VectorItem> results = new HashMap<String, VectorItem>();
        long uid;
        VectorItem vi;
        for (String uidStr : uids) {
            uid = Util.convertLong(uidStr, 0);
            // Non-positive ids are skipped, and the result key is built from the parsed long
            // rather than the original string.
            if (uid > 0) {
                vi = vectorDBHelper.getCommentInVectorItem(uid, count, Comment.CommentType.to_me_all);
                if (vi != null) {
                    results.put(uid + keySuffix, vi);
                }
            }
        }
        return results;

    }

    /**
     * 获取用户发出去的评论
     * 
     * @param uids
     * @param count
     * @param keySuffix
     * @return Map<String, VectorItem>
     */
    private Map<String, VectorItem> getMultiCommentIdsOut(String[] uids, int count, String keySuffix) {
        Map<String, VectorItem> results = new HashMap<String, VectorItem>();
        long uid;
        VectorItem vi;
        for (String uidStr : uids) {
            uid = Util.convertLong(uidStr, 0);
            // Same filter as the incoming-comment batch: ids below 1 get no entry.
            if (uid >= 1) {
                vi = vectorDBHelper.getCommentOutVectorItem(uid, count, false);
                if (vi != null) {
                    results.put(uid + keySuffix, vi);
                }
            }
        }
        return results;

    }

    // 获取用户被提及的微博id
    private Map<String, VectorItem> getMultiMentionedStatusIds(String[] uids, int count,
            String keySuffix) {

        Map<String, VectorItem> results = new HashMap<String, VectorItem>();
        VectorItem vi;
        long uidLong;
        // The try wraps the whole loop, so a database failure for one uid stops the loop and
        // returns only the entries gathered so far.
        try {
            for (String uid : uids) {
                uidLong = Util.convertLong(uid);
                vi = vectorDBHelper.getMentions(uidLong, 0, count, Status.MentionType.all_for_query);
                if (vi != null) {
                    results.put(uid + keySuffix, vi);
                }
            }
        } catch (InvalidDBAccessException e) {
            ApiLogger.error(e);
        }
        return results;
    }

    // 获取微博下的评论列表
    private Map<String, VectorItem> getMultiStatusComments(String[] statusIds, int count,
            String keySuffix, boolean isAsc) {
        Map<String, VectorItem> statusComments = new HashMap<String, VectorItem>();
        for (String id : statusIds) {
            // Unlike the other batch helpers, this one stores the value even when it is null, so
            // every status id gets an entry.
            statusComments.put(id + keySuffix,
                    vectorDBHelper.getStatusCommentVectorItem(id, 0, count, isAsc));
        }

        return statusComments;
    }

    /**
     * The five mention helpers differ only in the MentionType they pass, and all read from offset
     * 0.
     */
    private VectorItem getMentionByFriend(String uidStr, int count) throws InvalidDBAccessException {
        long uid = Util.convertLong(uidStr);
        return vectorDBHelper.getMentions(uid, 0, count, Status.MentionType.by_friend_for_query);
    }

    private VectorItem getMentionByCloseFriend(String uidStr, int count)
            throws InvalidDBAccessException {
        long uid = Util.convertLong(uidStr);
        return vectorDBHelper.getMentions(uid, 0, count, Status.MentionType.by_closeFriend_for_query);
    }

    private VectorItem getMentionByCloseFriendAndOriginal(String uidStr, int count)
            throws InvalidDBAccessException {
        long uid = Util.convertLong(uidStr);
        return vectorDBHelper.getMentions(uid, 0, count, Status.MentionType.both_ori_close_friend);
    }

    private VectorItem getMentionByOriginal(String uidStr, int count)
            throws InvalidDBAccessException {
        long uid = Util.convertLong(uidStr);
        return vectorDBHelper.getMentions(uid, 0, count, Status.MentionType.by_original_for_query);
    }

    private VectorItem getMentionByFriendAndOriginal(String uidStr, int count)
            throws InvalidDBAccessException {
        long uid = Util.convertLong(uidStr);
        return vectorDBHelper.getMentions(uid, 0, count, Status.MentionType.both_ori_fri);
    }

    /**
     * The three incoming-comment helpers differ only in the CommentType filter they pass.
     */
    private VectorItem getCmtByFriend(long uid, int count) throws InvalidDBAccessException {
        return vectorDBHelper.getCommentInVectorItem(uid, count, Comment.CommentType.to_me_by_friend);
    }

    private VectorItem getCmtByCloseFriend(long uid, int count) throws InvalidDBAccessException {
        return vectorDBHelper.getCommentInVectorItem(uid, count, Comment.CommentType.to_me_by_closefriend);
    }

    private VectorItem getCmtByStranger(long uid, int count) throws InvalidDBAccessException {
        return vectorDBHelper.getCommentInVectorItem(uid, count, Comment.CommentType.to_me_by_stranger);
    }

    public void setCommentShardDao(CommentShardDao commentShardDao) {
        this.commentShardDao = commentShardDao;
    }

    /**
     * 注入评论盒服务引用
     * @param commonInvolveMsgBoxService
     */
    public void setCommonInvolveMsgBoxService(CommonInvolveMsgBoxService commonInvolveMsgBoxService) {
        // Needed only by the ".vcic" and ".vcia" branches of get.
        this.commonInvolveMsgBoxService = commonInvolveMsgBoxService;
    }	
    
}

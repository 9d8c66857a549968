/*
 * Stores and reads mention data. Excluded-mention records and mention rows go to the database
 * through the DAOs. Per-user vectors of status ids that mention a user are kept in cache through
 * two storage proxies. Each cache key comes from StorageAble.getCacheKey with an id and a Type.
 * vector2StorageProxy holds the plain mentioned-status vector, while vector3StorageProxy holds the
 * vectors split by friend, original and close-friend. Excluded uid lists, keyed by root status id,
 * are used to strip mentions. Every dependency arrives through a setter and must be set before the
 * methods that read it are called.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.Status.MentionType;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.MentionDao;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.ExcludedMention;
import cn.galvevio.api.data.model.MonthTableMentionSI;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.model.VectorItemUtil;
import cn.galvevio.api.data.service.MentionService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.galvevio.api.data.util.top.CacheVectorItemUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MentionServiceImpl implements MentionService {

    private MentionDao mentionDao;

    /**
     * Lists of excluded uids per status id, under Type.exclued_mention_uids keys.
     */
    private StorageProxy<List<Long>> excludedMentionStorageProxy;

    /**
     * Vectors under Type.vector_uid_mentioned_status keys, read and CAS-updated by getMentionIds,
     * updateMentionVector and clearMention.
     */
    private StorageProxy<VectorItem> vector2StorageProxy;

    /**
     * Vectors for the friend, original, close-friend and combined mention views.
     */
    private StorageProxy<VectorItem> vector3StorageProxy;

    private StatusShardDao statusShardDao;

    private VectorDBHelper vectorDBHelper;

    /**
     * None of the setters check for null, so a missing dependency only shows up when a method uses
     * it.
     */
    public void setMentionDao(MentionDao mentionDao) {
        this.mentionDao = mentionDao;
    }

    public void setExcludedMentionStorageProxy(
            StorageProxy<List<Long>> excludedMentionStorageProxy) {

        this.excludedMentionStorageProxy = excludedMentionStorageProxy;
    }

    public void setVector2StorageProxy(
            StorageProxy<VectorItem> vector2StorageProxy) {

        this.vector2StorageProxy = vector2StorageProxy;
    }

    public void setVector3StorageProxy(
            StorageProxy<VectorItem> vector3StorageProxy) {

        this.vector3StorageProxy = vector3StorageProxy;
    }

    public void setStatusShardDao(StatusShardDao statusShardDao) {
        this.statusShardDao = statusShardDao;
    }

    public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
        this.vectorDBHelper = vectorDBHelper;
    }

    @Override
    public boolean saveExcludedMention(ExcludedMention excludedMention) {
        // A null record is rejected here without reaching the DAO.
        if (excludedMention == null)
            return false;
        return this.mentionDao.saveExcludedMention(excludedMention);
    }

    @Override
    public List<Long> getUidsByStatusId(long id) {

        // The key combines the status id with the excluded-uid type, so addExcludedMention must
        // build it the same way for reads to see its writes.
        String key = StorageAble.getCacheKey(id, StorageAble.Type.exclued_mention_uids);
        return this.excludedMentionStorageProxy.get(key);
    }

    /* 过滤处理 */
    @Override
    public List<Long> filterMentionuids(List<Long> mentions, Long id) {

        // The excluded list is fetched before the empty checks, so the cache is queried even when
        // mentions is empty.
        List<Long> uids = getUidsByStatusId(id);

        // With nothing to exclude, the caller's own list is returned as is, so non-positive uids
        // are not removed on this path.
        if (mentions == null || mentions.size() == 0 || uids == null
                || uids.size() == 0) {
            return mentions;
        }

        List<Long> mentionUids = new LinkedList<Long>();

        for (Iterator<Long> it = mentions.iterator(); it.hasNext();) {
            Long uid = it.next();

            // Keeps a uid only if it is positive and not excluded; for example, mentions [5, -1,
            // 7] with excluded [7] gives [5].
            if (uid > 0 && !uids.contains(uid)) {
                mentionUids.add(uid);
            }
        }
        return mentionUids;

    }

    /**
     * The write and SI methods from here through getMentionSI pass their arguments straight to the
     * shard DAO without checks.
     */
    @Override
    public boolean saveMention(long statusId, long mentionedUid, byte apiState, Date createdAt, MentionType mentionType) {
        return this.statusShardDao.saveMention(statusId, mentionedUid, apiState, createdAt, mentionType);
    }

    @Override
    public boolean updateExtMentionSI(long uid, Date createdAt,
            long id, int mentionType, int count) {
        return this.statusShardDao.updateExtMentionSI(uid, createdAt, id, mentionType, count);
    }

    @Override
    public boolean updateMentionSI(long mentionedUid, Date createdAt, long statusId, MentionType mentionType, boolean isAdd)
            throws InvalidDBAccessException {
        
        return this.statusShardDao.updateMentionSI(mentionedUid, createdAt, statusId, mentionType, isAdd);
    }

    @Override
    public boolean deleteMention(long mentionedUid, long statusId, Date createdAt) {
        return this.statusShardDao.deleteMention(mentionedUid, statusId, createdAt);
    }

    @Override
    public boolean updateMentionState(Status status, long mentionedUid) {

        return this.statusShardDao.updateMentionState(status, mentionedUid);
    }

    @Override
    public List<MonthTableMentionSI> getMentionSI(long uid, int monthValue) {
        return this.statusShardDao.getMentionSI(uid, monthValue);
    }

    @Override
    public long[] getMentionIds(long uid, boolean hasCF, Type storageType, String normalKey) {

        long[] ids;
        // 如果是自己,直接返回提到列表
        if (Type.vector_uid_mentioned_status == storageType) {
            VectorItem mentions = this.vector2StorageProxy.get(normalKey);
            ids = mentions.getActualItems();
        } else if (Type.vector_uid_mention_friend == storageType) {
            // The friend view reads the normal key and, when hasCF is true, also the close-friend
            // key; the ids from both vectors are gathered by VectorItemUtil.getAllItems.
            String cfKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_closefriend);
            Map<String, VectorItem> mentionMaps = new HashMap<String, VectorItem>();
            mentionMaps.put(normalKey, this.vector3StorageProxy.get(normalKey));
            if (hasCF) {
                mentionMaps.put(cfKey, this.vector3StorageProxy.get(cfKey));
            }

            long[] result = VectorItemUtil.getAllItems(mentionMaps);
            // Sorted ascending after merging, since ids from two vectors are joined together.
            Arrays.sort(result);

            ids = result;

        } else if (Type.vector_uid_mention_friend_original == storageType) {

            // Same merge as the friend branch, but it uses the close-friend-original key as the
            // second source.
            String cfKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_closefriend_original);
            Map<String, VectorItem> mentionMaps = new HashMap<String, VectorItem>();
            mentionMaps.put(normalKey, this.vector3StorageProxy.get(normalKey));
            if (hasCF) {
                mentionMaps.put(cfKey, this.vector3StorageProxy.get(cfKey));
            }

            long[] result = VectorItemUtil.getAllItems(mentionMaps);
            Arrays.sort(result);

            ids = result;

        } else {
            // Any other type is read from vector3 by normalKey alone; uid and hasCF are not used
            // on this path.
            VectorItem mentions = this.vector3StorageProxy.get(normalKey);
            ids = mentions.getActualItems();
        }

        return ids;
    }

    @Override
    public long[] getTailMentionIdsFromDB(long uid, long sinceId, long maxId, int offset, int count, MentionType mentionType) {
        
        // Logged on every call, before the database read.
        ApiLogger.debug(new StringBuilder(32).append(
                "Get mention tail from db, uid=").append(uid).append(
                ",sinceId/maxId=").append(sinceId).append("/").append(maxId)
                .append(",offset=").append(offset).append(", count=")
                .append(count).append(",mtype=").append(mentionType));

        // On InvalidDBAccessException the error is logged, the tail_db_mention counter is
        // incremented and null is returned, so callers must handle null as well as an array.
        try {
            VectorItem vi = this.vectorDBHelper.getTailMentions(uid, sinceId, maxId, offset, count, mentionType);
            return vi.getActualItems();
        } catch (InvalidDBAccessException e) {
            ApiLogger.error(new StringBuilder(32).append("in getTailMentionIdsFromDB, uid=").append(uid).append("offset/count=").append(offset)
                    .append("/").append(count), e);

            StatLog.inc("tail_db_mention");
        }

        return null;
    }

    @Override
    public VectorItem updateMentionVector(long mentionUid, long id, boolean isAdd) {

        // Only the mentioned-status vector is changed here; the friend and original views are
        // handled by updateMentionFriendVector.
        String key = StorageAble
                .getCacheKey(mentionUid, Type.vector_uid_mentioned_status);

        // The CAS helper adds or removes id according to isAdd and sets the mention expiry time;
        // its resulting vector is returned to the caller.
        return CacheVectorItemUtil.casVectorItem(
                this.vector2StorageProxy,
                Type.vector_uid_mentioned_status,
                key,
                id,
                Constants.EXPTIME_VECTOR_MENTION,
                isAdd);
    }

    @Override
    public void updateMentionFriendVector(long mentionUid, long id, boolean isFriend, boolean isOriginal, boolean isCloseFriend, boolean isAdd) {
        // 同步mention friend的缓存列表

        MentionType mentionType = MentionType.getMentionTypeExt(isFriend, isOriginal, isCloseFriend);

        // The three type checks are independent ifs, but only one can match a given mentionType.
        if (MentionType.only_friend_without_original == mentionType) {
            String key = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_friend);
            CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_friend, key, id, Constants.EXPTIME_VECTOR_MENTION, isAdd);

        }
        if (MentionType.only_original_without_friend == mentionType) {
            String key = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_original);
            CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_original, key, id, Constants.EXPTIME_VECTOR_MENTION, isAdd);
        }
        // A mention that is both from a friend and original is written to three vectors: friend,
        // original and the combined friend-original one.
        if (MentionType.both_ori_fri == mentionType) {
            String friKey = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_friend);
            CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_friend, friKey, id, Constants.EXPTIME_VECTOR_MENTION, isAdd);

            String oriKey = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_original);
            CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_original, oriKey, id, Constants.EXPTIME_VECTOR_MENTION, isAdd);

            String friAndOriKey = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_friend_original);
            CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_friend_original, friAndOriKey, id, Constants.EXPTIME_VECTOR_MENTION, isAdd);
        }

        // Runs whatever mentionType matched above, so a close-friend mention can update vectors in
        // both sections.
        if (isCloseFriend) {
            String key = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_closefriend);
            CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_closefriend, key, id, Constants.EXPTIME_VECTOR_MENTION,
                    isAdd);

            // This type adds the id to the original vector and the close-friend-original vector,
            // alongside the close-friend vector.
            if (MentionType.both_ori_close_friend == mentionType) {
                String oriKey = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_original);
                CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_original, oriKey, id, Constants.EXPTIME_VECTOR_MENTION,
                        isAdd);

                String friAndOriKey = StorageAble.getCacheKey(mentionUid, Type.vector_uid_mention_closefriend_original);
                CacheVectorItemUtil.casVectorItem(this.vector3StorageProxy, Type.vector_uid_mention_closefriend_original, friAndOriKey, id, Constants.EXPTIME_VECTOR_MENTION,
                        isAdd);
            }
        }
    }

    @Override
    public void clearMention(String uid, long id) {

        // Here uid is a String, and the key is built from that string form.
        String normalKey = StorageAble.getCacheKey(uid, Type.vector_uid_mentioned_status);

        // The id is removed and written back only when the vector is already cached, so a missing
        // entry is left missing rather than created.
        VectorItem mentions = this.vector2StorageProxy.getIfAvailable(normalKey);
        if (mentions != null) {
            mentions.deleteItem(id);
            this.vector2StorageProxy.set(normalKey, mentions);
        }

        String friMentionKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_friend);
        String friOriMentionKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_friend_original);
        String oriMentionKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_original);
        String cfMentionKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_closefriend);
        String cfOriMentionKey = StorageAble.getCacheKey(uid, Type.vector_uid_mention_closefriend_original);

        // The filtered vectors are deleted whole rather than edited, since the id could sit in any
        // of them; all five keys are cleared.
        this.vector3StorageProxy.delete(friMentionKey);
        this.vector3StorageProxy.delete(friOriMentionKey);
        this.vector3StorageProxy.delete(oriMentionKey);
        this.vector3StorageProxy.delete(cfMentionKey);
        this.vector3StorageProxy.delete(cfOriMentionKey);
    }

    @Override
    public void addExcludedMention(ExcludedMention excludedMention) {
        // The key uses the root status id, which matches what getUidsByStatusId reads for that
        // root.
        String key = StorageAble.getCacheKey(excludedMention.getRootId(), Type.exclued_mention_uids);
        List<Long> uids = this.excludedMentionStorageProxy.getIfAvailable(key);
        // The uid is appended only to a list that is already cached; with no cached list nothing
        // happens here, so the database write is left to saveExcludedMention. The uid is added
        // without a duplicate check.
        if (uids != null) {
            uids.add(Long.valueOf(excludedMention.getUid()));
            this.excludedMentionStorageProxy.set(key, uids);
        }
    }

    @Override
    public VectorItem getMentionByFriends(long uid) {

        // Only the plain friend vector is returned, without the close-friend merge done in
        // getMentionIds.
        String vsecondaryKey = StorageAble.getCacheKey(uid,
                Type.vector_uid_mention_friend);
        return this.vector3StorageProxy.get(vsecondaryKey);
    }

    @Override
    public int getUserMentionCountFrmDb(long uid, MentionType statusMentionType) {
        int cnt = 0;
        // Reads the per-month SI rows with -1 as monthValue and totals one counter from each row.
        List<MonthTableMentionSI> sis = getMentionSI(uid, -1);
        if (sis != null && sis.size() > 0) {
            for (MonthTableMentionSI si : sis) {
                // The query type picks the counter for every row; for example, by_friend_for_query
                // on rows with friend counts 3 and 4 gives 7.
                if (MentionType.all_for_query == statusMentionType) {
                    cnt += si.getCount();
                } else if (MentionType.by_friend_for_query == statusMentionType) {
                    cnt += si.getCountByFriend();
                } else if (MentionType.by_original_for_query == statusMentionType) {
                    cnt += si.getCountByOriginal();
                } else if (MentionType.both_ori_fri == statusMentionType) {
                    cnt += si.getCountByFriAndOri();
                } else {
                    // An unsupported type throws only when at least one row exists; with no rows
                    // the method returns 0 for any type.
                    throw new UnsupportedOperationException(new StringBuilder(128)
                            .append("Unsupport getUserMentionCountFrmDb, uid=").append(uid).append(", mentionType=").append(statusMentionType).toString()
                            );
                }
            }
        }
        // The check avoids building the message when debug logging is off.
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(64).append(
                    "Load user status mention count, uid=").append(uid).append(
                    ", c=").append(cnt));
        }

        return cnt;
    }
}

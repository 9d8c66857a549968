/*
 * Records, removes and reads attitudes (likes) on statuses, comments and other liked objects, and
 * keeps a sharded database, a per-user cache and several like counters in step.
 * insertOrUpdateAttitude first checks the global degrade switch, then insertAttitude fills the db
 * id columns, writes the content row, computes the liker's relationship and sends the attitude to
 * a status, comment or object index writer. Those writers update the received-like timelines and
 * bump counters. delAttitude undoes the same steps and decrements the counters. Runtime switches
 * in PullOnOffController separately gate content writes, index writes and counter updates. The
 * read paths resolve attitude ids through a content cache and combine a cached id vector with
 * paged database reads to collect liker uids.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.collection.SortedVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.AttitudeCounterType;
import cn.galvevio.api.data.AttitudeFilter;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.AttitudeShardDao;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.AttitudePBUtil;
import cn.galvevio.api.data.model.CounterType;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.param.AttitudeIdsAggregatorContext;
import cn.galvevio.api.data.service.AttitudeService;
import cn.galvevio.api.data.service.CommentService;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.StrongTiesService;
import cn.galvevio.api.data.service.TypeCounterService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.SortedVectorCache;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.galvevio.api.data.util.AttitudeSwitcherUtil;
import cn.galvevio.api.data.util.ObjectTypeMapping;
import cn.galvevio.api.data.util.ProfileLogUtils;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

/**
 * Weibo Attitude operation implementation class.
 */
public class AttitudeServiceImpl extends BaseStatusService implements AttitudeService {

    /** 用户最近已赞过的微博列表缓存数量 **/
    private static final int USER_ATTITUDED_STATUS_MAX_CACHED = 20;

    private AttitudeShardDao attitudeShardDao;
    private VectorDBHelper vectorDBHelper;
    private CommentService commentService;
    private FriendService friendService;
    /**
     * Holds the per-user received-like counters, including the close-friend, comment, object and
     * order-by-status variants, which the to-me writers increment and delAttitude decrements.
     */
    private CounterService counterService;

    public AttitudeServiceImpl() {
        // Instance field initializers run before this body, so attitudeAssistPool already exists
        // when it is registered for stat logging under attitude_assist_pool.
        StatLog.registerExecutor("attitude_assist_pool", attitudeAssistPool);
    }
    /**
     * 赞数据库降级开关
     */
    private static final Switcher degradateAttitudeDb = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager()
            .registerSwitcher("feature.attitude.db.degradate", false /** defaultStatus **/
            );
    /**
     * A fixed pool of ten threads, created once for each service instance.
     */
    private ThreadPoolExecutor attitudeAssistPool = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(10);

    @Override
    public Long getRowAttitude(long statusId, long uid) {
        // Looks up the stored value for one liker on one status directly in the shard DAO, with no
        // cache in between.
        return attitudeShardDao.getStatusAttitudeByUid(statusId, uid);
    }

    @Override
    public List<Long> getTailAttitudeIdsOfStatus(long statusId, long sinceId, long maxId, int offset, int count) {
        // Status ids of zero or below give an immutable empty list without touching the database.
        if (statusId <= 0) {
            return Collections.emptyList();
        }
        List<IdFlag> idflags = this.attitudeShardDao.getStatusAttitude(statusId, sinceId, maxId, offset, count);
        // Only the ids are kept, in the order the DAO returned them; the flag half of each IdFlag
        // is dropped.
        List<Long> ids = new ArrayList<Long>(idflags.size());
        if (idflags != null && idflags.size() > 0) {
            for (IdFlag idFlag : idflags) {
                ids.add(idFlag.getId());
            }
        }
        // The StringBuilder is built only when debug logging is on, so normal calls pay nothing
        // for the message.
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(128).append("Load tail attitude_show frm db, statusId=").append(statusId)
                    .append(",sinceId/maxId=").append(sinceId).append("/").append(maxId).append(", offset=")
                    .append(offset).append(",count=").append(count));
        }

        return ids;
    }

    @Override
    public List<Long> getTailAttitudeInIds(long uid, long sinceId, long maxId, int offset, int count,
            boolean orderByStatusId, AttitudeFilter filter, AttitudeIdsAggregatorContext context) {
        List<IdFlag> idFlags = null;
        // Status-ordered reads use a separate timeline and never fill the context. Only the
        // filtered extended timeline is classified into comment and object likes.
        if (orderByStatusId) {
            idFlags = this.attitudeShardDao.getTimelineOrderByStatusId(uid, sinceId, maxId, offset, count);
        } else {
            idFlags = this.attitudeShardDao.getTimelineExt(uid, filter, sinceId, maxId, offset, count);
            // 按类型记录到上下文
            this.addToContext(idFlags, context);
        }
        List<Long> ids = new ArrayList<Long>(idFlags.size());
        if (idFlags != null && idFlags.size() > 0) {
            for (IdFlag idFlag : idFlags) {
                ids.add(idFlag.getId());
            }
        }
        return ids;
    }

    /**
     * Null input or a null context is a no-op. The two checks are independent, so one flag that
     * satisfies both tests is added to both context lists.
     */
    private void addToContext(List<IdFlag> idFlags, AttitudeIdsAggregatorContext context) {
        if (idFlags == null || context == null) {
            return;
        }
        for (IdFlag idFlag : idFlags) {
            // 评论赞
            if (ObjectTypeMapping.isCommentType(idFlag.getFlag())) {
                context.addCommentAttitudes(idFlag.getId());
            }

            // 对象点赞
            if (AttitudeFilter.OBJECT.getMask() == idFlag.getFlag()) {
                context.addObjectAttitudes(idFlag.getId());
            }
        }

    }

    @Override
    public int insertOrUpdateAttitude(Attitude attitude) {
        // A null attitude or author still goes through insertAttitude, whose check logs it and
        // returns -1.
        if (attitude == null || attitude.author == null) {
            return insertAttitude(attitude, false, false);
        }
        // An old_id above zero marks a replacement of an existing like. It stops every counter
        // from being incremented a second time.
        boolean isUpdateAction = attitude.old_id > 0;
        // True for a self-like. Self-likes skip the received-like box and counters later on.
        boolean isPostByStatusAuthor = attitude.author.id == attitude.getTargetAuthorId();
        // 降级总开关开启时不写库，仅更新微博赞计数
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            if (!attitude.isFromDegrade() && isStatusAttitude(attitude)) {
                if (!isUpdateAction && PullOnOffController.UPDATE_STATUS_COUNTER_SERVICE.get()
                        && attitude.vflag == 0) {
                    StatusCountService statusCountService = this.statusCountService;
                    statusCountService.incr(attitude.srcStatus.id, StatusCountService.Type.LIKE);
                }
            }
            return -2;
        }

        return insertAttitude(attitude, isUpdateAction, isPostByStatusAuthor);
    }

    /**
     * Return codes are -1 for rejected input, 0 when either write switch is off, and 1 when both
     * content and index writes ran. An attitude must have an author and at least one of srcStatus,
     * srcComment or a non-zero targetUid.
     */
    private int insertAttitude(Attitude attitude, boolean isUpdateAction, boolean isPostByStatusAuthor) {
        if (attitude == null || attitude.author == null
                || (attitude.srcStatus == null && attitude.srcComment == null && attitude.targetUid == 0)) {
            ApiLogger.warn(new StringBuilder(256)
                    .append("Ignore attitude, for author or srcStatus null, attitude=")
                    .append(attitude == null ? null : attitude.toDBJson()));
            return -1;
        }
        int result = 1;

        // This must run before any save, because it fills uid_db, src_status_id_db and
        // src_status_mid_db, which the DAO writes and getAttitudes later uses to reload comments.
        setIdForCounter(attitude);

        long t1 = System.currentTimeMillis();
        long t2 = 0;
        long t3 = 0;
        long t4 = 0;
        Attitude oldAttitude = null;

        // 存储attitude主数据
        if (PullOnOffController.WRITE_CONTENT_DB.get()) {
            // The previous row is read by old_id before the new row is saved. When content writes
            // are off, oldAttitude stays null.
            oldAttitude = attitudeShardDao.getRawAttitude(attitude.old_id);
            attitudeShardDao.saveAttitude(attitude);
        } else {
            result = 0;
        }

        t2 = System.currentTimeMillis();

        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // The relationship between liker and target is computed once and shared by every index
            // row written below.
            int relationship = AttitudeFilter.getRelationship(attitude, friendService, strongTiesService);
            // The checks go in the order status, comment, object, so the first match wins. Object
            // likes reuse the comment writer, which only fills the received-like box.
            if (isStatusAttitude(attitude)) {
                updateStatusAttitudeDbIndex(attitude, isUpdateAction, isPostByStatusAuthor, oldAttitude, relationship);
            } else if (isCommentAttitude(attitude)) {
                updateCommentAttitudeDbIndex(attitude, isUpdateAction, isPostByStatusAuthor, oldAttitude, relationship);
            } else if (isObjectAttitude(attitude)) {
                updateCommentAttitudeDbIndex(attitude, isUpdateAction, isPostByStatusAuthor, oldAttitude, relationship);
            }
            t3 = System.currentTimeMillis();

        } else {
            t3 = System.currentTimeMillis();
            result = 0;
        }

        // t4 is taken right after t3, so the timeline figure in the slow-call log is close to
        // zero. Every call is still counted in StatLog under add_attitude.
        t4 = System.currentTimeMillis();

        long allTime = t4 - t1;
        if (allTime > Constants.OP_DB_TIMEOUT) {
            ApiLogger.logForTest(new StringBuilder(256).append("add attitude, content=")
                    .append(t2 - t1).append(", status_attitude=").append(t3 - t2).append(", timeline=")
                    .append(t4 - t3).append(", all=").append(allTime));
        }
        StatLog.incProcessTime("add_attitude", 1, allTime);

        return result;
    }

    /**
     * oldAttitude is accepted but not read. Self-likes on comments and objects write no index row
     * at all.
     */
    private void updateCommentAttitudeDbIndex(Attitude attitude, boolean isUpdateAction, boolean isPostByStatusAuthor,
            Attitude oldAttitude, int relationship) {
        if (!isPostByStatusAuthor) {
            updateToMeBox(attitude, isUpdateAction, relationship);
        }
    }

    private boolean isCommentAttitude(Attitude attitude) {
        // A comment type alone is not enough: srcComment must also be set. isStatusAttitude
        // applies the same rule with srcStatus, while object likes need only their type.
        if (ObjectTypeMapping.isCommentType(attitude.object_type) && attitude.srcComment != null) {
            return true;
        }
        return false;
    }

    private boolean isObjectAttitude(Attitude attitude) {
        if (ObjectTypeMapping.isLikeTomeObjectType(attitude.object_type)) {
            return true;
        }
        return false;
    }

    private boolean isStatusAttitude(Attitude attitude) {
        if (ObjectTypeMapping.isStatusType(attitude.object_type) && attitude.srcStatus != null) {
            return true;
        }
        return false;
    }

    /**
     * The received-like box and the by-status timeline are skipped for self-likes. The status's
     * own attitude index is always written, so an author's like still counts on the status.
     */
    private void updateStatusAttitudeDbIndex(Attitude attitude, boolean isUpdateAction, boolean isPostByStatusAuthor,
            Attitude oldAttitude, int relationship) {

        if (!isPostByStatusAuthor) {
            updateToMeBox(attitude, isUpdateAction, relationship);
            updateToMeByStatus(attitude, isUpdateAction);
        }
        updateStatusAttitude(attitude, isUpdateAction, relationship);
    }

    /**
     * relation is the value computed in insertAttitude and is stored with the timeline row.
     */
    private void updateToMeBox(Attitude attitude, boolean isUpdateAction, int relation) {
        // 密友微博收到的赞计数
        boolean isCloseFriendStatus = (attitude.srcStatus == null) ? false : StatusFlagUtil.isCloseFriendsStatus(attitude.srcStatus.flag);
        if (isCloseFriendStatus && !isUpdateAction
                && PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && attitude.vflag == 0) {
            // This counter is keyed by the status author's id, while the counters further down use
            // getTargetAuthorId.
            long uid = attitude.srcStatus.author.id;
            counterService.incrCounter(uid, CounterType.attitudeToMeCounterByCloseFriends);
        }

        // 更新自己的点赞分表数据
        if ((attitudeShardDao.saveTimelineExt(attitude, relation) > 0) && !isUpdateAction
                && PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && attitude.vflag == 0) {
            long uid = attitude.getTargetAuthorId();
            // The counter kind follows the same status, comment, object order as the dispatch in
            // insertAttitude.
            if (isStatusAttitude(attitude)) {
                counterService.incrAttitudeToMeCounter(uid);
            } else if (isCommentAttitude(attitude)) {
                counterService.incrCommentAttitudeToMeCounter(uid); // 新增评论赞
            } else if (isObjectAttitude(attitude)) {
                counterService.incrObjectAttitudeToMeCounter(uid);
            }
        }
    }


    private void updateToMeByStatus(Attitude attitude, boolean isUpdateAction) {
        // 更新按微博排序的自己的点赞分表数据
        if (attitudeShardDao.saveTimelineByStatus(attitude) == 1) {
            if (!isUpdateAction && PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && attitude.vflag == 0) {
                counterService.incrAttitudeToMeOrderByStatusCounter(attitude.srcStatus.author.id);
            }
        }
    }

    private void updateStatusAttitude(final Attitude attitude, boolean isUpdateAction, int relationship) {
        long start = System.currentTimeMillis();
        try {
            //  消除同一用户对同一微博多次点赞情况，此时就不需要+1
            if (attitude != null && attitude.old_id > 0) {
                // 删除旧的微博点赞分表数据
                attitudeShardDao.deleteStatusAttitude(attitude);
            }

            // 更新微博点赞分表数据
            if ((attitudeShardDao.saveStatusAttitude(attitude, relationship) > 0) && !isUpdateAction
                    && PullOnOffController.UPDATE_STATUS_COUNTER_SERVICE.get() && attitude.vflag == 0
                    && !attitude.isFromDegrade()) {
                StatusCountService statusCountSersivce = this.statusCountService;
                statusCountSersivce.incr(attitude.srcStatus.id, StatusCountService.Type.LIKE);
            }
        } finally {
            // Runs in finally, so the profile timing is recorded even when a DAO call throws.
            ProfileLogUtils.profileService(AttitudeService.class.getName() + ".updateStatusAttitude", start);
        }
    }


    /**
     * Only columns still below 1 are filled, so values the caller set are kept. The status id is
     * preferred, then the comment id.
     */
    private void setIdForCounter(final Attitude attitude) {
        if (attitude.uid_db < 1) {
            attitude.uid_db = attitude.author.id;
        }

        if (attitude.src_status_id_db < 1) {
            if (attitude.srcStatus != null) {
                attitude.src_status_id_db = attitude.srcStatus.id;
            } else if (attitude.srcComment != null) {
                attitude.src_status_id_db = attitude.srcComment.id;
            } else if (attitude.targetUid == 0) {
                // An attitude naming only targetUid (an object like) has no status or comment id
                // and keeps 0 here; only one with no target at all throws.
                throw new IllegalStateException("attitude.srcStatus and attitude.srcComment cannot both be null");
            }
        }

        // A status with an empty mid is skipped, which leaves the column unchanged rather than
        // making parseLong fail. The empty check covers only the status mid, not the comment mid.
        // Example: a status mid of "123" stores 123.
        if (attitude.src_status_mid_db < 1
                && (attitude.srcStatus == null || !attitude.srcStatus.mid.isEmpty())) {
            if (attitude.srcStatus != null) {
                attitude.src_status_mid_db = Long.parseLong(attitude.srcStatus.mid);
            } else if (attitude.srcComment != null) {
                attitude.src_status_mid_db = Long.parseLong(attitude.srcComment.mid);
            } else if (attitude.targetUid == 0) {
                throw new IllegalStateException("attitude.srcStatus and attitude.srcComment cannot both be null");
            }
        }
    }

    /**
     * @param attitudeShardDao the attitudeShardDao to set
     */
    public void setAttitudeShardDao(AttitudeShardDao attitudeShardDao) {
        this.attitudeShardDao = attitudeShardDao;
    }

    /**
     * @param vectorDBHelper the vectorDBHelper to set
     */
    public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
        this.vectorDBHelper = vectorDBHelper;
    }

    /**
     * @param friendService the friendService to set
     */
    public void setFriendService(FriendService friendService) {
        this.friendService = friendService;
    }

    /**
     * @param counterService the counterService to set
     */
    public void setCounterService(CounterService counterService) {
        this.counterService = counterService;
    }

    /**
     * The shared status LIKE counter. Insert and delete change it, and getStatusAttitudeCount
     * reads it.
     */
    private StatusCountService statusCountService;

    public StatusCountService getStatusCountService() {
        return statusCountService;
    }

    public void setStatusCountService(StatusCountService statusCountService) {
        this.statusCountService = statusCountService;
    }

    @Resource(name = "strongTieService")
    private StrongTiesService strongTiesService;

    public void setStrongTiesService(StrongTiesService strongTiesService) {
        this.strongTiesService = strongTiesService;
    }


    /**
     * @return the attitudeShardDao
     */
    public AttitudeShardDao getAttitudeShardDao() {
        return attitudeShardDao;
    }

    /**
     * @return the vectorDBHelper
     */
    public VectorDBHelper getVectorDBHelper() {
        return vectorDBHelper;
    }

    /**
     * @return the friendService
     */
    public FriendService getFriendService() {
        return friendService;
    }

    /**
     * @return the counterService
     */
    public CounterService getCounterService() {
        return counterService;
    }

    /**
     * Accepted for configuration compatibility; the value is not used.
     *
     * @param attitudeCounterService ignored
     */
    public void setAttitudeCounterService(TypeCounterService attitudeCounterService) {
    }

    /**
     * A per-user cache of recently liked status ids, read by getUserAttitudedStatus and changed by
     * the add and delete methods below.
     */
    private SortedVectorCache attitudeSortedVectorStorage;

    /**
     * @param attitudeSortedVectorStorage the attitudeSortedVectorStorage to set
     */
    public void setAttitudeSortedVectorStorage(SortedVectorCache attitudeSortedVectorStorage) {
        this.attitudeSortedVectorStorage = attitudeSortedVectorStorage;
    }

    /**
     * @return the attitudeSortedVectorStorage
     */
    public SortedVectorCache getAttitudeSortedVectorStorage() {
        return attitudeSortedVectorStorage;
    }

    @Override
    public Attitude getAttitude(long aid) {
        // Reads the raw row from the shard DAO, skipping the protobuf content cache that
        // getAttitudes uses.
        return attitudeShardDao.getRawAttitude(aid);
    }

    @Override
    public int delAttitude(Attitude attitude, int count) {
        // Uses the same validity rule as insertAttitude and returns -1 when it fails.
        if (attitude == null || attitude.author == null
                || (attitude.srcStatus == null && attitude.srcComment == null && attitude.targetUid == 0)) {
            ApiLogger.warn(new StringBuilder(256)
                    .append("Ignore attitude, for author  null, attitude=")
                    .append(attitude == null ? null : attitude.toDBJson()));
            return -1;
        }
        // While degraded, nothing is deleted and -2 is returned. A status like not marked from
        // degrade still decrements the LIKE counter, with none of the update or vflag checks the
        // insert path applies.
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            if (!attitude.isFromDegrade()) {
                if (isStatusAttitude(attitude)) {
                    StatusCountService statusCountService = this.statusCountService;
                    statusCountService.decr(attitude.srcStatus.id, StatusCountService.Type.LIKE);
                }
            }
            return -2;
        }
        // Once past the degrade check, the result stays 1 even when both write switches are off,
        // unlike insertAttitude, which returns 0.
        int result = 1;

        long t1 = System.currentTimeMillis();
        long t2 = 0;
        long t3 = 0;
        long t4 = 0;
        long t5 = 0;
        long t6 = 0;

        // The target author is captured before the deletes, so the counter calls below use the
        // author of the liked object.
        long uid = attitude.getTargetAuthorId(); // 被赞对象的作者

        // 删除主数据
        if (PullOnOffController.WRITE_CONTENT_DB.get()) {
            attitudeShardDao.deleteAttitude(attitude.id);
        }

        t2 = System.currentTimeMillis();

        // 删除点赞索引
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // A status like loses both its status attitude row and its timeline row. Comment and
            // object likes only had a timeline row.
            if (isStatusAttitude(attitude)) {
                attitudeShardDao.deleteStatusAttitude(attitude);
                attitudeShardDao.deleteTimelineExt(attitude);
            } else if (isCommentAttitude(attitude)) { // 评论点赞
                attitudeShardDao.deleteTimelineExt(attitude);
            } else if (isObjectAttitude(attitude)) {
                attitudeShardDao.deleteTimelineExt(attitude);
            }
        }

        t3 = System.currentTimeMillis();
        // 赞自己的内容不计入收到的赞
        boolean isDel = attitude.author.id == attitude.getTargetAuthorId();

        // 减点赞收到数
        if (!isDel) {
            if (isStatusAttitude(attitude)) {
                counterService.decrAttitudeToMeCounter(uid);
                if (StatusFlagUtil.isCloseFriendsStatus(attitude.srcStatus.flag)) {
                    // 减密友微博收到的赞计数
                    counterService.decrCounter(uid, CounterType.attitudeToMeCounterByCloseFriends);
                }
                // The order-by-status counter drops only when the caller's count is at most 1.
                // With count 2, another like from the same status is assumed to remain and the
                // counter is left alone.
                if (count <= 1) {
                    counterService.decrAttitudeToMeOrderByStatusCounter(uid);
                }
            } else if (isCommentAttitude(attitude)) {
                counterService.decrCommentAttitudeToMeCounter(uid);
            } else if (isObjectAttitude(attitude)) {
                counterService.decrObjectAttitudeToMeCounter(uid);
            }
        }
        t4 = System.currentTimeMillis();

        // 减点赞数
        if (isStatusAttitude(attitude)) {
            if (!attitude.isFromDegrade()) {
                StatusCountService statusCountService = this.statusCountService;
                statusCountService.decr(attitude.srcStatus.id, StatusCountService.Type.LIKE);
            }
        }

        t5 = System.currentTimeMillis();
        t6 = System.currentTimeMillis();

        long allTime = t6 - t1;
        if (allTime > Constants.OP_DB_TIMEOUT) {
            ApiLogger.logForTest(new StringBuilder(256)
                    .append("del attitude, deleteAttitude=").append(t2 - t1).append(",deleteIndex=").append(t3 - t2)
                    .append(",to_me=").append(t4 - t3).append(",decrStatusAttitudeCounter").append(t5 - t4)
                    .append(",decrCounter=").append(t6 - t5).append(", all=").append(allTime));
        }
        StatLog.incProcessTime("del_attitude", 1, allTime);

        return result;
    }

    @Override
    public List<Long> getUserAttitudedStatus(long uid, long[] statusIds) {
        // A null or empty id array, or uid 0, gives an empty result without reading the cache.
        if (statusIds == null || statusIds.length == 0 || uid == 0) {
            return Collections.emptyList();
        }

        // 取ids和用户最近已赞过的微博列表的交集
        SortedVector sortedVec = attitudeSortedVectorStorage.get(uid, StorageAble.Type.vector_uid_attitude_status);

        if (sortedVec != null) {
            // retainAll keeps the caller's order and duplicates. Example: ids [5,7,9] with cached
            // {7,9,11} gives [7,9].
            List<Long> attitudedStatuses = new ArrayList<Long>(Arrays.asList(ArrayUtil.toLongArr(statusIds)));
            Set<Long> latestAttitudedStatus = new HashSet<Long>(Arrays.asList(ArrayUtil
                    .toLongArr(sortedVec.getActualItems())));
            attitudedStatuses.retainAll(latestAttitudedStatus);

            return attitudedStatuses;
        }
        return Collections.emptyList();
    }

    @Override
    public void addToUserAttitudedStatus(Attitude attitude) {
        if (attitude == null || attitude.srcStatus == null || !UuidHelper.isValidId(attitude.srcStatus.id)) {
            ApiLogger.warn("addToUserAttitudedStatus invalid attitude=" + attitude);
            return;
        }

        // On an update the status id is removed first. If the new type is not heart, it is not
        // added back.
        if (attitude.old_id > 0) {
            // 更新时先从缓存中删除旧的记录
            attitudeSortedVectorStorage.deleteFrom(attitude.author.id, StorageAble.Type.vector_uid_attitude_status,
                    attitude.srcStatus.id);
        }

        // Only heart likes enter the cache. The SortedVector passed along carries the 20-entry
        // limit named by USER_ATTITUDED_STATUS_MAX_CACHED.
        if (AttitudeCounterType.heart.toString().equals(attitude.type)) {
            attitudeSortedVectorStorage.addToPrepared(attitude.author.id, StorageAble.Type.vector_uid_attitude_status,
                    attitude.srcStatus.id, new SortedVector(0, USER_ATTITUDED_STATUS_MAX_CACHED));
        }
    }

    @Override
    public void deleteFromUserAttitudedStatus(Attitude attitude) {
        if (attitude == null || attitude.srcStatus == null || !UuidHelper.isValidId(attitude.srcStatus.id)) {
            ApiLogger.warn("deleteFromUserAttitudedStatus invalid attitude=" + attitude);
            return;
        }

        // Mirrors addToUserAttitudedStatus: only heart likes are removed, because only heart likes
        // were added.
        if (AttitudeCounterType.heart.toString().equals(attitude.type)) {
            attitudeSortedVectorStorage.deleteFrom(attitude.author.id, StorageAble.Type.vector_uid_attitude_status,
                    attitude.srcStatus.id);
        }
    }

    @Override
    public int getStatusAttitudeCount(long statusId) {
        StatusCountService statusCountService = this.statusCountService;
        // Returns the same LIKE counter that the insert and delete paths adjust, not a count of
        // database rows.
        return statusCountService.get(statusId, StatusCountService.Type.LIKE);
    }

    @Override
    public Map<Long, Attitude> getAttitudes(long[] ids) {
        final int len = ids.length;

        String[] keys = new String[len];
        for (int i = 0; i < len; i++) {
            // Builds one protobuf content cache key per id, in the same order as ids, so the loop
            // below can match results by index.
            keys[i] = StorageAble.getCacheKey(ids[i], StorageAble.Type.content_id_attitude_pb);
        }

        Map<String, byte[]> values = attitudeContentStorageProxy.getMulti(keys);
        Map<Long, Attitude> map = new HashMap<Long, Attitude>();
        for (int i = 0; i < len; i++) {
            byte[] v = values.get(keys[i]);
            // Ids whose cached bytes do not parse into an attitude are left out of the map.
            Attitude attitude = AttitudePBUtil.parseFromPB(v);
            if (attitude != null) {
                // Comment likes, and attitudes with neither source set, get srcComment reloaded by
                // src_status_id_db. setIdForCounter filled that field with the comment id.
                if (ObjectTypeMapping.isCommentType(attitude.object_type)
                        || (attitude.srcStatus == null && attitude.srcComment == null)) {
                    attitude.srcComment = commentService.getComment(attitude.src_status_id_db);
                }
                // Entries are keyed by the id inside the stored attitude, and repeated request ids
                // collapse into one entry.
                map.put(attitude.id, attitude);
            }
        }
        return map;
    }

    /**
     * @param commentService the commentService to set
     */
    public void setCommentService(CommentService commentService) {
        this.commentService = commentService;
    }

    /**
     * @return the commentService
     */
    public CommentService getCommentService() {
        return commentService;
    }

    /**
     * Despite the name, it returns liker uids (uid_db), not attitude ids, and the Set removes
     * duplicates.
     */
    @Override
    public Set<Long> getStatusAllAttitudeIds(long statusId, long curAid) {
        Set<Long> uids = new HashSet<Long>();
        String statusAttitudeKey = StorageAble.getCacheKey(statusId, StorageAble.Type.vector_status_attitudes);
        // Reads the status's cached attitude id vector without writing anything back to the cache.
        // A miss or an empty vector gives an empty set.
        VectorItem saVector = attitudeVectorStorageProxy.getNotSetBack(statusAttitudeKey);

        if (saVector == null) {
            return uids;
        }
        long[] ids = saVector.getActualItems();

        if (saVector.getLen() == 0) {
            return uids;
        }
        int index = 0;
        // Counts the leading ids below curAid and stops at the first that is not. Example: ids
        // [10,20,30,40] with curAid 25 gives index 2, so uids for 10 and 20 are fetched and offset
        // becomes 2.
        for (long id : ids) {
            if (id < curAid) {
                ++index;
            } else {
                break;
            }
        }
        // With no ids below curAid, the database offset starts after the whole cached array.
        int offset = ids.length;
        if (index > 0) {
            long[] tempIds = new long[index];
            System.arraycopy(ids, 0, tempIds, 0, index);
            fetchAttitudeUids(tempIds, uids);
            offset = tempIds.length;
        }
        // A vector holding at least MAX_RETURN_COUNT ids is treated as full. Older likes are then
        // paged from the database with curAid as the max id.
        if (saVector.getLen() >= Constants.MAX_RETURN_COUNT) {
            // 缓存已经满, 从数据库读取尾部数据
            fetchTailUids(statusId, uids, offset, curAid);
        }
        return uids;
    }

    /**
     * Reads pages of MAX_RETURN_COUNT ids and advances offset by the number returned. It stops on
     * an empty page, a short page, or once offset reaches MAX_TAIL_RETURN_COUNT.
     */
    private void fetchTailUids(long statusId, Set<Long> uids, int offset, long maxId) {
        List<Long> ids;
        do {
            ids = this.getTailAttitudeIdsOfStatus(statusId, 0L, maxId, offset,
                    Constants.MAX_RETURN_COUNT);
            if (ids.isEmpty()) {
                break;
            }
            fetchAttitudeUids(ArrayUtil.toLongArr(ids), uids);
            offset += ids.size();
        } while (ids.size() >= Constants.MAX_RETURN_COUNT
                && offset < Constants.MAX_TAIL_RETURN_COUNT);
    }

    /**
     * Ids with no cached attitude add no uid, because getAttitudes leaves them out of its map.
     */
    private void fetchAttitudeUids(long[] ids, Set<Long> uids) {
        Map<Long, Attitude> map = this.getAttitudes(ids);
        for (Attitude attitude : map.values()) {
            uids.add(attitude.uid_db);
        }
    }
}

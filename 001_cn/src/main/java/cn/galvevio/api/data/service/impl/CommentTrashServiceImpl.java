/*
 * Keeps a per-user trash timeline of comment ids in two places: a sorted-vector cache under the
 * "cttm" suffix and a sharded DAO table. The comment itself is written at the same time.
 * insertComment writes the base, mid, content and by-me timeline rows, each gated by a
 * PullOnOffController switch, then queues the trash-timeline DB write on a ten-thread pool.
 * updateCommentCache separately fills the content, id/mid mapping, flag, out-vector and trash
 * caches. Reads try the cache first and fall back to the DAO, with 200 ids as the cache depth.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.collection.SortedVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.PageWrapper;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.commons.util.page.PageWrapperUtil;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.dao.CommentTrashShardDao;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.CommentPBUtil;
import cn.galvevio.api.data.model.CommentTrash;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.service.CommentTrashService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.StorageProxyFactory;
import cn.galvevio.api.data.util.top.CacheVectorItemUtil;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.api.commons.memcache.ext.SortedVectorCache;
import com.weibo.api.usercount.service.UserExtCountService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 *
 * clear all =&gt; 保留一个月
 * 
 */
public class CommentTrashServiceImpl implements CommentTrashService {
    /**
     * The collaborators below are injected through the setters at the end and none is
     * null-checked, so all must be set before any service method runs.
     */
    private CommentShardDao commentShardDao;
    private SortedVectorCache commentTrashCache;
    private CommentTrashShardDao commentTrashShardDao;
    private UserExtCountService userExtCountService;
    private StorageProxyFactory storageProxyFactory;
    public CommentTrashServiceImpl() {
        // Field initializers run before the constructor body, so cmtTrashPool already exists when
        // it is registered here under the name cmt_trash_pool.
        StatLog.registerExecutor("cmt_trash_pool", cmtTrashPool);
    }

    public final static UseTimeStasticsMonitor commentTrashServiceMonitor = new UseTimeStasticsMonitor(
            "commentTrashServiceMonitor");

    /**
     * Fixed pool of 10 threads with the unbounded queue that Executors.newFixedThreadPool uses; it
     * runs only the trash-timeline DB writes queued by insertComment.
     */
    private ThreadPoolExecutor cmtTrashPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

    public static final boolean debug = false;

    @Override
    public int insertComment(Comment comment) {
        // Returns -1 before any write when the comment, its author or its source status is null.
        // Otherwise 1 means every gated step ran, and 0 means at least one switch was off.
        if (comment == null || comment.author == null || comment.srcStatus == null) {
            ApiLogger
                    .warn(new StringBuilder(256).append("Ignore comment, for author or srcStatus null, cmt=")
                            .append(comment != null ? comment.toDBJson() : null));
            // 最下面的 submitCmtToMeTrashTask 任务有空指针, 先接住
            return -1;
        }
        // The same stamps list must be passed to every mark and to end, because it collects the
        // checkpoints of this one call for the shared static monitor.
        LinkedList<Long> stamps = commentTrashServiceMonitor.start(null, false);        
        int result = 1;
        // Base and mid rows are written only while the index switch is on. Turning it off drops
        // the result to 0, but the later steps still run.
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            commentShardDao.saveCommentBase(comment);
            commentTrashServiceMonitor.mark(stamps, false);
            commentShardDao.saveMid(comment);
        } else {
            result = 0;
        }

        commentTrashServiceMonitor.mark(stamps, false);

        if (PullOnOffController.WRITE_CONTENT_DB.get()) {
            commentShardDao.saveContent(comment);
        } else {
            result = 0;
        }

        commentTrashServiceMonitor.mark(stamps, false);
        Date created_at = comment.created_at;
        long cmtAuthorUid = comment.author.id;
        // Fills uid_db from the author and src_status_id_db from the source status when they are
        // below 1, before the timeline write and the trash task read the comment.
        setIdForCounter(comment);
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // The by-me si counters are updated only when saveTimeline returns true; a false
            // return skips them entirely.
            if (commentShardDao.saveTimeline(comment.id, cmtAuthorUid, created_at, Comment.CommentType.by_me,
                    comment.state, comment.apiState)) {// add by timeline, success
                // apiState 1 skips the counters and 3 sets countInc. 2 sets selfInc, and any other
                // value still calls updateTimelineByMeSI, with both increments 0 and no user
                // counter increment.
                if (1 != comment.apiState) {
                    // update by_me_timeline_si
                    int countInc = 0;
                    int selfInc = 0;
                    if (3 == comment.apiState) {
                        countInc = 1;
                    } else if (2 == comment.apiState) {
                        selfInc = 1;
                    }
                    commentShardDao.updateTimelineByMeSI(cmtAuthorUid, comment.id, created_at, countInc, selfInc);

                    // The user counter is incremented only when both counter switches are on and
                    // one increment is 1; the branches above never set both.
                    if (PullOnOffController.USE_COUNTER_SERVICE.get()
                            && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {
                        if (countInc == 1 || selfInc == 1) {
                            userExtCountService.incr(cmtAuthorUid, StorageAble.Type.counter_user_comment_by_me);
                        }
                    }
                }
            }// else ignore
        } else {
            result = 0;
        }

        commentTrashServiceMonitor.mark(stamps, false);

        // The trash-timeline row is queued rather than written inline, so a DB failure there is
        // only logged and cannot change the returned result.
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            submitCmtToMeTrashTask(comment);
        } else {
            result = 0;
        }

        commentTrashServiceMonitor.end(stamps, "comment_trash_insert", false, false, 100);
        return result;
    }

    @Override
    public void updateCommentCache(Comment comment) {
        // apiState 1 comments and authorless comments never reach the caches. The author check
        // keeps comment.author.id below from being read on null.
        if (1 == comment.apiState || comment.author == null) {
            ApiLogger.debug(new StringBuilder(64).append("Ingnor cmt, id=").append(comment.id).append(", apiState=")
                    .append(comment.apiState));
            return;
        }
        LinkedList<Long> stamps = commentTrashServiceMonitor.start(null, false);
        long id = comment.id;
        String idStr = String.valueOf(id);

        // The content cache stores the bytes from CommentPBUtil.toPB, keyed by the comment id as a
        // string.
        StorageProxy<byte[]> ccache = storageProxyFactory.getContent2StorageProxy();
        commentTrashServiceMonitor.mark(stamps, false);
        ccache.set(StorageAble.getCacheKey(idStr, StorageAble.Type.content_id_comment_pb), CommentPBUtil.toPB(comment,
                false));
        commentTrashServiceMonitor.mark(stamps, false);

        StorageAble<String> mcache = storageProxyFactory.getMappingStorageProxy();
        // 根据id查mid
        String idKey = StorageAble.getCacheKey(idStr, StorageAble.Type.mapping_id_mid_comment);
        mcache.set(idKey, comment.mid);
        
        // 根据mid查id
        String midKey = StorageAble.getCacheKey(comment.mid, StorageAble.Type.mapping_mid_id_comment);
        mcache.set(midKey, idStr);
        commentTrashServiceMonitor.mark(stamps, false);
        String flagKey = StorageAble.getCacheKey(comment.id, StorageAble.Type.mapping_id_feature_value_comment);
        mcache.set(flagKey, String.valueOf(comment.flag));
        commentTrashServiceMonitor.mark(stamps, false);
        String authorUidStr = String.valueOf(comment.author.id);
        String keyOut = StorageAble.getCacheKey(authorUidStr, StorageAble.Type.vector_uid_out_comment);
        // Because apiState 1 returned earlier, this evaluates to true at this point, and
        // casVectorItem receives it as isAdd for the author's out vector.
        boolean addForSelf = 1 != comment.apiState ? true : false;
        casVectorItem(storageProxyFactory.getVector3StorageProxy(), StorageAble.Type.vector_uid_out_comment, keyOut,
                comment.id, Constants.EXPTIME_VECTOR_COMMENT, addForSelf);
        commentTrashServiceMonitor.mark(stamps, false);

        // The trash cache entry is keyed by the source status's uid_db, not by the comment
        // author's id; submitCmtToMeTrashTask uses the same key for the DB row.
        saveCommentTrashMc(comment.srcStatus.uid_db, comment.id);
        commentTrashServiceMonitor.end(stamps, "comment_trash_update", false, false, 100);
    }

    /**
     * Static delegate to CacheVectorItemUtil.casVectorItem with the same arguments, returning its
     * VectorItem unchanged.
     */
    public static VectorItem casVectorItem(StorageProxy<VectorItem> vectorStorage, StorageAble.Type vectorStorageType,
            String key, long feedId, Date expireDate, boolean isAdd) {
        return CacheVectorItemUtil.casVectorItem(vectorStorage, vectorStorageType, key, feedId, expireDate, isAdd);
    }

    private void submitCmtToMeTrashTask(final Comment comment) {
        cmtTrashPool.submit(new Runnable() {
            @Override
            public void run() {
                // Runs later on a pool thread with the captured comment. Any exception is caught
                // and logged with the comment's DB JSON, and nothing is retried.
                try {
                    saveCommentTrashDb(comment.srcStatus.uid_db, comment.id);
                } catch (Exception e) {
                    ApiLogger.error(
                            new StringBuffer(256).append("Error: when save cmtTrashToMeTask, cmt=")
                                    .append(comment.toDBJson()), e);
                }
            }
        });
    }

    /**
     * Both trash savers log a warning on a false return and hand the boolean back to the caller
     * without retrying.
     */
    private boolean saveCommentTrashDb(long uid, long cmtId) {
        boolean result = commentTrashShardDao.saveTrashTimeline(cmtId, uid);
        if (!result) {
            ApiLogger.warn("CommentService saveCommentTrash db failed, uid:" + uid + ", cmtId:" + cmtId);
        }
        return result;
    }
    
    /**
     * The "cttm" suffix here must match the one used by get, set and deleteFrom, or reads and
     * deletes would miss these entries.
     */
    private boolean saveCommentTrashMc(long uid, long cmtId) {
        boolean result = commentTrashCache.addTo(uid, "cttm", cmtId);
        if (!result) {
            ApiLogger.warn("CommentService saveCommentTrash cache failed, uid:" + uid + ", cmtId:" + cmtId);
        }
        return result;
    }

    @Override
    public boolean deleteCommentTrashDb(CommentTrash commentTrash) {
        boolean result = commentTrashShardDao.deleteTrashTimeline(commentTrash.getCid(), commentTrash.getUid());
        if (!result) {
            ApiLogger.warn("CommentService deleteCommentTrash db failed, uid:" + commentTrash.getUid() + ", cmtId:"
                    + commentTrash.getCid());
        }
        return result;
    }

    @Override
    public boolean deleteCommentTrashMc(CommentTrash commentTrash) {
        boolean result = commentTrashCache.deleteFrom(commentTrash.getUid(), "cttm", commentTrash.getCid());
        if (!result) {
            ApiLogger.warn("CommentService deleteCommentTrash cache failed, uid:" + commentTrash.getUid() + ", cmtId:"
                    + commentTrash.getCid());
        }
        return result;
    }

    private boolean deleteCommentTrash(CommentTrash commentTrash) {
        // The non-short-circuit & runs the cache delete even when the DB delete fails, and returns
        // true only if both succeed.
        return deleteCommentTrashDb(commentTrash) & deleteCommentTrashMc(commentTrash);
    }

    @Override
    public boolean deleteCommentTrashAllDb(long uid) {
        return commentTrashShardDao.deleteTrashTimelineAll(uid);
    }

    @Override
    public boolean deleteCommentTrashAllMc(long uid) {
        // Clearing stores an empty vector instead of removing the key. The next
        // getCommentTrashTimelineIds then hits the cache and returns no ids rather than reloading
        // from the DB.
        return commentTrashCache.set(uid, "cttm", new SortedVector());
    }

    @Override
    public PageWrapper<long[]> getCommentTrashTimelineIds(long uid, long maxId, long sinceId, int page, int count) {
        LinkedList<Long> stamps = commentTrashServiceMonitor.start(null, false);
        commentTrashServiceMonitor.start(stamps, false);
        // Pagination and reversal run in memory over the cached ids, which the cache-miss path
        // loads only up to 200.
        long[] ids = getCommentTrashTimelineIds(uid);
        commentTrashServiceMonitor.mark(stamps, false);
        PageWrapper<long[]> idsWrapper = PageWrapperUtil.paginationAndReverse(ids, ids.length, sinceId, maxId, count,
                page);

        // 缓存已满且本页不足时从db取
        if (ids.length >= 200 && idsWrapper.totalNumber != count) {
            // Example: page 3 with count 20 gives start 40, so the DB query skips the first 40
            // trash rows. Page 1 gives 0, and page 0 or below gives a negative start, which the DB
            // method answers with an empty array.
            int start = (page - 1) * count;
            ids = getCommentTrashTimelineIdsDb(uid, start, count, maxId, sinceId);
            commentTrashServiceMonitor.mark(stamps, false);
            // the db page already starts at the page's offset: it is page 1 of itself
            return PageWrapperUtil.paginationAndReverse(ids, ids.length, sinceId, maxId, count, 1);
        }

        return idsWrapper;
    }

    public long[] getCommentTrashTimelineIdsDb(long uid, int start, int limit, long maxId, long sinceId) {
        // A negative offset or a non-positive limit returns an empty array without touching the
        // DAO.
        if (start < 0 || limit <= 0) {
            return new long[0];
        }

        // A non-positive maxId is replaced by a fixed upper bound, and a sinceId outside the range
        // from 0 to that bound by a fixed lower bound, so the DAO always gets both bounds.
        if (maxId <= 0) {
            maxId = 4500000000000000L;
        }
        if (sinceId <= 0 || sinceId >= 4500000000000000L) {
            sinceId = 3000000000000000L;
        }

        List<Long> idList = commentTrashShardDao.getTrashTimeline(uid, start, limit, maxId, sinceId);

        return ArrayUtil.toLongArr(idList);
    }
    
    @Override
    public long[] getCommentTrashTimelineIds(long uid) {
        // A cache hit returns the vector's items as they are. On a miss only the first 200 DB rows
        // are loaded and written back, so even an empty result is cached and later calls hit the
        // cache.
        SortedVector commentTrashVector = commentTrashCache.get(uid, "cttm");

        long[] ids = null;
        if (commentTrashVector != null) {
            ids = commentTrashVector.getActualItems();
        } else {
            List<Long> IdList = commentTrashShardDao.getTrashTimeline(uid, 0, 200);
            ids = ArrayUtil.toLongArr(IdList);
            commentTrashCache.set(uid, "cttm", new SortedVector(ids.length, 200, ids));
        }
        
        return ids;
    }

    @Override
    public CommentTrash getRawCommentTrash(long uid, long cid) {
        // Builds a cutoff one calendar month before now, keeping the time of day. It returns a
        // CommentTrash only when the date UuidHelper derives from cid is after that cutoff and
        // getRawTrash reports a count above 0, otherwise null.
        long commentTime = UuidHelper.getDateFromId(cid).getTime();
        Date date = new Date();
        // The day is capped at last month's length first, so a shorter month cannot push it forward.
        date.setDate(Math.min(date.getDate(), new Date(date.getYear(), date.getMonth(), 0).getDate()));
        date.setMonth(date.getMonth() - 1);
        long minTime = date.getTime();
        if (commentTime > minTime && commentTrashShardDao.getRawTrash(uid, cid) > 0) {
            return new CommentTrash(uid, cid);
        }else
            return null;
    }

    /**
     * Only values below 1 are overwritten, so ids already set on the comment are kept.
     */
    private void setIdForCounter(Comment comment) {
        if (comment.uid_db < 1)
            comment.uid_db = comment.author.id;
        if (comment.src_status_id_db < 1) {
            if (comment.srcStatus == null) {
                ApiLogger.error("comment srcStatus is null, id:" + comment.id + " mid:" + comment.mid + " uid:"
                        + comment.uid_db);
            }
            comment.src_status_id_db = comment.srcStatus.id;
        }
    }

    public void setCommentShardDao(CommentShardDao commentShardDao) {
        this.commentShardDao = commentShardDao;
    }

    public void setCommentTrashCache(SortedVectorCache commentTrashCache) {
        this.commentTrashCache = commentTrashCache;
    }

    public void setCommentTrashShardDao(CommentTrashShardDao commentTrashShardDao) {
        this.commentTrashShardDao = commentTrashShardDao;
    }

    public void setUserExtCountService(UserExtCountService userExtCountService) {
        this.userExtCountService = userExtCountService;
    }
    public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
        this.storageProxyFactory = storageProxyFactory;
    }
}

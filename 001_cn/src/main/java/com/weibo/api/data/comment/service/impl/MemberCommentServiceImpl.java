/*
 * Keeps, per status, a short list of comment ids visible to members, in a database and in a
 * SortedVectorCache. Reads try the cache first; on a miss they load from the DAO, wrap the ids in
 * a SortedVector and store it in the cache. Writes go to the database first through a
 * read-modify-write retry loop, and only a successful write is added to the cached vector. Both
 * read and write cap the list at MAX_NUM ids. The monitor records timing marks around the cache
 * miss path.
 */
package com.weibo.api.data.comment.service.impl;

import cn.galvevio.api.commons.collection.SortedVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.SortedVectorCache;

import com.weibo.api.data.comment.dao.MemberCommentDao;
import com.weibo.api.data.comment.model.MemberCommentIdx;
import com.weibo.api.data.comment.service.MemberCommentService;

import java.util.LinkedList;

import org.apache.commons.lang.ArrayUtils;

public class MemberCommentServiceImpl implements MemberCommentService {
    private static final UseTimeStasticsMonitor memberCommentMonitor = new UseTimeStasticsMonitor("memberCommentMonitor");
    private static boolean debug = false;

    /**
     * Cap on ids kept and returned per status; it is also the limit passed to the SortedVector and
     * to ArrayUtil.addTo.
     */
    private static final int MAX_NUM = 10;

    private MemberCommentDao memberCommentDao;
    private SortedVectorCache memberCommentCache;

    public void setMemberCommentDao(MemberCommentDao memberCommentDao) {
        this.memberCommentDao = memberCommentDao;
    }

    public void setMemberCommentCache(SortedVectorCache memberCommentCache) {
        this.memberCommentCache = memberCommentCache;
    }
    
    /**
     * When set to false, casAddMemberCommentIdToDb skips the DAO entirely and reports success, so
     * only the cache is updated.
     */
    private boolean updateDB = true;

    public void setUpdateDB(boolean updateDB) {
        this.updateDB = updateDB;
    }

    /**
     * A null DAO result still builds an empty vector and caches it, so later reads for that status
     * hit the cache instead of the database.
     */
    @Override
    public long[] getMemberCommentIds(long id) {
        LinkedList<Long> stamps = memberCommentMonitor.start(null, debug);
        SortedVector vs = memberCommentCache.get(id, StorageAble.Type.vector_status_member_comments);
        if (vs == null) {
            long[] ids = getMemberCommentIdsFromDb(id);
            memberCommentMonitor.mark(stamps, debug);

            if (ids != null) {
                // The vector is created with its current size, the MAX_NUM limit and the loaded
                // ids.
                vs = new SortedVector(ids.length, MAX_NUM, ids);
            } else {
                vs = new SortedVector(0, MAX_NUM);
                ApiLogger.warn("getMemberCommentIdsFromDb() empty, id: " + id);
            }
            memberCommentCache.set(id, StorageAble.Type.vector_status_member_comments, vs);
            memberCommentMonitor.mark(stamps, debug);
        }

        // getActualItems is ascending, so after limiting to MAX_NUM the reversal puts the largest
        // id first; for example, items 3, 7, 9 come back as 9, 7, 3.
        long[] cmtIds = ArrayUtil.getLimited(vs.getActualItems(), MAX_NUM);
        // getActualItems返回从小到大的数组
        ArrayUtils.reverse(cmtIds);
        memberCommentMonitor.end(stamps, "getMemberCommentIds", false, debug);
        return cmtIds;
    }

    private long[] getMemberCommentIdsFromDb(long id) {
        return memberCommentDao.getCmtIdsById(id);
    }

    @Override
    public void saveMemberComments(Comment comment) {
        if(comment == null || comment.srcStatus == null) {
            return;
        }
        
        long statusId = comment.srcStatus.id;
        long cmtId = comment.id;
        
        // The database is written before the cache, so the cache never gains an id that failed to
        // persist.
        boolean success = casAddMemberCommentIdToDb(statusId, cmtId);
        if (success) {
            memberCommentCache.addTo(statusId, StorageAble.Type.vector_status_member_comments, cmtId);
        }
        return;
    }

    private boolean casAddMemberCommentIdToDb(long statusId, long cmtId) {
        if (!updateDB) {
             //测试用配置项, false时直接返回true; true时执行实际DB操作
            return true;
        }
        
        // Each attempt re-reads the index, so a failed insert or update retries on fresh data; at
        // most Constants.CAS_TIME attempts are made.
        int casTime = 0;
        while (casTime < Constants.CAS_TIME) {
            long[] cmtIds;
            MemberCommentIdx mcIdx = memberCommentDao.getMemberCommentIdx(statusId);
            if (mcIdx == null) {
                // A status with no stored index starts at version 0, holding only this comment id.
                mcIdx = new MemberCommentIdx(statusId, 0, new long[] { cmtId });
                if (memberCommentDao.saveMemberComments(mcIdx)) {
                    return true;
                }else {
                    ApiLogger.warn("MemberCommentServiceImpl casAddMemberCommentIdToDb failed, statusId: " 
                            + statusId + ", cmtId: " + cmtId);
                }
            } else {
                cmtIds = mcIdx.getCmtIds();
                // The index passed to update still carries the version read on this attempt, with
                // the new id merged under the MAX_NUM limit.
                cmtIds = ArrayUtil.addTo(cmtIds, cmtId, MAX_NUM);
                mcIdx.setCmtIds(cmtIds);
                if (memberCommentDao.updateMemberComments(mcIdx)) {
                    return true;
                }else {
                    ApiLogger.warn("MemberCommentServiceImpl casAddMemberCommentIdToDb failed, statusId: " 
                            + statusId + ", cmtId: " + cmtId);
                }
            }
            casTime++;
        }
        // Reached only after every attempt failed; saveMemberComments then leaves the cache
        // untouched.
        return false;
    }

    
}

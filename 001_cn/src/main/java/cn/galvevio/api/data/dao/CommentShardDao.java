/*
 * Declares storage for sharded comments. The base row, content and mid of a comment are saved
 * separately. The interface also covers per-user timelines with their SI index rows, per-status
 * comment lists, mentions, state updates, feature values, mid and id conversion and common-comment
 * timelines.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.CommentMeta;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableCmtToMeSI;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.VectorItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CommentShardDao {

    /**
     * saveCommentBase, saveContent and saveMid each take the whole Comment, and each returns
     * nothing.
     */
    void saveCommentBase(Comment comment);
    
    void saveContent(Comment comment);
    
    void saveMid(Comment comment);
    
    /**
     * Takes the timeline fields one by one instead of a Comment, and returns a boolean.
     */
    boolean saveTimeline(long uid, long statusId, Date createdAt, Comment.CommentType commentType, byte userCommentState, byte commentState);
    
    boolean saveStatusCmt(Comment comment);
    
    // Save a mention of a user in a comment
    boolean saveCmtMentions(long commentId, long userId);
    
    /**
     * The ToMe and ByMe SI updates take the same arguments: comment id, owner uid, creation date,
     * SI value and interval.
     */
    void updateTimelineToMeSI(long commentId, long uid, Date createdAt, int si, int intervalForSI);
    
    void updateTimelineByMeSI(long commentId, long uid, Date createdAt, int si, int intervalForSI);
    
    void updateStatusCmtSI(Comment comment, int si);
    
    /**
     * Note the argument order here, interval before si, which is the reverse of
     * updateTimelineToMeSI.
     */
    void updateExtCmtSI(Comment comment, int intervalForSI, int si);
    
    /**
     * Raw comment query by commentId.
     * @param commentId commentId
     * @return raw comment object
     */
    Comment getRawComment(long commentId);
    
    /**
     * Same as getRawComment, optionally loading the long content.
     * @param commentId commentId
     * @param needLongContent isLongcontent
     * @return rawComment
     */
    Comment getRawComment(long commentId, boolean needLongContent);
    
    /**
     * Batch get raw comment by multiple commentid.
     * @param commentIds a comment id list to be load
     * @return List of comment
     */
    List<Comment> getRawComments(long[] commentIds);
    
    // id from mid
    String getIdByMid(String mid);
    
    // mid from id
    String getMidById(long cmtId);
    
    /**
     * The batch conversions work on string keys and values and take an extra ext string.
     */
    Map<String,String> getIdsByMids(final String[] midList, final String ext);
    
    Map<String,String> getMidsByIds(final long[] cidArr, final String ext);
    
    /**
     * These overloads bound the result with int sinceId and maxId, while getTimelineByCursor takes
     * long ids.
     */
    List<Long> getTimeline(long uid, Date deleteBefore, int sinceId,
        int maxId);
      
    List<Long> getTimeline(long uid, Date deleteBefore, 
        Comment.CommentType commentType, byte userStatus, int sinceId, int maxId);
    
    /**
     * Returns the whole timeline for one date, comment type and user status, with no id bounds.
     */
    List<Long> getTimelineAll(long uid, Date createdAt, Comment.CommentType commentType, byte userStatus);
    
    /**
     * Returns the position of a comment within a timeline filtered by the same keys as
     * getTimelineAll.
     */
    int getCmtPosInTl(long cmtId, long uid, Date createdAt, Comment.CommentType commentType, byte userStatus);
    
    List<Long> getTimelineByCursor(long uid, long sinceId, long maxId,
        Date deleteBefore, Comment.CommentType commentType, byte userStatus);
    
    /**
     * Each SI query returns its own row type: to-me, extension and by-me.
     */
    List<MonthTableCmtToMeSI> getTimelineToMeSI(long uid, int si);
    
    /**
     * The extension SI is paged by start and count and has no si argument.
     */
    List<MonthTableExtSI> getExtCmtSI(long uid, int start, int count);
    
    List<MonthTableWithSelfSI> getTimelineByMeSI(long uid, int si);
    
    List<Long> getStatusCmtByMonth(long statusId, Date deleteBefore, int sinceId, int maxId);
    
    /**
     * The overloads that take userStatus or userState add a status filter to the plain versions.
     */
    List<Long> getStatusCmtByMonth(long statusId, Date deleteBefore, int sinceId,
        int maxId, byte userStatus);
    
    List<Long> getStatusCmtByMonthAsc(long statusId, Date deleteBefore,
        int sinceId, int maxId);

    List<Long> getStatusCmtByMonthAsc(long statusId, Date deleteBefore,
        int sinceId, int maxId, byte userState);
    
    /**
     * Returns metadata, not ids, bounded both by month ids and by a minCid to maxCid range.
     */
    List<CommentMeta> getStatusCmtMetasByMonthAsc(long statusId,
        Date deleteBefore, int sinceId, int maxId, long minCid, long maxCid);

    List<Long> getStatusCmtByMonth(long statusId, Date deleteBefore);
    
    List<CommentMeta> getStatusCmtMetasByMonth(long statusId, Date deleteBefore, long sinceCid);
    
    int getStatusCmtPos(long commentId, long sinceId, Date createdAt);
    
    /**
     * Takes a long sinceId and a count, not an int id window.
     */
    List<Long> getStatusCmtByMonth(long statusId, Date deleteBefore,
       long sinceId, int count);
    
    List<MonthTableSI> getStatusCmtSI(long uid, int si);
    
    /**
     * The mentions overloads page by start position, and one of them also takes since and max
     * bounds.
     */
    VectorItem getCmtMentions(long uid, int startPos, int size);
    
    VectorItem getCmtMentions(long uid, long since, long max, int startPos, int offset);
    
    public int getCmtMentionsCount(long uid);
    
    boolean deleteCmtMentions(long userId, long commentId);
    
    /**
     * The state update methods return whether the write succeeded, unlike the save methods that
     * return nothing.
     */
    boolean updateTimelineState(long commentId, byte state, long uid, Date createdAt);
    
    boolean updateStatusCmtState(Comment comment);
    
    boolean updateContentState(Comment comment);
    
    public boolean saveFeatureValueById(long comment_id, long userId, long featureValue);
    
    boolean isFromFriendCmt(long commentId, long uid, Date deleteBefore);
    
    /**
     * Comment ids are passed as strings here, and results are keyed by string.
     */
    Map<String, String> getFeatureValuesByCommentIds(String[] commentId, String ext);
    
    Map<String, Long> getUidsByCommentIds(String[] commentId);
    
    String getApproachMidById(long commentId, boolean needpking);
    
    // Common Comment Related
    boolean saveCommonCmtTimeline(long uid, long sid, long createdAt, long cid);
    
    boolean deleteCommonCmtTimeline(long uid, long cid);

    /**
     * Pages common-comment ids by since and max bounds plus a start index, and returns IdFlag
     * pairs.
     */
    List<IdFlag> getCommonCmtCids(long uid, long since, long max, int startIdx, int offset);
    
}

package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.IdFlag;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此接口针对原创微博的评论
 * 
 */
public interface CommentService {

    /**
     * Stores a new comment; returns an int result count.
     */
    public int insertComment(Comment comment);

    /**
     * Changes only the stored state byte of the given comment.
     */
    public int updateCommentState(byte state, Comment comment);

    /**
     * 插入一条共同评论
     * 
     * @param id
     *            评论id
     * @param uid
     *            微博博主的uid
     * @param uid2
     *            共同评论的用户uid
     * @param mid
     *            微博id
     * @return
     */
    public int insertCommonCmt(long id, long uid, long uid2, long mid);

    /**
     * <p>
     * 调用方法的时候,要注意:如果是原创微博的评论,ids的第一个id必须是博主的uid,其余的是comment呼吁的uid
     * </p>
     * 
     * @param comment
     * @param ids
     * @return
     */
    public int inserCommentToObject(Comment comment, List<Long> ids);

    /**
     * 从关系表中删除评论关系,删除评论后调用
     * 
     * @param comment
     * @param ids
     * @return
     */
    public int delCommentToObject(Comment comment, List<Long> ids);

    /**
     * 删除共同评论
     * 
     * @param id
     * @param mid
     * @return
     */
    public int deleteCommonCmt(long id, long mid);

    /**
     * Maps a string mid to its numeric comment id.
     */
    public long getIdByMid(String mid);

    /**
     * Batch form of getIdByMid keyed by mid.
     */
    public Map<String, Long> getIdsByMids(List<String> mids);

    /**
     * Reverse of getIdByMid.
     */
    public String getMidById(long id);

    /**
     * Batch form of getMidById keyed by id.
     */
    public Map<Long, String> getMidsByIds(List<Long> ids);

    /**
     * Loads one comment by id.
     */
    public Comment getComment(long id);

    /**
     * Batch form of getComment keyed by comment id.
     */
    public Map<Long, Comment> getComments(long[] id);

    /**
     * All uids that commented on mid; can be large for busy posts.
     */
    public Set<Long> getStatusAllCmtUids(long mid, long uid);

    /**
     * Count of uid's comments of the given type.
     */
    public int getUserCmtsCount(long uid, Comment.CommentType type);

    /**
     * Count of comments that mention uid.
     */
    public int getUserCmtMentionsCount(long uid);

    /**
     * Comment count for mid read from the database, not the counter cache.
     */
    public int getCmtCountFromDb(long mid);

    /**
     * Fills state and mention data onto an already loaded comment in place.
     */
    public void loadCommentStateAndMentions(Comment comment);
    
    /**
     * @param commentId
     * @return
     */
    public Comment getDeletedCommentFrmDB(long commentId);

    /**
     * 依据条件筛选出某条微博的最新的评论.
     * 
     * @param uid
     * @param mid
     * @param maxId
     * @param offset
     * @param count
     * @param isAuthor
     *            该Author是否是博主
     */
    public List<Long> getTailCommentIdsOfStatus(long uid, long mid, long maxId, int offset, int count,
            boolean isAuthor);

    /**
     * @param mid:微博id
     * @param author_id ： 微博的博主
     * @param maxId
     * @param offset
     * @param count
     * @param type
     */
    public List<Long> getTailCommenInIds(long mid, long author_id, long maxId, int offset, int count,
            Comment.CommentType type);

    /**
     * @param uid
     * @param mid
     * @param maxId
     * @param offset
     * @param count
     * @param isAuthor
     */
    public List<Long> getTailCommenOutIds(long uid, long mid, long maxId, int offset, int count, boolean isAuthor);

    /**
     * Page of comment ids for uid between sinceId and maxId, after skipping offset.
     */
    public List<Long> getTailCommentTimeline(long uid, long maxId, long sinceId, int offset, int count);

    /**
     * @param uid
     * @param maxId
     * @param sinceId
     * @param offset
     * @param count
     */
    public long[] getTailCommentMention(long uid, long maxId, long sinceId, int offset, int count);

    /**
     * 根据评论ids获取用户uids
     * 
     * @param ids
     * @return
     */
    public Map<String, Long> getUidsByCommentIds(String[] ids);

    /**
     * 获取当前用户的两个共同评论(用户名评论了,xxx,xxx评论了)
     * 
     * @param id
     *            评论id
     * @param uid
     *            博主uid
     * @param mid
     *            微博id
     * @param offset
     * @param count
     * @return
     */
    public List<IdFlag> getTailCommonCmtIds(long id, long uid, long mid, int offset, int count);

    /**
     * <b>Used by MidBuilderHelper</b>
     * 
     * @param commentID
     * @param isByRead
     * @return
     */
    public String getApproachMidById(long commentID, boolean isByRead);

}

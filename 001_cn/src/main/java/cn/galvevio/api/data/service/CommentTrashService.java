package cn.galvevio.api.data.service;

import cn.galvevio.api.commons.util.PageWrapper;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.CommentTrash;

/**
 * Recycle bin for deleted comments, stored in both the database and memcached.
 */
public interface CommentTrashService {

    /**
     * Stores a deleted comment in the trash.
     */
    public int insertComment(Comment comment);

    /**
     * Refreshes the cached copy of a trashed comment.
     */
    public void updateCommentCache(Comment comment);

    /**
     * 获取用户删除的评论互动列表
     * 
     * @param uid
     *            用户id
     * @param maxId
     *            首页传0，下页传上页的min_id
     * @param sinceId
     *            进入页面的时候传page参数，然后把`max_id`传上来
     * @return
     */
    public PageWrapper<long[]> getCommentTrashTimelineIds(long uid, long maxId, long sinceId, int offset, int count);

    /**
     * 删除评论互动列表
     * 
     * @param uid
     * @return
     */
    public boolean deleteCommentTrashAllMc(long uid);

    /**
     * 清空评论互动对应回收站DB
     * 
     * @param uid
     * @return
     */
    public boolean deleteCommentTrashAllDb(long uid);

    /**
     * @param uid
     * @return
     */
    public long[] getCommentTrashTimelineIds(long uid);
    
    /**
     * 获取原始trash,id/type/cid/flowId
     * @param uid
     * @param id
     * @return
     */
    public CommentTrash getRawCommentTrash(long uid, long id);

	/**
	 * Removes one trashed entry from the database only; pair it with deleteCommentTrashMc to keep
	 * the cache consistent.
	 */
	public boolean deleteCommentTrashDb(CommentTrash ct);
	
	/**
	 * Removes one trashed entry from the cache only.
	 */
	public boolean deleteCommentTrashMc(CommentTrash ct);
}

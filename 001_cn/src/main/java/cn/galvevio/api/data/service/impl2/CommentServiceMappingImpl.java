/*
 * Extends the base comment service so that a comment read with an author id of zero or below is
 * treated as a bad cache entry: that entry is deleted from the content cache and the comment is
 * read again once through the base service. getComment runs this repair on the comment and, when
 * the reply's author is missing or has a non-positive id, on the reply comment as well, replacing
 * the reply object with the reloaded one. getIdByMid falls back to the old-id mapping service when
 * the base lookup gives a non-positive id. The content store proxy comes from the parent class.
 */
package cn.galvevio.api.data.service.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.service.impl.CommentServiceImpl;
import cn.galvevio.api.data.storage.StorageAble;

public class CommentServiceMappingImpl extends CommentServiceImpl{
	
	private IdsMappingService idsMappingService;
	
	@Override
	public Comment getComment(long id) {
		Comment comment = getCommentFromDbIfMcDataIsDirty(id);
		
		if (comment != null) {
			// A reply is reloaded only when it has a positive id but no usable author; if the
			// reload returns null, replyComment becomes null and the outer comment is still
			// returned.
			if (comment.replyComment != null && comment.replyComment.id > 0 
					&& (comment.replyComment.author == null 
						|| comment.replyComment.author.id <= 0)) {		
				comment.replyComment = getCommentFromDbIfMcDataIsDirty(comment.replyComment.id);
				if (comment.replyComment == null) {
					// 获取reply comment为空
					ApiLogger.warn(new StringBuilder(128)
							.append("comment service get comment replyComment, result is null, id=")
							.append(id));
				}				
			}		
		} else {
			// 获取comment为空
			ApiLogger.warn(new StringBuilder(128)
					.append("comment service get comment, result is null, id=")
					.append(id));
		}
		return comment;
	}

	/**
	 * 若内容缓存中数据可能有问题，则从缓存中删除并重新获取数据
	 */
	private Comment getCommentFromDbIfMcDataIsDirty(long id) {
		Comment comment = super.getComment(id);
		// A null author is not treated as bad data; only a present author with id zero or below
		// triggers the delete and reload.
		if (comment != null && comment.author != null && comment.author.id <= 0) {
			ApiLogger.warn(new StringBuilder(128)
				.append("get comment from db and ready to remove it from mc, id=")
				.append(id).append(" mid=").append(comment.mid));
			
			//从内容缓存中删除数据
			String key = StorageAble.getCacheKey(id, StorageAble.Type.content_id_comment_pb);
			// The cache entry is deleted before the second super.getComment so that read cannot
			// return the same entry; the second result is returned whether or not its author is
			// now valid, and the outcome is only logged.
			commentContentStorageProxy.delete(key);
			comment = super.getComment(id);
			if (comment != null) {
				if (comment.author != null && comment.author.id > 0) {
					ApiLogger.warn(new StringBuilder(128)
						.append("remove comment data from mc and get from db success, id=")
						.append(id).append(" mid=").append(comment.mid));
				} else {
					ApiLogger.warn(new StringBuilder(128)
						.append("remove comment data from mc and get from db failed, id=")
						.append(id).append(" mid=").append(comment.mid));
				}
			} else {
				ApiLogger.warn(new StringBuilder(128)
					.append("remove comment data from mc and get from db failed, result is null, id=")
					.append(id));
			}
							
		}
		return comment;
	}
	
	@Override
	public long getIdByMid(String mid) {
		long id = super.getIdByMid(mid);
		// Zero or below from the base lookup counts as not found; the old-mapping id is returned
		// as is, even if it is also zero, and an error is logged each time this path runs.
		if (id <= 0) {
			id = idsMappingService.getOldCommentIdByMid(mid);
			ApiLogger.error("get id by mid failed, get it from old db, mid:" + mid
					+ " id:" + id);
		}
		return id;
	}
	
	public IdsMappingService getIdsMappingService() {
		return idsMappingService;
	}
	public void setIdsMappingService(IdsMappingService idsMappingService) {
		this.idsMappingService = idsMappingService;
	}
	
}

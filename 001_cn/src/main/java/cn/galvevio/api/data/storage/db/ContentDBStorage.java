/*
 * Loads comments from the comment shard and serializes them to protobuf bytes, for keys ending in
 * ".ccp". Each raw comment passes through loadCommentAttach, which fills in its author, its source
 * status (run through assembleUser and assembleRt) and the author of the comment it replies to.
 * Comments whose attachments cannot be completed are dropped. get handles one key; getMulti reads
 * the shard in one batch and keys results by comment id plus the first key's suffix. The shard
 * DAO, user service, status service and assembler are set by setters before reads.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.CommentPBUtil;
import cn.galvevio.api.data.service.SinaUserService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.data.status.service.StatusContentAssemble;
import com.weibo.api.data.status.service.StatusContentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDBStorage extends StorageAble<byte[]> {

	private CommentShardDao commentShardDao;
	private SinaUserService sinaUserService;

	/**
	 * Used by loadCommentAttach to fetch a comment's source status.
	 */
	private StatusContentService statusContentService;
	
	private StatusContentAssemble statusContentAssemble;

	@Override
	public byte[] get(final String key) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append("Load Content from db, key=").append(key));
		}

		// A sql key of "0" is logged and returns null without querying the shard.
		final String sqlKey = getSqlKey(key);
		if ("0".equals(sqlKey)) {
			ApiLogger.warn(new StringBuilder(64).append("Warn: content sql key is zero:").append(key));
			return null;
		}

		// Single comments are serialized with trimReplyComment false, the same as in the batch
		// path.
		if (key.endsWith(".ccp")) {
			return this.getCommentPB(sqlKey, false);
		} else {
			// Any other suffix throws IllegalArgumentException to the caller.
			throw new IllegalArgumentException("Error: unsupport type for get content, key=" + key);
		}
	}

	@Override
	public Map<String, byte[]> getMulti(String[] keys) {
		// An empty array is logged as an error and returns null rather than an empty map, so
		// callers must handle null.
		if (keys.length == 0) {
			ApiLogger.error("Load Contents from db, keys.length = " + 0);
			return null;
		}
		
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append("Load Contents from db, keys=").append(Arrays.asList(keys)));
		}

		final String[] sqlKeys = this.getSqlKeys(keys);
		// The suffix of the first key is applied to every result, so all keys are treated as the
		// same type.
		final String keySuffix = getKeySuffix(keys[0]);

		if (keys[0].endsWith(".ccp")) {
			return this.getCommentsPB(sqlKeys, keySuffix);
		} else {
			throw new IllegalArgumentException("Error: unsupport type for get content, keys=" + Arrays.asList(keys));
		}
	}

	@Override
	public boolean set(String key, byte[] value, Date expdate) {
		return true;
	}

	@Override
	public boolean set(String key, byte[] value) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

	@Override
	public CasValue<byte[]> getCas(String key) {
		return null;
	}

	@Override
	public boolean setCas(String key, CasValue<byte[]> value) {
		return true;
	}
	
	@Override
	public boolean setCas(String key, CasValue<byte[]> value, Date expdate) {
		return true;
	}



	/**
	 * 加载某条评论的私有方法
	 */
	private byte[] getCommentPB(final String idStr, final boolean trimReplyComment) {
		// A comment missing from the shard and a comment whose attachments fail both end at the
		// "Not fount" log and return null. When the attachments fail, both messages are logged.
		final long id = Util.convertLong(idStr);
		Comment comment = commentShardDao.getRawComment(id);
		if (comment != null) {
			comment = this.loadCommentAttach(comment);
			if (comment != null) {
				return CommentPBUtil.toPB(comment, trimReplyComment);
			} else {
				ApiLogger.info(new StringBuilder(64).append("Cmt - Load attch for comment false, id=").append(idStr));
			}
		}
		ApiLogger.info(new StringBuilder(64).append("Not fount comment, id=").append(idStr));
		return null;

	}

	private Map<String, byte[]> getCommentsPB(final String[] commentIds, final String keySuffix) {
		// Ids that are missing from the shard or that fail attachment are absent from the result.
		// A null or empty raw list yields an empty map.
		final long[] ids = ApiUtil.toRawLongArr(commentIds);
		List<Comment> cmts = null;
		List<Comment> rawComments = commentShardDao.getRawComments(ids);
		if (rawComments != null && rawComments.size() > 0) {
			cmts = this.loadAttachForComments(rawComments);
		}

		Map<String, byte[]> comments = new HashMap<String, byte[]>();
		if (cmts != null) {
			for (Comment comment : cmts) {
				// Keys are rebuilt from comment.id rather than taken from the input array.
				comments.put(comment.id + keySuffix, CommentPBUtil.toPB(comment, false));
			}
		}
		return comments;
	}

	/**
	 * 批量加载辅助信息的私有方法
	 */
	private List<Comment> loadAttachForComments(List<Comment> bareComments) {
		// loadCommentAttach fills cmt in place and returns it, or null, so the original object is
		// kept only when it succeeds.
		List<Comment> comments = new ArrayList<Comment>(bareComments.size());
		for (Comment cmt : bareComments) {
			if (this.loadCommentAttach(cmt) != null)
				comments.add(cmt);
		}
		return comments;
	}

	public void setCommentShardDao(CommentShardDao commentShardDao) {
		this.commentShardDao = commentShardDao;
	}

	public void setSinaUserService(SinaUserService sinaUserService) {
		this.sinaUserService = sinaUserService;
	}


	


	
	public StatusContentService getStatusContentService() {
		return statusContentService;
	}

	public void setStatusContentService(StatusContentService statusContentService) {
		this.statusContentService = statusContentService;
	}

	
	public StatusContentAssemble getStatusContentAssemble() {
		return statusContentAssemble;
	}

	public void setStatusContentAssemble(StatusContentAssemble statusContentAssemble) {
		this.statusContentAssemble = statusContentAssemble;
	}

	/**
	 * Returns the same comment object once its author and source status are set, or null when they
	 * cannot be loaded or an exception occurs.
	 */
	public Comment loadCommentAttach(Comment comment) {
		if (comment == null)
			return null;
		try {
			// 0.加载评论作者及被回复评论作者
			// 先加载评论作者
			if (comment.author == null && comment.uid_db > 0) {
				comment.author = sinaUserService.getBareSinaUser(comment.uid_db, true);
			}
			// For target_type 1 the comment is returned right after the author step, even if the
			// author is still null, and without the source status or reply author.
			if (comment.target_type == 1) {
				return comment;
			}

			// 再加载源微博
			if (comment.srcStatus == null && comment.src_status_id_db > 0) {
				comment.srcStatus = statusContentService.get(comment.src_status_id_db);
				
				statusContentAssemble.assembleUser(comment.srcStatus);
				statusContentAssemble.assembleRt(comment.srcStatus);

			}
			
			// A missing status is only logged here; the final check below still rejects the
			// comment.
			if (comment.srcStatus == null) {
				ApiLogger.warn("ContentDBStorage loadCommentAttach  comment.srcStatus is null, comment id: " + comment.id
						+ ", srctatus id: " + comment.src_status_id_db);
			}
			// 再加载被回复评论作者
			if (comment.replyComment != null) {
				// The reply author comes from replyComment.uid_db first. It falls back to
				// replyCommentAuthorUid, with a warning, only when uid_db is not positive.
				if (comment.replyComment.uid_db > 0) {
					comment.replyComment.author = sinaUserService.getBareSinaUser(comment.replyComment.uid_db, true);
				} else if (comment.replyCommentAuthorUid > 0) {
					comment.replyComment.author = sinaUserService.getBareSinaUser(comment.replyCommentAuthorUid, true);
					ApiLogger.warn("ContentDBStorage loadCommentAttach (PullStatusWorker) replyComment.uid_db is null");
				}
			}

			// Success requires both the author and the source status; the reply author is not
			// required.
			if (comment.author != null && comment.srcStatus != null)
				return comment;
		} catch (Exception e) {
			// Any exception while loading is logged and then treated like missing data, falling
			// through to the info log and null.
			ApiLogger.warn(new StringBuilder(128).append("Error: when load comment assist info, cmtId:")
					.append(comment.id).append(", authorId:").append(comment.uid_db).append(", srcStatusId=")
					.append(comment.src_status_id_db), e);
		}

		ApiLogger.info(new StringBuilder(128).append("Info - loadCommentAssistInfo false, cmtid:").append(comment.id)
				.append(" author:").append(comment.author).append(", srcStatus").append(comment.srcStatus)
				.append(", author.id=").append(comment.uid_db).append(", srcStatus.id=")
				.append(comment.src_status_id_db));
		return null;
	}

}

/*
 * Lets callers use old API comment ids while the base service works with new ids. getComment
 * converts the incoming id old to new, loads through the parent, then puts the caller's id back
 * and converts the reply id and source status id new to old. Mid and id lookups skip the parent
 * and go straight to the old-comment methods of IdsMappingService. Id conversion prefers
 * IdsDirectMappingService and falls back to IdsMappingService, with a warning, when the direct
 * service is null.
 */
package cn.galvevio.api.data.service.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.service.impl.CommentServiceImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommentServiceOldApiIdConvertWrapper extends CommentServiceImpl  {
	protected IdsMappingService idsMappingService;
	protected IdsDirectMappingService idsDirectMappingService;
	
	@Override
	public Comment getComment(long id) {
		long newCommentId = convertCommentId(id, true);
		Comment comment = super.getComment(newCommentId);
		if (comment == null){
			return comment;
		}
		// The caller's own id is restored directly instead of converting the new id back, so it
		// always matches what was asked for.
		comment.id = id;
		if (comment.replyComment != null && comment.replyComment.id > 0){
			comment.replyComment.id = convertCommentId(comment.replyComment.id, false);
		}
		// src_status_id_db wins over srcStatus.id; both get the same converted id. Example: db
		// field 0 and srcStatus.id 500 converts 500 and writes the result into both fields.
		if (comment.src_status_id_db > 0 || (comment.srcStatus != null && comment.srcStatus.id > 0)){
			long newSrcStatusId = comment.src_status_id_db > 0 ? comment.src_status_id_db : comment.srcStatus.id;
			long oldSrcStatusId = convertStatusId(newSrcStatusId,false);
			comment.src_status_id_db = oldSrcStatusId;
			if (comment.srcStatus != null){
				comment.srcStatus.id = oldSrcStatusId;
			}
		}
		return comment;
	}
	
	@Override
	public String getMidById(long id) {
		return idsMappingService.getOldCommentMidById(id);
	}
	
	@Override
	public Map<Long, String> getMidsByIds(List<Long> ids) {
		return idsMappingService.getOldCommentMidByIds(ids);
	}
	
	@Override
	public long getIdByMid(String mid) {
		// A blank mid returns 0 with no lookup.
		if (StringUtils.isBlank(mid)){ 
			return 0;
		}
		return idsMappingService.getOldCommentIdByMid(mid);
	}
	
	@Override
	public Map<String, Long> getIdsByMids(List<String> mids) {
		return idsMappingService.getOldCommentIdByMid(mids);
	}

	/**
	 * oldToNew true converts old API ids to new ids and false converts back; both conversion
	 * helpers share this flag meaning.
	 */
	private long convertStatusId(long statusId,boolean oldToNew){
		if (idsDirectMappingService != null){
			return idsDirectMappingService.convertStatusId(statusId, oldToNew);
		}
		ApiLogger.warn("CommentServiceOldApiIdConvertWrapper idsDirectMappingService is null");
		return idsMappingService.convertStatusId(statusId, oldToNew);
	}
	
	private long convertCommentId(long commentId,boolean oldToNew){
		if (idsDirectMappingService != null){
			return idsDirectMappingService.convertCommentId(commentId, oldToNew);
		}
		ApiLogger.warn("CommentServiceOldApiIdConvertWrapper idsDirectMappingService is null");
		return idsMappingService.convertCommetId(commentId, oldToNew);
	}
	public void setIdsMappingService(IdsMappingService idsMappingService) {
		this.idsMappingService = idsMappingService;
	}

	public void setIdsDirectMappingService(
			IdsDirectMappingService idsDirectMappingService) {
		this.idsDirectMappingService = idsDirectMappingService;
	}
}

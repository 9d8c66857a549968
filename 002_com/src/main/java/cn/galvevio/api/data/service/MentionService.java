/*
 * Declares mention operations keyed by user id and status id: saving and deleting mentions,
 * recording excluded mentions, updating mention vectors and month-table SI records, and reading
 * mention ids from storage or the database.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.ExcludedMention;
import cn.galvevio.api.data.model.MonthTableMentionSI;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.storage.StorageAble;

import java.util.Date;
import java.util.List;

public interface MentionService {

	public boolean saveExcludedMention(ExcludedMention mention);

	public List<Long> getUidsByStatusId(long id);

	public VectorItem updateMentionVector(long uid, long mid, boolean content);

	public void updateMentionFriendVector(long feedUid, long mentionId,
			boolean isDel, boolean old, boolean newMention,
			boolean snsMention);

	public List<Long> filterMentionuids(List<Long> uidList, Long feedUid);

	public void clearMention(String dt, long uid);

	public void addExcludedMention(ExcludedMention excluded);

	public boolean saveMention(long uid, long mId, byte extMType, Date date,
			Status.MentionType type);

	public boolean updateExtMentionSI(long uid, Date date, long mid,
			int seqNo, int audit);

	/**
	 * updateMentionSI is the only method here that declares a checked exception, so every caller
	 * must catch or rethrow InvalidDBAccessException.
	 */
	public boolean updateMentionSI(long id, Date date, long mid, Status.MentionType oldVal,
			boolean isDb) throws InvalidDBAccessException;

	public boolean deleteMention(long uid, long mid, Date date);

	public boolean updateMentionState(Status mention, long ext);

	public List<MonthTableMentionSI> getMentionSI(long uid, int index);

	/**
	 * getMentionIds takes no user id; the rows it reads are selected only by sinceId, the isDB
	 * flag, a StorageAble.Type and a raw sqlKey string.
	 */
	public long[] getMentionIds(long sinceId, boolean isDB, StorageAble.Type type,
			String sqlKey);

	/**
	 * Paging comes from maxId, limit and offset together, narrowed by a mention type.
	 */
	public long[] getTailMentionIdsFromDB(long tenantId, long mid,
			long maxId, int limit, int offset, Status.MentionType type);

	public VectorItem getMentionByFriends(long uid);

	public int getUserMentionCountFrmDb(long uid, Status.MentionType mentionType);
}

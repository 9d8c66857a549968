package cn.galvevio.dm.processor.handler;

import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DirectMessage;

import java.util.List;

public interface Handler {
	
	public DirectMessage saveDirectMessage(DirectMessage dm);
	public DirectMessage deleteDirectMessageByAdmin(long dmId) ;
	public DirectMessage deleteDirectMessage(long uid, long dmId) ;
	public DirectMessage deleteDirectMessage(DirectMessage dm, long dmId);
	public boolean deleteDirectMessageWith(long uita,long uitb);
	public boolean deleteDirectMessageWith(long me,long otherId,boolean md5Encrypted);
	public List<DirectMessage> deleteDirectMessagesByAdmin(List<Long> dmIds);
	public List<DirectMessage> deleteDirectMessages(List<Long> dmIds, long uid);
	public boolean deleteAllDirectMessagesByUid(long uid, boolean hasPubDM);
	public boolean deleteAllDirectMessagesByUid(long uid);
	public boolean deleteAllDirectMessagesByUid(boolean hasPubDM, long uid);
	public DirectMessage deletePubDirectMessage(long uid, long dmId);
	public List<DirectMessage> deletePubDirectMessages(List<Long> dmIds, long uid);
	public boolean deletePubWithMessages(long me,long otherId);
	public boolean deletePubDirectMessagesAll(long uid) ;
	public boolean updateInvite(DirectMessage dm) ;
	public boolean saveRelationForV(DirectMessage dm);
	public boolean deleteDirectMessageFriends(long uid, long[] friendId, DMFriendType[] friendType, boolean hasPubDM);
	/**
	 * 批量标记私信为已读
	 * @param ids
	 * @param uid
	 * @return
	 */
	public boolean readBatchDirectMessage(List<Long> ids, long uid);
	public boolean readBatchPubDirectMessage(List<Long> ids, long uid);
	
}

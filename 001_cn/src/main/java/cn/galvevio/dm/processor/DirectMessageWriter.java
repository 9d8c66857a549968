package cn.galvevio.dm.processor;

import cn.galvevio.dm.constant.DmBoxType;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DirectMessage;

import java.util.List;

public interface DirectMessageWriter {
    public DirectMessage addDirectMessage(DirectMessage dm, long uid, String ip);

    /**
     * Like addDirectMessage, but keeps the id already on dm instead of generating one.
     */
    public DirectMessage addDirectMessageWithID(DirectMessage dm, long uid, String ip);

    public DirectMessage addDirectMessage(DirectMessage dm, long uid, String ip, String annotations);

    public DirectMessage addDirectMessageWithID(DirectMessage dm, long uid, String ip, String annotations);

    public DirectMessage deleteDirectMessage(DirectMessage dm, boolean inbox, String ip);

    /**
     * Delete the provided direct messages.
     *
     * @param dms
     * @param ip
     * @param owneruid
     */
    public void deleteDirectMessages(List<DirectMessage> dms, String ip, long owneruid);


    /**
     * Returns true only if the read message was queued; failures are logged, not thrown.
     */
    public boolean readDirectMessages(List<DirectMessage> dms, long ownerUid, long otherUid);

    public boolean readPubDirectMessages(List<DirectMessage> dms, long ownerUid);

    /**
     * delete all direct messages owned by uid
     *
     * @param uid
     */
    public boolean deleteDirectMessageAll(long uid);

    /**
     * includeGroup decides whether group conversations are deleted too; the one-argument form
     * passes true.
     */
    public boolean deleteDirectMessageAll(long uid, boolean includeGroup);

    /**
     * delete all direct messages with one user
     *
     * @param ownerUid
     * @param otherUid
     */
    public boolean deleteDirectMessageWith(long ownerUid, long otherUid, String ip, boolean includeGroup);

    /**
     * 发送消息到api队列，id无效时生成新的UUID
     *
     * @param dm
     * @param ip
     */
    public void writeWeiboImDm(DirectMessage dm, String ip);

    /**
     * Forwards an already-built message to the api queue unchanged.
     */
    public void forwardMsgFromWebim(String msg);

    /**
     * The boolean selects inbox or outbox, as in deleteDirectMessage.
     */
    public DirectMessage deletePubMessage(DirectMessage dm, boolean b, String userIP);

    public boolean deletePubMessages(List<DirectMessage> dms, String userIP, long uid);

    /**
     * Deletes the public messages sent by the first uid from the second uid's box.
     */
    public boolean deletePubMessagesWith(long staffId, long userId, String userIP);

    public boolean deletePubMessageAll(long currentStaffUid);

    /**
     * 单条记录直接推送到mcq 只写入内容表
     *
     * @param dm
     * @param uid
     * @param ip
     */
    public DirectMessage addDirectMessageContent(DirectMessage dm, long uid, String ip);


    /**
     * 根据id恢复内容表
     *
     * @param dm
     * @param uid
     * @param ip
     */
    public DirectMessage recoveryAddDirectMessageContent(DirectMessage dm, long uid, String ip);

    /**
     * 批量更新私信关系表和联系人
     *
     * @param dm
     * @param receiverUid
     * @param receiverBoxType
     * @param senderBoxType
     */
    public void addDMRelationAndContact(DirectMessage dm, Long receiverUid, DmBoxType receiverBoxType, DmBoxType senderBoxType);

    /**
     * 更新私信批量入库
     *
     * @param dm
     * @param dmBoxUids
     * @param pubBoxUids
     */
    public void addDmBatchNote(DirectMessage dm, List<Long> dmBoxUids, List<Long> pubBoxUids);

    /**
     * 企业版私信群发送消息
     *
     * @param dm          消息内容
     * @param receiverIds 接收者ids
     * @param receiverBoxType 接收者 box 类型
     * @param jdbcKey     jdbc key值
     * @param logicDbName 逻辑库名
     * @param pushText    发送详细内容
     */
    public void publicCommerceGroupDm(DirectMessage dm, String receiverIds, DmBoxType receiverBoxType, String jdbcKey, String logicDbName, String pushText);

    /**
     * batch删除私信好友
     *
     * @param owneruid
     * @param otheruids
     * @param otheruidTypes
     * @param appKey
     */
    void deleteDirectMessageFriends(long owneruid, long[] otheruids, DMFriendType[] otheruidTypes, String appKey);

}

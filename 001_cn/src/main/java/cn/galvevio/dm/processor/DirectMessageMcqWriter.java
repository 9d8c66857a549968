/*
 * Turns direct-message operations into JSON payloads and hands them to queue writers instead of
 * storing anything itself. Each public method builds its payload through the injected
 * MCQMessageParser, a JsonBuilder or a string template, then picks one of seven McqBaseWriter
 * fields. Add calls choose the new or large writer from dm.isLargeDm. Content and relation calls
 * go through writeBatchMessages, which reads info.isLargeDm back out of the JSON. Deletes, reads
 * and forwards go to the api writer, while commerce and batch-note payloads have their own
 * writers. Error handling differs by method: some log and rethrow, some log a redo record and
 * swallow the error, some return false, and a few have no catch at all.
 */
package cn.galvevio.dm.processor;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidFactory;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.mcq.McqBaseWriter;
import cn.galvevio.dm.constant.DmBoxType;
import cn.galvevio.dm.constant.McqProcessType;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.storage.impl.Mid2UUIDStorage;

import java.util.Date;
import java.util.List;

/**
 * Holds no per-call state beyond its injected collaborators, but it mutates the DirectMessage
 * objects passed to it (id, mid, created_at and, for a while, text).
 */
public class DirectMessageMcqWriter implements DirectMessageWriter {
    /**
     * Used only by deleteDirectMessage, to map a message's UUID id back to its mid before the
     * delete payload is built.
     */
    private Mid2UUIDStorage mid2uuidStorage;
    private MCQMessageParser messageParser;
    /**
     * Supplies new message ids, and also the extra id that every add and content call passes to
     * the parser alongside the message.
     */
    private UuidFactory uuidFactory;

    /* mcq target */
    private McqBaseWriter dmBatchNoteWriters;
    private McqBaseWriter commerceDmsWriters;                  // 企业版私信群 mcq
    /**
     * Receives writeBatchMessages payloads whose info.isLargeDm is false.
     */
    private McqBaseWriter batchDmsWriters;
    /**
     * Target of writeMsgForApi, which serves the delete, read, delete-all, forward and webim
     * calls.
     */
    private McqBaseWriter apiDmWriters;                       // 私信apiMcq
    /**
     * newDmWriters and largeDmWriters split the addDirectMessage variants by dm.isLargeDm.
     */
    private McqBaseWriter newDmWriters;
    private McqBaseWriter largeDmWriters;
    /**
     * Receives writeBatchMessages payloads whose info.isLargeDm is true.
     */
    private McqBaseWriter largeGroupDmWriters;

    /**
     * Delegates with annotations set to null.
     */
    @Override
    public DirectMessage addDirectMessage(DirectMessage dm, long uid, String ip) {
        return addDirectMessage(dm, uid, ip, null);
    }

    /**
     * Delegates with annotations set to null.
     */
    @Override
    public DirectMessage addDirectMessageWithID(DirectMessage dm, long uid, String ip) {
        return addDirectMessageWithID(dm, uid, ip, null);
    }

    /**
     * Always overwrites dm.id, dm.mid and dm.created_at with a fresh id and the current time, so
     * any id the caller set is dropped; addDirectMessageWithID is the variant that keeps it.
     */
    @Override
    public DirectMessage addDirectMessage(DirectMessage dm, long uid, String ip, String annotations) {
        try {
            dm.id = uuidFactory.nextId();
            dm.mid = String.valueOf(dm.id);
            dm.created_at = new Date();

            // retain the original text
            String rawText = dm.text;

            // build json
            dm.text = Util.toEscChar(dm.text);
            // The escaped text is used only while this payload is built. A second id is drawn for
            // the queue message, and 97 is the type code handed to the parser.
            String jsonMsg = messageParser.toReadMqUpdateDMJson(dm, uuidFactory.nextId(), 97, annotations);

            // write to mcq
            if (!dm.isLargeDm) {
                // dm.isLargeDm picks the queue: false goes to newDmWriters, true to
                // largeDmWriters.
                newDmWriters.writeMsg(jsonMsg);
            } else {
                largeDmWriters.writeMsg(jsonMsg);
            }

            // recover the original text
            dm.text = rawText;
            // On the success path dm.text is back to its raw value here. If the parser or a writer
            // throws, the catch logs dm while its text is still escaped and rethrows.
            return dm;
        } catch (RuntimeException e) {
            // Logs the message, uid and ip, then rethrows the same exception so the caller sees
            // the failure.
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter addDirectMessage error, msg=")
                    .append(dm.toDBJson()).append(", uid=").append(uid).append(", ip=").append(ip), e);
            throw e;
        }
    }

    /**
     * Same flow as addDirectMessage, but it keeps the caller's dm.id and dm.created_at and only
     * derives mid from the id; the id is not checked for validity here.
     */
    @Override
    public DirectMessage addDirectMessageWithID(DirectMessage dm, long uid, String ip, String annotations) {
        try {
            dm.mid = String.valueOf(dm.id);
            // retain the original text
            String rawText = dm.text;

            // build json
            dm.text = Util.toEscChar(dm.text);
            String jsonMsg = messageParser.toReadMqUpdateDMJson(dm, uuidFactory.nextId(), 97, annotations);

            // write to mcq
            if (!dm.isLargeDm) {
                newDmWriters.writeMsg(jsonMsg);
            } else {
                largeDmWriters.writeMsg(jsonMsg);
            }

            // recover the original text
            dm.text = rawText;
            return dm;
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter addDirectMessage error, msg=")
                    .append(dm.toDBJson()).append(", uid=").append(uid).append(", ip=").append(ip), e);
            throw e;
        }
    }

    /**
     * Passes DM_ONLY_CONTENT as the type, which marks the payload as a content-only write.
     */
    @Override
    public DirectMessage addDirectMessageContent(DirectMessage dm, long uid, String ip) {
        return _addDirectMessageContent(dm, uid, ip, McqProcessType.DM_ONLY_CONTENT.value());
    }

    /**
     * Keeps an existing id only when UuidHelper accepts it and otherwise draws a new one.
     * created_at is always reset to now, and the payload is routed by writeBatchMessages.
     */
    private DirectMessage _addDirectMessageContent(DirectMessage dm, long uid, String ip, String type) {
        try {
            // keep an id that is already a valid uuid
            if (UuidHelper.isValidId(dm.id)) {
                ApiLogger.info("dm already has msgid : " + dm.id);
            } else {
                dm.id = uuidFactory.nextId();
            }
            dm.mid = String.valueOf(dm.id);
            dm.created_at = new Date();

            // retain the original text
            String rawText = dm.text;

            // build json
            dm.text = Util.toEscChar(dm.text);
            // writeBatchMessages reads info.isLargeDm back out of this JSON to pick its queue and
            // swallows its own errors. A failed write there is therefore logged, not rethrown
            // through this method's catch.
            String jsonMsg = messageParser.toReadDMOnlyContentJson(dm, uuidFactory.nextId(), type);
            // write to mcq
            writeBatchMessages(jsonMsg);
            // recover the original text
            dm.text = rawText;
            return dm;
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter addDirectMessage error, msg=")
                    .append(dm.toDBJson()).append(", uid=").append(uid).append(", ip=").append(ip), e);
            throw e;
        }
    }

    /**
     * Replays a content-only write for a message that already exists. A zero or invalid id throws
     * a RuntimeException, which the catch below logs and rethrows, before anything is built.
     */
    @Override
    public DirectMessage recoveryAddDirectMessageContent(DirectMessage dm, long uid, String ip) {
        try {
            if (dm.id == 0 || !UuidHelper.isValidId(dm.id)) {
                throw new RuntimeException(getClass().getName()
                        + "; recoveryAddDirectMessageContent() dm.id exception;"
                        + "; dm.id:" + dm.id);
            }
            dm.mid = String.valueOf(dm.id);
            // created_at is recovered from the id instead of being set to now, so a replayed row
            // keeps the time the id was issued.
            dm.created_at = UuidHelper.getDateFromId(dm.id);

            // retain the original text
            String rawText = dm.text;

            // build json
            dm.text = Util.toEscChar(dm.text);
            String jsonMsg = messageParser.toReadDMOnlyContentJson(dm, uuidFactory.nextId(), McqProcessType.DM_ONLY_CONTENT.value());
            // write to mcq
            writeBatchMessages(jsonMsg);
            // recover the original text
            dm.text = rawText;
            return dm;
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter addDirectMessage error, msg=")
                    .append(dm.toDBJson()).append(", uid=").append(uid).append(", ip=").append(ip), e);
            throw e;
        }
    }

    /**
     * Failures are logged and recorded with logRedo but not rethrown, and dm is returned either
     * way.
     */
    @Override
    public DirectMessage deleteDirectMessage(DirectMessage dm, boolean inbox, String ip) {
        // Built once before the try so the catch has a payload to log if the mid lookup or the
        // write fails. It is rebuilt after dm.mid holds the looked-up mid.
        String jsonMsg = messageParser.toReadMqDeleteDMJson(dm, inbox, "6");
        try {
            // dm.id is read as a UUID here; dm.mid is replaced with the stored mid and stays
            // changed after the method returns.
            long mid = mid2uuidStorage.getMidByUUID(dm.id);
            dm.mid = String.valueOf(mid);
            jsonMsg = messageParser.toReadMqDeleteDMJson(dm, inbox, "6");
            writeMsgForApi(jsonMsg);
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter deleteDirectMessage fail :" + jsonMsg, e);
            ApiLogger.logRedo("redo_before_into_mq:" + jsonMsg, e);
        }
        return dm;
    }

    /**
     * Errors are logged and recorded for redo, and the caller gets no signal that the write
     * failed.
     */
    @Override
    public void deleteDirectMessages(List<DirectMessage> dms, String ip, long owneruid) {
        String jsonMsg = "";
        try {
            jsonMsg = messageParser.toMqBatchDeleteDMJson(dms, owneruid, "96");
            writeMsgForApi(jsonMsg);
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter deleteDirectMessages fail :" + jsonMsg, e);
            ApiLogger.logRedo("redo_before_into_mq:" + jsonMsg, e);
        }
    }

    /**
     * Returns true only after the write call returns. Any exception, including one from building
     * the JSON, is logged with a redo record and gives false; in that case the logged payload is
     * the empty string.
     */
    @Override
    public boolean readDirectMessages(List<DirectMessage> dms, long ownerUid, long otherUid) {
        String jsonMsg = "";
        try {
            jsonMsg = messageParser.toBatchReadDMJson(dms, ownerUid, otherUid, McqProcessType.BATCH_READ_DMS_100.value());
            writeMsgForApi(jsonMsg);
            return true;
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter readDirectMessages fail :" + jsonMsg, e);
            ApiLogger.logRedo("redo_before_into_mq:" + jsonMsg, e);
        }
        return false;
    }

    /**
     * Same contract as readDirectMessages, for the public box and without an other-user id.
     */
    @Override
    public boolean readPubDirectMessages(List<DirectMessage> dms, long ownerUid) {
        String jsonMsg = "";
        try {
            jsonMsg = messageParser.toBatchReadPubDMJson(dms, ownerUid, McqProcessType.BATCH_READ_PUBDMS_101.value());
            writeMsgForApi(jsonMsg);
            return true;
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter readPubDirectMessages fail :" + jsonMsg, e);
            ApiLogger.logRedo("redo_before_into_mq:" + jsonMsg, e);
        }
        return false;
    }

    /**
     * Unlike deleteDirectMessage, dm.mid is taken straight from dm.id with no storage lookup. The
     * pre-try build again supplies the catch's log text.
     */
    @Override
    public DirectMessage deletePubMessage(DirectMessage dm, boolean inbox, String ip) {
        String jsonMsg = messageParser.toReadMqDeleteDMJson(dm, inbox, "232");
        try {
            dm.mid = String.valueOf(dm.id);
            jsonMsg = messageParser.toReadMqDeleteDMJson(dm, inbox, "232");
            writeMsgForApi(jsonMsg);
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter deletePubMessage fail :" + jsonMsg, e);
            ApiLogger.logRedo("redo_before_into_mq:" + jsonMsg, e);
        }
        return dm;
    }

    /**
     * Reports failure as false after logging and recording it for redo, whereas
     * deleteDirectMessages returns nothing.
     */
    @Override
    public boolean deletePubMessages(List<DirectMessage> dms, String ip, long owneruid) {
        String jsonMsg = "";
        try {
            jsonMsg = messageParser.toMqBatchDeleteDMJson(dms, owneruid, "264");
            writeMsgForApi(jsonMsg);
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter deleteDirectMessages fail :" + jsonMsg, e);
            ApiLogger.logRedo("redo_before_into_mq:" + jsonMsg, e);
            return false;
        }

        return true;
    }

    /**
     * The payload is finished with flip() before toString. A failure only logs a warning, without
     * a redo record, and returns false.
     */
    @Override
    public boolean deletePubMessageAll(long ownerUid) {
        try {
            JsonBuilder delWithJson = new JsonBuilder();
            delWithJson.append("type", McqProcessType.DEL_ALL_PUB_DM.value());
            delWithJson.append("owneruid", ownerUid);
            String ret = delWithJson.flip().toString();
            writeMsgForApi(ret);
            return true;
        } catch (Exception e) {
            ApiLogger.warn("deletePubMessageAll write to mcq failed, ownerUid=" + ownerUid);
        }
        return false;
    }

    /**
     * Delegates with includeGroup set to true.
     */
    @Override
    public boolean deleteDirectMessageAll(long uid) {
        return deleteDirectMessageAll(uid, true);
    }

    @Override
    public boolean deleteDirectMessageAll(long uid, boolean includeGroup) {
        // Fills a fixed template by string replacement; both values are numbers or booleans, so
        // they need no escaping. With no catch, a writer exception reaches the caller. Example:
        // uid 42 and includeGroup false give {"type":"19","owneruid":42,"includeGroup":false}.
        String message = "{\"type\":\"19\",\"owneruid\":$owneruid$,\"includeGroup\":$includeGroup$}".replace("$owneruid$", String.valueOf(uid));
        message = message.replace("$includeGroup$", String.valueOf(includeGroup));
        writeMsgForApi(message);
        return true;
    }

    @Override
    public boolean deleteDirectMessageWith(long ownerUid, long otherUid, String ip, boolean includeGroup) {
        // ip is the only string-valued placeholder and is escaped further down; a null ip throws
        // NullPointerException before anything is written. With no catch, true means the write
        // call returned.
        String message = "{\"type\":\"9\",\"owneruid\":$owneruid$,\"otheruid\":$otheruid$,\"ip\":\"$ip$\",\"ctime\":$ctime$,\"includeGroup\":$includeGroup$}"
                .replace("$owneruid$", String.valueOf(ownerUid));
        message = message.replace("$otheruid$", String.valueOf(otherUid));
        message = message.replace("$includeGroup$", String.valueOf(includeGroup));
        // escape the ip so it stays inside its json string
        message = message.replace("$ip$", ip.replace("\\", "\\\\").replace("\"", "\\\""));
        // Epoch milliseconds divided by 1000 give whole seconds; for example 5999 ms becomes 5.
        message = message.replace("$ctime$", String.valueOf(new Date().getTime() / 1000));
        writeMsgForApi(message);
        return true;
    }

    /**
     * Keeps a valid dm.id, otherwise assigns a fresh id and mid. The message's own id is passed as
     * the parser's id with type code 99, and dm.text stays escaped after the call returns.
     */
    @Override
    public void writeWeiboImDm(DirectMessage dm, String ip) {
        try {
            if (!UuidHelper.isValidId(dm.id)) {
                long nextId = uuidFactory.nextId();
                dm.id = nextId;
                dm.mid = String.valueOf(dm.id);
            }
            // build json
            dm.text = Util.toEscChar(dm.text);
            String jsonMsg = messageParser.toReadMqUpdateDMJson(dm, dm.id, 99);
            // write to mcq
            writeMsgForApi(jsonMsg);
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter writeWeiboImDm error, msg=")
                    .append(dm.toDBJson()).append(", ip=").append(ip), e);
            throw e;
        }
    }

    /**
     * Writes the caller's string to the api queue unchanged; errors are logged with the message
     * and rethrown.
     */
    @Override
    public void forwardMsgFromWebim(String msg) {
        try {
            // write to mcq
            writeMsgForApi(msg);
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter forwardMsgFromWebim error, msg=")
                    .append(msg), e);
            throw e;
        }
    }


    /**
     * Routes by the payload's own info.isLargeDm flag. Any exception, including one from parsing
     * or reading the flag, is logged and swallowed, so callers cannot tell whether the write
     * happened.
     */
    protected void writeBatchMessages(String msg) {
        try {
            JsonWrapper json = new JsonWrapper(msg);
            if (json.getNode("info").getBoolean("isLargeDm")) {
                largeGroupDmWriters.writeMsg(msg);
            } else {
                batchDmsWriters.writeMsg(msg);
            }
        } catch (Exception e) {
            ApiLogger.error("write batch dms error ", e);
        }
    }

    /**
     *	写企业版群私信消息队列
     */
    protected void writeCommerceGroupMessages(String msg) {
        // Write errors are logged and swallowed here, so publicCommerceGroupDm's rethrow covers
        // only failures in building its JSON.
        try {
            commerceDmsWriters.writeMsg(msg);
        } catch (Exception e) {
            ApiLogger.error("write commerce group dms error ", e);
        }
    }

    protected void writeMsgForApi(String msg) {
        // No catch: each caller decides whether a write failure is rethrown, logged for redo or
        // turned into false.
        apiDmWriters.writeMsg(msg);
    }

    @Override
    public void addDMRelationAndContact(DirectMessage dm, Long receiverUid, DmBoxType receiverBoxType, DmBoxType senderBoxType) {
        try {
            // build json
            String jsonMsg = messageParser.toReadDmRelationAndContactJson(dm, receiverUid, receiverBoxType.value(),
                    senderBoxType.value(), McqProcessType.DM_RELATION_AND_CONTACT.value());
            // write to mcq
            writeBatchMessages(jsonMsg);
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter addDMRelationAndContact error, msg=")
                    .append(dm.toDBJson()).append(", receiverUid=").append(receiverUid)
                    .append(", recievierBoxType=").append(receiverBoxType.value()), e);
            throw e;
        }
    }

    @Override
    public boolean deletePubMessagesWith(long fromUid, long ownerUid, String ip) {
        try {
            JsonBuilder delWithJson = new JsonBuilder();
            delWithJson.append("type", "280");
            delWithJson.append("owneruid", ownerUid);
            delWithJson.append("fromuid", fromUid);
            String ret = delWithJson.flip().toString();
            writeMsgForApi(ret);
            return true;
        } catch (Exception e) {
            ApiLogger.warn("deletePubMessagesWith write to mcq failed, ownerUid=" + ownerUid +
                    " fromUid=" + fromUid);
        }
        return false;
    }


    @Override
    public void publicCommerceGroupDm(DirectMessage dm, String receiverIds,
                                      DmBoxType receiverBoxType, String jdbcKey, String logicDbName,
                                      String pushText) {
        try {
            String jsonMsg = messageParser.toPublicCommerceDmJson(dm, receiverIds, receiverBoxType, jdbcKey, logicDbName, pushText);
            // Any RuntimeException from the parser is logged with the receivers, box type, jdbcKey
            // and logicDbName, then rethrown.
            writeCommerceGroupMessages(jsonMsg);
        } catch (RuntimeException e) {
            ApiLogger.error(new StringBuilder(256).append(getClass().getName() + " publicCommerceGroupDm error, msg=")
                    .append(dm.toDBJson()).append(", receiverUids=").append(receiverIds)
                    .append(", recievierBoxType=").append(receiverBoxType.value())
                    .append(", jdbcKey").append(jdbcKey)
                    .append(", logicDbName").append(logicDbName), e);
            throw e;
        }
    }

    @Override
    public void addDmBatchNote(DirectMessage dm, List<Long> dmBoxUids, List<Long> pubBoxUids) {

        // Nothing is rethrown: a failure is logged with the sizes of both uid lists, and a missing
        // writer only produces a warning.
        try {
            // build json
            String dmBatchNoteMsg = messageParser.toReadDMBatchNoteJson(dm, dmBoxUids, pubBoxUids);
            // write to mcq
            if (dmBatchNoteWriters != null) {
                dmBatchNoteWriters.writeMsg(dmBatchNoteMsg);
            } else {
                ApiLogger.warn("directMessageWrite dmBatchMcqWriter is null");
            }
        } catch (Exception e) {
            ApiLogger.error(new StringBuilder(256).append("DirectMessageMcqWriter addDmBatchNote error, msg=")
                    .append(dm.toDBJson())
                    .append(", dmBoxCount=").append(dmBoxUids.size())
                    .append(", pubBoxSize=").append(pubBoxUids.size()), e);
        }
    }

    @Override
    public void deleteDirectMessageFriends(long owneruid, long[] otheruids, DMFriendType[] otheruidTypes, String appKey) {
        String jsonMsg = "";
        // A failure is logged without a redo record and is not reported to the caller.
        try {
            jsonMsg = messageParser.toBatchDeleteDMFriendsJson(owneruid, otheruids, otheruidTypes, appKey);
            writeMsgForApi(jsonMsg);
        } catch (Exception e) {
            ApiLogger.error("directMessageMcqWriter deleteDirectMessageFriends fail :" + jsonMsg, e);
        }
    }

    /**
     * These setters wire in collaborators after construction. Most fields are used without null
     * checks, so each must be set before the methods that use it are called.
     */
    public void setMid2uuidStorage(Mid2UUIDStorage mid2uuidStorage) {
        this.mid2uuidStorage = mid2uuidStorage;
    }

    public void setMessageParser(MCQMessageParser messageParser) {
        this.messageParser = messageParser;
    }

    public void setUuidFactory(UuidFactory uuidFactory) {
        this.uuidFactory = uuidFactory;
    }

    public void setCommerceDmsWriters(McqBaseWriter commerceDmsWriters) {
        this.commerceDmsWriters = commerceDmsWriters;
    }

    public void setDmBatchNoteWriters(McqBaseWriter dmBatchNoteWriters) {
        this.dmBatchNoteWriters = dmBatchNoteWriters;
    }

    public void setApiDmWriters(McqBaseWriter apiDmWriters) {
        this.apiDmWriters = apiDmWriters;
    }

    public void setNewDmWriters(McqBaseWriter newDmWriters) {
        this.newDmWriters = newDmWriters;
    }

    public void setBatchDmsWriters(McqBaseWriter batchDmsWriters) {
        this.batchDmsWriters = batchDmsWriters;
    }

    public void setLargeDmWriters(McqBaseWriter largeDmWriters) {
        this.largeDmWriters = largeDmWriters;
    }

    public void setLargeGroupDmWriters(McqBaseWriter largeGroupDmWriters) {
        this.largeGroupDmWriters = largeGroupDmWriters;
    }
}

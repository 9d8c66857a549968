/*
 * Producer side of the ext-vector queue. Each public method builds an inner message with
 * FeedExtVectorMsgUtil, wraps it in the outer envelope, and writes it through writeMsg. The local
 * writer receives every message and must be set before the first call; the remote writer is
 * optional and, when set, gets a copy of each message.
 */
package com.weibo.api.status.mcq;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector;
import cn.galvevio.api.mcq.McqBaseWriter;

import com.google.common.base.Function;

import java.util.List;

public class FeedExtVectorMsgPusher {

    private McqBaseWriter apiMcqWriter;
    /**
     * Optional second destination; while it is null, messages go only to apiMcqWriter.
     */
    private McqBaseWriter apiRemoteMcqWriter;

    public McqBaseWriter getApiMcqWriter() {
        return apiMcqWriter;
    }

    public void setApiMcqWriter(McqBaseWriter apiMcqWriter) {
        this.apiMcqWriter = apiMcqWriter;
    }

    public McqBaseWriter getApiRemoteMcqWriter() {
        return apiRemoteMcqWriter;
    }

    public void setApiRemoteMcqWriter(McqBaseWriter apiRemoteMcqWriter) {
        this.apiRemoteMcqWriter = apiRemoteMcqWriter;
    }

    /**
     * 更新某条微博的某个属性的值
     *
     * @param uid
     * @param mid
     * @param editor
     */
    public void updateStatusExtMeta(long uid, long mid, Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder> editor) {
        // The editor fills a StatusExtMeta for this mid, and its JSON becomes the content field
        // that the handler passes to the services.
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateStatusExtMetaMsg(uid, mid, editor);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }


    /**
     * Sends a type 3 uid interaction message. updateInteractionRate and updateUidInteraction
     * produce the same fields, so all three reach the same branch in the handler.
     */
    public void updateInteraction(long uid, int interaction, int platformType) {
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateInteractionMsg(uid, interaction,  platformType);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }

    public void removeFeedExtMetaVector(long uid) {
        String innerMsg = FeedExtVectorMsgUtil.convert2DelMcqMsg(uid);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }


    public void updateInteractionRate(long uid, int interactionRate, int platformType) {
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateInteractionMsg(uid, interactionRate,  platformType);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }

    public void updateUidInteraction(long uid, int interaction,  int platformType) {
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateUidInteractionMsg(uid, interaction,  platformType);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }

    public void updateMidInteraction(long uid, long mid, int interaction, int platformType) {
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateMidInteractionMsg(uid, mid, interaction, platformType);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }


    public void updateMidFeature(long uid, long mid, long feature, int platformType) {
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateMidFeatureMsg(uid, mid, feature, platformType);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }

    /**
     * The handler keeps only the first three tags and applies them to the unread pool alone.
     */
    public void updateMblogTagFeature(long uid, long mid, List<String> mblogTags) {
        String innerMsg = FeedExtVectorMsgUtil.convert2UpdateMblogTagFeatureMsg(uid, mid, mblogTags);
        String msg = FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson(innerMsg);
        writeMsg(msg);
    }

    private void writeMsg(String msg) {
        // The local write happens first; if it throws, the remote copy is never sent.
        apiMcqWriter.writeMsg(msg);
        // 如果需要写一份到专属区
        if (apiRemoteMcqWriter != null) {
            apiRemoteMcqWriter.writeMsg(msg);
        }
    }
}

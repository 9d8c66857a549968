/*
 * Consumes queue messages whose update_info field holds an inner JSON message with a type code
 * from FeedExtVectorMsgUtil. Each message is applied to two FeedExtMetaVectorService instances:
 * the injected main one and the unread-pool one set through its setter. When the inner message
 * carries extvector_type, that value decides which service gets the change; without it, both
 * services are updated. Returns 1 when a message was handled or ignored, unknown types included,
 * and -1 when any step throws.
 */
package com.weibo.api.status.mcq;

import cn.galvevio.api.commons.hash.CRC64Algorithm;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.mcq.MsgHandler;

import com.weibo.api.status.service.impl.FeedExtMetaVectorService;
import com.weibo.api.status.util.FeedExtMetaVectorUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

public class FeedExtVectorMsgHandler implements MsgHandler {
    @Resource
    FeedExtMetaVectorService feedExtMetaVectorService;

    /**
     * Unlike the field above, this one is not injected; it is filled through its setter.
     */
    FeedExtMetaVectorService unreadPoolFeedExtMetaVectorService;

    /** {@inheritDoc} */
    public int handleMsq(String readKey, String msg, JsonWrapper msgJson) {
        try {
            int result = 1;
            // The inner message is a JSON string stored under update_info, as built by
            // FeedExtVectorMsgUtil.toUpdateFeedExtMetaVectorJson.
            String innerContent = msgJson.get("update_info");
            // An empty raw message counts as done and returns 1 without any update.
            if (StringUtils.isEmpty(msg)) {
                return result;
            }
            JsonWrapper jsonWrapper = new JsonWrapper(innerContent);
            String type = jsonWrapper.getString("type");
            if (FeedExtVectorMsgUtil.TYPE_UPDATE_STATUSEXTMETA_MSG.equals(type)) { //更新某条微博的vector
                long uid = jsonWrapper.getLong("uid");
                long mid = jsonWrapper.getLong("mid");
                String content = jsonWrapper.getString("content");
                // content is itself a JSON string, built from a StatusExtMeta edit, and is passed
                // whole to the services.
                JsonWrapper contentWrapper = new JsonWrapper(content);
                int vectorType = 0;
                // Newer messages with extvector_type are routed by it, while older ones without it
                // update both services.
                if (contentWrapper.getJsonNode("extvector_type") != null) {
                    // 需包含新Type字段
                    vectorType = contentWrapper.getInt("extvector_type"); //需要更新的vector 类型
                    //挨个向pool更新
                    if (FeedExtMetaVectorUtil.containsType(vectorType, 8)) {
                        unreadPoolFeedExtMetaVectorService.updateToVector(uid, mid, contentWrapper);
                    }
                    // The main service gets every type except exactly 8, so a type of 8 skips the
                    // main service.
                    if (vectorType != 8) {
                        feedExtMetaVectorService.updateToVector(uid, mid, contentWrapper);
                    }

                } else {
                    //老的逻辑, 需要更新所有pool
                    feedExtMetaVectorService.updateToVector(uid, mid, contentWrapper);
                    unreadPoolFeedExtMetaVectorService.updateToVector(uid, mid, contentWrapper);
                }

            } else if (FeedExtVectorMsgUtil.TYPE_DELETE_MSG.equals(type)) { //删除某个用户的vector
                long uid = jsonWrapper.getLong("uid");
                // A deletion clears the uid's vector in both services, with no type filter.
                feedExtMetaVectorService.removeFeedExtMetaVector(uid);
                unreadPoolFeedExtMetaVectorService.removeFeedExtMetaVector(uid);
            } else if (FeedExtVectorMsgUtil.TYPE_UPDATE_UID_INTERACTION_MSG.equals(type)) {
                long uid = jsonWrapper.getLong("uid");
                int iteraction = jsonWrapper.getInt("interaction");
                // Without extvector_type this stays 1, and both services are updated in the else
                // branch.
                int vectorType = 1; //老逻辑
                if (jsonWrapper.getJsonNode("extvector_type") != null) {
                    vectorType = jsonWrapper.getInt("extvector_type");  //新逻辑
                    // The incoming type is mapped to a platform type whose flags 8 and 4 pick the
                    // unread pool and the main service. Each service still receives the original
                    // type, along with its own flag.
                    int platformType = FeedExtMetaVectorUtil.bigDataType2PlatformType(vectorType);
                    if (FeedExtMetaVectorUtil.containsType(platformType, 8)) {
                        unreadPoolFeedExtMetaVectorService.saveUidInteraction(vectorType,uid, iteraction, 8);
                    }
                    if (FeedExtMetaVectorUtil.containsType(platformType, 4)) {
                        feedExtMetaVectorService.saveUidInteraction(vectorType,uid, iteraction, 4);
                    }

                } else {
                    // Each service is passed its own flag, 4 for the main one and 8 for the unread
                    // pool, the same flags used for routing above.
                    feedExtMetaVectorService.saveUidInteraction(vectorType, uid, iteraction,  4);
                    unreadPoolFeedExtMetaVectorService.saveUidInteraction(vectorType, uid, iteraction,  8);
                }

            } else if (FeedExtVectorMsgUtil.TYPE_UPDATE_MID_INTERACTION_MSG.equals(type)) {
                long uid = jsonWrapper.getLong("uid");
                long mid = jsonWrapper.getLong("mid");
                int interaction = jsonWrapper.getInt("interaction");
                int vectorType = 1; //老逻辑
                // The routing is the same as in the uid interaction branch, with the mid added.
                if (jsonWrapper.getJsonNode("extvector_type") != null) {
                    vectorType = jsonWrapper.getInt("extvector_type");  //新逻辑
                    int platformType = FeedExtMetaVectorUtil.bigDataType2PlatformType(vectorType);
                    if (FeedExtMetaVectorUtil.containsType(platformType, 8)) {
                        unreadPoolFeedExtMetaVectorService.saveMidInteraction(vectorType,uid,mid,interaction,8);
                    }
                    if (FeedExtMetaVectorUtil.containsType(platformType, 4)) {
                        feedExtMetaVectorService.saveMidInteraction(vectorType,uid, mid, interaction, 4);
                    }

                } else {
                    feedExtMetaVectorService.saveMidInteraction(vectorType,uid,mid, interaction, 4);
                    unreadPoolFeedExtMetaVectorService.saveMidInteraction(vectorType,uid,mid, interaction, 8);
                }


            } else if (FeedExtVectorMsgUtil.TYPE_UPDATE_MID_FEATURE_MSG.equals(type)) {
                long uid = jsonWrapper.getLong("uid");
                long mid = jsonWrapper.getLong("mid");
                // Read as a long, so a feature larger than an int survives.
                long feature = jsonWrapper.getLong("feature");
                // Feature updates go to both services whatever the type. The type is only passed
                // along, or 0 when it is absent.
                if (jsonWrapper.getJsonNode("extvector_type") != null) {
                    int vectorType = jsonWrapper.getInt("extvector_type");  //新逻辑
                    feedExtMetaVectorService.updateMidFeature(vectorType, uid, mid, feature);
                    unreadPoolFeedExtMetaVectorService.updateMidFeature(vectorType, uid, mid, feature);

                } else {
                    feedExtMetaVectorService.updateMidFeature(0, uid, mid, feature);
                    unreadPoolFeedExtMetaVectorService.updateMidFeature(0, uid, mid, feature);
                }
            } else if (FeedExtVectorMsgUtil.TYPE_UPDATE_MBLOGTAG_FEATURE_MSG.equals(type)) {
                // 目前只用来更新新的未读池
                long uid = jsonWrapper.getLong("uid");
                long mid = jsonWrapper.getLong("mid");
                String[] mblogTags = jsonWrapper.getStringArr("mblogTags");
                List<Long> mblogTagsList = new ArrayList<>();
                if (mblogTags != null && mblogTags.length != 0) {
                    for (String mblogTag : mblogTags) {
                        // Each tag string is hashed to a 64-bit CRC value, so the service receives
                        // numbers rather than text.
                        mblogTagsList.add(CRC64Algorithm.crc64Long(mblogTag));
                        // The check runs after each add and stops once the list has more than two
                        // entries, so at most three tags are kept: [a, b, c, d] keeps the hashes
                        // of a, b and c.
                        if (mblogTagsList.size() > 2) {
                            break;
                        }
                    }
                }
                // Only the unread-pool service takes tag features. A missing or empty tag array
                // still sends an empty list.
                unreadPoolFeedExtMetaVectorService.updateMblogTagFeature(uid, mid, mblogTagsList);
            }
            return result;
        } catch (Exception e) {
            // Any exception from parsing or from the services is logged with the raw message and
            // reported as -1.
            ApiLogger.warn(new StringBuilder(256).append("FeedExtVectorMsgProcessor process error! msg:").append(msg), e);
            return -1;
        }
    }

    public FeedExtMetaVectorService getFeedExtMetaVectorService() {
        return feedExtMetaVectorService;
    }

    public void setFeedExtMetaVectorService(FeedExtMetaVectorService feedExtMetaVectorService) {
        this.feedExtMetaVectorService = feedExtMetaVectorService;
    }

    public FeedExtMetaVectorService getUnreadPoolFeedExtMetaVectorService() {
        return unreadPoolFeedExtMetaVectorService;
    }

    public void setUnreadPoolFeedExtMetaVectorService(FeedExtMetaVectorService unreadPoolFeedExtMetaVectorService) {
        this.unreadPoolFeedExtMetaVectorService = unreadPoolFeedExtMetaVectorService;
    }
}

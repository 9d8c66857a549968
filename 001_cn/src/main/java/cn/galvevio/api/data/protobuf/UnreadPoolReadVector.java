/*
 * Keeps a newest-first list of feed read markers (only ids) for the unread pool, and converts it
 * to and from the NewFeedReadVector protobuf message. parseFromPb and toPb do the byte conversion,
 * and appendVector puts newly read items ahead of older ones within a fixed size cap.
 */
package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;
import cn.galvevio.api.data.protobuf.NewFeedReadVectorWrapper.NewFeedReadVector;
import cn.galvevio.api.data.protobuf.NewFeedReadVectorWrapper.NewFeedReadVector.NewFeedReadMeta;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 未读池读状态存储集合
 *
 */
public class UnreadPoolReadVector implements Jsonable {

    /**
     * Largest number of read markers kept after an append; entries past this index are dropped.
     */
    private static final int FEED_READ_VECTOR_SIZE_LIMIT = 2000;

    private List<UnreadPoolReadMeta> feedReadMetas;

    public List<UnreadPoolReadMeta> getFeedReadMetas() {
        return feedReadMetas;
    }

    public void setFeedReadMetas(List<UnreadPoolReadMeta> feedReadMetas) {
        this.feedReadMetas = feedReadMetas;
    }

    /**
     * Returns the same vector, changed in place, or the input unchanged when it is null or there
     * is nothing to add. The vector's list must already be set, since its size is read;
     * parseFromPb always sets one. Duplicate ids are not removed.
     */
    public static UnreadPoolReadVector appendVector(UnreadPoolReadVector vector, List<UnreadPoolReadMeta> feedReadMetas) {
        if (null == vector || CollectionUtils.isEmpty(feedReadMetas)) {
            return vector;
        }

        List<UnreadPoolReadMeta> lastReadMetas = vector.getFeedReadMetas(); 
        List<UnreadPoolReadMeta> currentReadMetas 
            = new ArrayList<UnreadPoolReadMeta>(lastReadMetas.size() + feedReadMetas.size());
        // New markers go first so that the truncation below drops the oldest ones.
        currentReadMetas.addAll(feedReadMetas);
        currentReadMetas.addAll(lastReadMetas);

        // Example: 1990 stored plus 20 new gives 2010, so the 20 new ones and the first 1980 old
        // ones are kept. subList returns a view backed by currentReadMetas.
        if (currentReadMetas.size() > FEED_READ_VECTOR_SIZE_LIMIT) {
            vector.setFeedReadMetas(currentReadMetas.subList(0, FEED_READ_VECTOR_SIZE_LIMIT));
        } else {
            vector.setFeedReadMetas(currentReadMetas);
        }

        return vector;
    }

    /**
     * 未读池读信息元素
     *
     */
    public static class UnreadPoolReadMeta implements Comparable<UnreadPoolReadMeta>, Jsonable {

        private long id; 

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public UnreadPoolReadMeta(long id) {
            this.id = id;
        }

        @Override
        public int compareTo(UnreadPoolReadMeta arg0) {
            // Orders by id, ascending. It uses comparisons instead of subtracting, which could
            // overflow for longs far apart.
            return id < arg0.getId() ? -1 : (id == arg0.getId() ? 0 : 1); 
        }

        @Override
        public String toJson() {
            JsonBuilder json = new JsonBuilder();
            json.append("id", id);
            return json.flip().toString();
        }
    }

    /**
     * 解析
     */
    public static UnreadPoolReadVector parseFromPb(byte[] pb) {
        // Stays null when pb is null or cannot be parsed; in both cases the result gets an empty
        // list.
        NewFeedReadVector vectorWrapper = null;
        try {
            if (null != pb) {
                vectorWrapper = NewFeedReadVector.parseFrom(pb);
            }
        } catch (InvalidProtocolBufferException e) {
            ApiLogger.warn("NewFeedReadVector parseFromPb error!");
        }
        UnreadPoolReadVector unreadPoolReadVector = new UnreadPoolReadVector();

        if (null != vectorWrapper) {
            List<NewFeedReadMeta> feedReadMetaWrappers = vectorWrapper.getVectorList();
            if (CollectionUtils.isNotEmpty(feedReadMetaWrappers)) {
                List<UnreadPoolReadMeta> unreadPoolReadMetas = new ArrayList<UnreadPoolReadMeta>(feedReadMetaWrappers.size());
                for (NewFeedReadMeta feedReadMetaWrapper : feedReadMetaWrappers) {
                    // Entries with no id or a non-positive id are skipped, so the result can be
                    // shorter than the stored vector.
                    if (feedReadMetaWrapper.hasId() && feedReadMetaWrapper.getId() > 0) {
                        UnreadPoolReadMeta feedReadMeta = new UnreadPoolReadMeta(feedReadMetaWrapper.getId());
                        unreadPoolReadMetas.add(feedReadMeta);
                    }
                }
                unreadPoolReadVector.setFeedReadMetas(unreadPoolReadMetas);
            }
        }

        // Covers null or bad bytes and an empty stored vector, so callers never get a null list.
        if (null == unreadPoolReadVector.getFeedReadMetas()) {
            unreadPoolReadVector.setFeedReadMetas(Collections.<UnreadPoolReadMeta>emptyList());
        }
        return unreadPoolReadVector;
    }

    /**
     * 序列化
     */
    public byte[] toPb() {
        NewFeedReadVector.Builder vectorBuilder = NewFeedReadVector.newBuilder();
        vectorBuilder.setReserved(1);
        // A null list is written as a message with no entries.
        if (null != feedReadMetas) {
            List<NewFeedReadVector.NewFeedReadMeta> feedReadMetaWrappers 
                = new ArrayList<NewFeedReadVector.NewFeedReadMeta>(feedReadMetas.size());
            for (UnreadPoolReadMeta readMeta : feedReadMetas) {
                NewFeedReadVector.NewFeedReadMeta.Builder readMetaBuilder = NewFeedReadVector.NewFeedReadMeta.newBuilder();
                readMetaBuilder.setId(readMeta.getId());
                feedReadMetaWrappers.add(readMetaBuilder.build());
            }
            vectorBuilder.addAllVector(feedReadMetaWrappers);
        }
        return vectorBuilder.build().toByteArray();
    }

    @Override
    public String toJson() {
        JsonBuilder json = new JsonBuilder();
        // feedReadMetas must be non-null here; vectors made by parseFromPb always meet this.
        json.appendArr("UnreadPoolReadMetas", feedReadMetas.toArray(new UnreadPoolReadMeta[feedReadMetas.size()]));
        return json.flip().toString();
    }
}

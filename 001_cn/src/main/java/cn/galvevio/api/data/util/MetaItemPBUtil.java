/*
 * Helpers over a protobuf MetaItem that keeps its StatusMeta entries sorted ascending by mid and
 * carries state bits in its reserved field. Lookups, inserts and deletes all binary-search by mid.
 * Updates return a newly built item, and on an exception they log it and return the input. An
 * insert replaces any entry with the same mid and drops the lowest mids once the list exceeds the
 * size limit.
 */
package cn.galvevio.api.data.util;

import cn.galvevio.api.cache.VectorItemValue;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.MetaItemValue.MetaItem;
import cn.galvevio.api.data.protobuf.MetaItemValue.MetaItem.StatusMeta;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

public class MetaItemPBUtil {
    /**
     * default cache value, without dirty and missed flag.
     */
    public static final int DEFAULT_FLAG = 1;
    /**
     * high cache value for dirty flag.
     */
    public static final int DIRTY_FLAG = 1 << 1;
    /**
     * Content missed flag.
     */
    public static final int MISS_CONTENT_FLAG = 1 << 2;
    public static final String PB_EXCEPTION_MSG = "Invalid PB format of meta item.";

    /**
     * Null, empty or unparseable bytes all yield the default item, whose reserved field is
     * DEFAULT_FLAG, so the result is never null.
     */
    public static MetaItem toItem(byte[] bytes) {
        if(bytes != null && bytes.length > 0) {
            try {
                return MetaItem.parseFrom(bytes);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.error(PB_EXCEPTION_MSG, e);
            }
        }
        return getDefaultInstance();
    }

    /**
     * Returns a boxed Boolean, but it is never null because contains returns a primitive.
     */
    public static Boolean metaItemContains(MetaItem metaItem, long mid) {
        return contains(metaItem, getStatusMetaByMid(mid));
    }

    /**
     * The emptiness check is needed because indexedBinarySearch reads the first and last entries
     * and would throw on an empty list.
     */
    public static boolean contains(MetaItem metaItem, StatusMeta meta) {
        boolean contained = false;
        try{
            if (!metaItem.getMetaList().isEmpty()) {
                int index = indexedBinarySearch(metaItem.getMetaList(), meta
                        .getMid());
                if (index >= 0) {
                    contained = true;
                }
            }
        } catch (Exception e) {
            ApiLogger.error(PB_EXCEPTION_MSG, e);
        }
        return contained;
    }

    private static StatusMeta getStatusMetaByMid(long mid) {
        StatusMeta.Builder metaBuilder = StatusMeta.newBuilder();
        metaBuilder.setMid(mid);
        metaBuilder.setUid(0);
        metaBuilder.setFlag(0);
        return metaBuilder.build();

    }

    public static MetaItem addItem(MetaItem metaItem, StatusMeta meta,
            int limitedSize) {
        // An error id leaves the item unchanged.
        if (!VectorItemValue.isErrorId(meta.getMid())) {
            try {
                List<StatusMeta> metaList = metaItem.getMetaList();
                MetaItem.Builder itemBuilder = metaItem.toBuilder();
                if (metaList.isEmpty()) {
                    itemBuilder.addMeta(meta);
                } else {
                    // Example: with mids [10, 20, 30] and a new mid 25, the search returns -3, so
                    // pos is 2 and the list becomes [10, 20, 25, 30].
                    int index = indexedBinarySearch(metaList, meta.getMid());
                    if (index >= 0) {
                        itemBuilder.setMeta(index, meta);
                    } else {
                        // pos = -(index + 1)
                        int pos = -index - 1;
                        itemBuilder.addMeta(pos, meta);
                    }
                    // Trimming runs only when the original list was non-empty, and removing index
                    // 0 drops the lowest mid first. With limit 3, the example above loses mid 10.
                    while (itemBuilder.getMetaList().size() > limitedSize) {
                        itemBuilder.removeMeta(0);
                    }
                }
                metaItem = itemBuilder.build();
            } catch (Exception e) {
                ApiLogger.error(PB_EXCEPTION_MSG, e);
            }
        }
        return metaItem;
    }

    /**
     * Precondition: the list is non-empty and sorted ascending by mid. The first and last entries
     * are checked directly before the loop. A miss returns -(insertion point + 1), as
     * Collections.binarySearch does.
     */
    public static int indexedBinarySearch(List<StatusMeta> metaList, long mid) {
        int low = 0;
        int high = metaList.size() - 1;
        // some ... optimize for time
        if (mid == metaList.get(low).getMid()) {
            return low;
        } else if (mid == metaList.get(high).getMid()) {
            return high;
        }
        // main func
        while (low <= high) {
            int half = (low + high) >>> 1;
            long tmp = metaList.get(half).getMid();
            long cmp = tmp - mid;
            if (cmp < 0) {
                low = half + 1;
            } else if (cmp > 0) {
                high = half - 1;
            } else {
                return half; // found
            }
        }
        return -(low + 1); // not found
    }

    public static MetaItem deleteItem(MetaItem metaItem, long mid) {
        return deleteItem(metaItem, getStatusMetaByMid(mid));
    }

    /**
     * When the mid is absent, the original item is returned without rebuilding.
     */
    public static MetaItem deleteItem(MetaItem metaItem, StatusMeta meta) {
        try {
            List<StatusMeta> metaList = metaItem.getMetaList();
            MetaItem.Builder itemBuilder = metaItem.toBuilder();
            if (!metaList.isEmpty()) {
                int index = indexedBinarySearch(metaList, meta.getMid());
                if (index >= 0) {
                    itemBuilder.removeMeta(index);
                    metaItem = itemBuilder.build();
                }
            }
        } catch (Exception e) {
            ApiLogger.error(PB_EXCEPTION_MSG, e);
        }
        return metaItem;
    }

    public static MetaItem getDefaultInstance() {
        MetaItem.Builder itemBuilder = MetaItem.newBuilder();
        itemBuilder.setReserved(DEFAULT_FLAG);
        return itemBuilder.build();
    }

    /**
     * get with default.
     * @return
     *      data built with a default cache value, i.e. {@link #DEFAULT_FLAG}
     */
    public static MetaItem.Builder getItemBuilder() {
        MetaItem.Builder itemBuilder = MetaItem.newBuilder();
        itemBuilder.setReserved(DEFAULT_FLAG);
        return itemBuilder;
    }

    /**
     * This only sets the flag, so false never clears an existing dirty state. setReserved replaces
     * the whole value, so DEFAULT_FLAG and any miss-content bit are dropped.
     */
    public static void setDirty(MetaItem.Builder itemBuilder, boolean dirty) {
        if (dirty) {
            itemBuilder.setReserved(DIRTY_FLAG);
        }
    }

    /**
     * Any value other than DEFAULT_FLAG overwrites reserved entirely; for example, 6 marks both
     * dirty and missed content.
     */
    public static void setDirty(MetaItem.Builder itemBuilder, int dirtyFlag) {
        if (dirtyFlag != DEFAULT_FLAG) {
            itemBuilder.setReserved(dirtyFlag);
        }
    }

    public static boolean isDirty(MetaItem item) {
        return isDirty(item.getReserved());
    }

    /**
     * Only bit 1 is tested, so 3 or 6 count as dirty while 1 and 4 do not.
     */
    public static boolean isDirty(int reservedValue) {
        int rs = reservedValue & DIRTY_FLAG;
        return rs == DIRTY_FLAG ? true : false;
    }

    /**
     * true if content is missed in cache.
     * @param item
     */
    public static boolean isContentMissed(MetaItem item) {
        return isContentMissed(item.getReserved());
    }

    /**
     * true if content is missed in cache.
     * @param reservedValue
     */
    public static boolean isContentMissed(int reservedValue) {
        int rs = reservedValue & MISS_CONTENT_FLAG;
        return rs == MISS_CONTENT_FLAG;
    }

    public static boolean isDirty(MetaItem.Builder itemBuilder) {
        return isDirty(itemBuilder.getReserved());
    }

    /**
     * Removes entries from the front until at most maxSize remain, dropping the lowest mids; a
     * maxSize of 0 or less empties the list.
     */
    public static MetaItem.Builder shrink(MetaItem.Builder itemBuilder,
            int maxSize) {
        while (itemBuilder.getMetaCount() > maxSize) {
            itemBuilder.removeMeta(0);
        }
        return itemBuilder;
    }
}

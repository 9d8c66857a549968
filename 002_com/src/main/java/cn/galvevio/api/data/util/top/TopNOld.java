/*
 * Merges the ids of several VectorItem values into one array and returns n of them. A per-thread
 * scratch buffer gathers the ids, and top then sorts a copy ascending and takes n entries in
 * reverse order.
 */
package cn.galvevio.api.data.util.top;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.VectorItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class TopNOld {
    /**
     * Each thread gets one buffer sized for MAX_MULTIGET_SIZE vectors of MAX_RETURN_COUNT plus
     * VECTOR_THRESHOLD ids each. A vector that would overflow it makes arraycopy throw; that is
     * logged and the vector is skipped.
     */
    protected static ThreadLocal<long[]> localBuf = new ThreadLocal<long[]>() {
        @Override
        protected long[] initialValue() {
            return new long[(Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD) * Constants.MAX_MULTIGET_SIZE];
        }
    };

    public static long[] top(Map<String, VectorItem> vectorItemMap, int n) {
        long[] totalIds = getAllItems(vectorItemMap);
        return top(totalIds, n);
    }

    private static long[] top(long[] totalIds, int n) {
        int totalIdsLen = totalIds.length;
        // When fewer ids exist than requested, n shrinks. For example, n=10 with 4 ids returns 4.
        if (totalIdsLen < n) {
            n = totalIdsLen;
        }
        java.util.Arrays.sort(totalIds);
        long[] result = ArrayUtil.reverseCopy(totalIds, n);
        return result;
    }

    public static long[] getAllItems(Map<String, VectorItem> vectorItemMap) {
        Collection<VectorItem> vectors = vectorItemMap.values();
        long[] dest = localBuf.get();
        int pos = 0;
        for (VectorItem vitem : vectors) {
            try {
                if (vitem == null)
                    continue;
                System.arraycopy(vitem.getItems(), 0, dest, pos, vitem.getLen());
                pos += vitem.getLen();
            }
            catch (Exception ex) {
                ApiLogger.warn(ex);
            }
        }
        // Copying out keeps the thread's buffer private so that later calls can reuse it.
        return java.util.Arrays.copyOf(dest, pos);
    }
}

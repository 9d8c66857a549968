/*
 * Merges the ids of several VectorItems into one array.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.data.Constants;

import java.util.Map;

public class VectorItemUtil {

    public static long[] getAllItems(Map<String, VectorItem> vectorItemMap) {
        // The scratch buffer gives each map entry MAX_RETURN_COUNT + VECTOR_THRESHOLD slots. Null
        // entries are skipped. If a copy would run past the buffer end, arraycopy throws before
        // copying anything, and that item is skipped after its error is printed.
        long[] dest = new long[(Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD) * vectorItemMap.size()];
        int pos = 0;

        for (VectorItem vitem : vectorItemMap.values()) {
            try {
                if (null == vitem) {
                    continue;
                }
                System.arraycopy(vitem.getItems(), 0, dest, pos, vitem.getLen());
                pos += vitem.getLen();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Trims the buffer to the ids actually copied, in map iteration order, with duplicates
        // kept. For example, items of lengths 3 and 2 give 5 ids.
        long totalIds[] = new long[pos];
        System.arraycopy(dest, 0, totalIds, 0, pos);
        return totalIds;
    }
}

/*
 * Helpers for inbox vectors. Most use the long[2][n] layout, where row 0 holds ids and row 1 holds
 * the flag at the same index; getDirecteds and getDirectedsFromDlvector read long[n][2] rows of
 * (id, flag), and one variant takes IdFlag lists. sortAndCut relies on removeInArray to drop
 * duplicate ids. The appendVector overloads join vectors, and the filter methods pick entries by
 * flag tests from StatusFlagUtil. The key builders turn a user id into a string key.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.StatusHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class InboxVectorUtil {
    /**
     * Find the index of the id in the vector
     * 
     * @param vector
     * @param id
     * @return
     */
    public static int findInArray(long[] vector, long id) {
        // -1 means not found and is also the result for a null or empty vector.
        int index = -1;
        if (vector == null || vector.length == 0) {
            return index;
        }

        // This is a linear scan that stops at the first match, so with duplicate ids the lowest
        // index is returned.
        for (int i = 0; i < vector.length; i++) {
            if (vector[i] == id) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static Set<Long> array2Set(long[] vector) {
        Set<Long> vectorSet = new HashSet<Long>();
        if (vector != null && vector.length > 0) {
            for (long id : vector) {
                vectorSet.add(id);
            }
        }
        return vectorSet;
    }

    /**
     * Remove a entry with the index in the vector
     * 
     * @param vector
     * @param inboxIndex
     * @return
     */
    public static long[] removeInArray(long[] vector, int inboxIndex) {
        // A null, empty or out-of-range case returns the same array reference, not a copy.
        if (vector == null || vector.length == 0) {
            return vector;
        } else if (inboxIndex < 0 || inboxIndex >= vector.length) {
            return vector;
        }

        // Example: {5,6,7} with index 1 copies {5}, then {7}, giving {5,7}. The first two branches
        // are single-copy cases of the general split.
        long[] newVector = new long[vector.length - 1];
        if (inboxIndex == 0) {
            System.arraycopy(vector, 1, newVector, 0, vector.length - 1);
        } else if (inboxIndex == vector.length - 1) {
            System.arraycopy(vector, 0, newVector, 0, vector.length - 1);
        } else {
            System.arraycopy(vector, 0, newVector, 0, inboxIndex);
            System.arraycopy(vector, inboxIndex + 1, newVector, inboxIndex,
                    vector.length - inboxIndex - 1);
        }
        return newVector;
    }

    /**
     * Remove duplicate ids, sort by id and leave the last entries with size "limited"
     * 
     * @param vector
     *            should be long[2][n]
     * @param limited
     * @return
     */
    public static long[][] sortAndCut(long[][] vector, int limited) {
        // Expects long[2][n] with a flag row at least as long as the id row; any other shape gives
        // null.
        if (vector == null || vector.length != 2 || vector[0] == null
                || vector[1] == null) {
            return null;
        }
        // The map keeps the first flag seen for each id. A later duplicate is removed from both
        // rows at i, and i-- re-checks the element that shifted into slot i. The caller's outer
        // array has its rows replaced in place.
        Map<Long, Long> map = new HashMap<Long, Long>();
        for (int i = 0; i < vector[0].length; i++) {
            long id = vector[0][i];
            long flag = vector[1][i];
            if (map.containsKey(id)) {
                vector[0] = removeInArray(vector[0], i);
                vector[1] = removeInArray(vector[1], i);
                i--;
            } else {
                map.put(id, flag);
            }
        }

        // Only the id row is sorted, so the flags are refilled from the map; this works because
        // ids are unique after the loop above.
        Arrays.sort(vector[0]);
        for (int i = 0; i < vector[0].length; i++) {
            long id = vector[0][i];
            long flag = map.get(id);
            vector[1][i] = flag;
        }
        // Keeps the largest `limited` ids, the tail of the ascending order. Example: ids {9,3,9,5}
        // and limited 2 dedupe to {9,3,5}, sort to {3,5,9} and cut to {5,9}, each with its own
        // flag.
        if (vector[0].length > limited) {
            long[] newIds = new long[limited];
            long[] newFlags = new long[limited];
            System.arraycopy(vector[0], vector[0].length - limited, newIds, 0,
                    limited);
            System.arraycopy(vector[1], vector[1].length - limited, newFlags, 0,
                    limited);
            vector[0] = newIds;
            vector[1] = newFlags;
        }
        return vector;
    }

    /**
     * 将二维数组形式的收件箱数据追加到原收件箱之后
     * 
     * @param vector
     *            待组合的收件箱
     * @param appended
     *            要添加的信息
     * @return
     */
    public static long[][] appendVector(long[][] vector, long[][] appended) {
        // With nothing to append, vector is returned as given, even if it is null.
        if (appended == null || appended.length == 0 || appended[0] == null
                || appended[0].length == 0) {
            return vector;
        }
        // A null vector or null rows become empty rows, so the copy below always has arrays to
        // grow.
        if (vector == null) {
            vector = new long[2][];
        }

        if (vector[0] == null) {
            vector[0] = new long[0];
        }

        if (vector[1] == null) {
            vector[1] = new long[0];
        }

        // Each row grows with copyOf, and the appended row is copied in at the old id-row length.
        // Example: ids {1,2} and flags {10,20} plus {3} and {30} give {1,2,3} and {10,20,30}.
        int oldLength = vector[0].length;
        vector[0] = Arrays.copyOf(vector[0],
                vector[0].length + appended[0].length);
        vector[1] = Arrays.copyOf(vector[1],
                vector[1].length
                        + appended[1].length);
        System.arraycopy(appended[0], 0, vector[0],
                oldLength, appended[0].length);
        System.arraycopy(appended[1], 0,
                vector[1], oldLength,
                appended[1].length);
        return vector;
    }

    /**
     * 将一维数组形式的收件箱数据追加到原收件箱之后
     * 
     * @param vector
     *            待组合的收件箱
     * @param appended
     *            要添加的信息
     * @return
     */
    public static long[] appendVector(long[] vector, long[] appended) {
        // Gives a new array whenever something is appended; otherwise vector is returned
        // unchanged, possibly null.
        if (appended == null || appended.length == 0) {
            return vector;
        }
        if (vector == null) {
            vector = new long[0];
        }

        int oldLength = vector.length;
        vector = Arrays.copyOf(vector, vector.length + appended.length);
        System.arraycopy(appended, 0, vector, oldLength, appended.length);
        return vector;
    }

    /**
     * All three key builders append a fixed suffix to the decimal user id, for example 42 gives
     * "42.ibv".
     */
    public static String getInboxVectorKey(long userId) {
        return userId + ".ibv";
    }

    public static String getMetaInboxVectorKey(long userId) {
        return userId + ".mib";
    }

    public static String getMetaInboxPageVectorKey(long userId) {
        return userId + ".mip";
    }

    /**
     * Returns only ids, in input order, with flags dropped. An entry is kept when filterByFlag
     * passes with the given mask, when feature 67108864 is not set (this test applies only if
     * needFilterDirected is true), and when its source is not in feedFilterAppIdsSet. Bad or empty
     * input gives an empty array.
     */
    public static long[] filterFeatures(long[][] vector, long filterFeatures,
            Set<Long> feedFilterAppIdsSet, boolean needFilterDirected) {
        if (vector == null || vector.length != 2 || vector[0].length == 0) {
            return new long[0];
        }

        List<Long> tmpMids = new LinkedList<Long>();
        for (int i = 0; i < vector[0].length; i++) {

            long id = vector[0][i];
            long flag = vector[1][i];

            // The message string, including the three checks, is built before ApiLogger.debug is
            // called, so those checks are evaluated once more for each entry.
            ApiLogger.debug("filterFeatures id:"+id+",flag:"+flag+",filter:"+filterFeatures+",filterByFlag:"+StatusFlagUtil.filterByFlag(flag, filterFeatures, false, false)+","+
                        "isDirected:"+StatusFlagUtil.checkFeature(flag, 67108864)+",isFilteredApp:"+isFilteredApp(flag,feedFilterAppIdsSet)+",apps:"+feedFilterAppIdsSet
                     );
            if (StatusFlagUtil.filterByFlag(flag, filterFeatures, false, false)
                    && !(needFilterDirected && StatusFlagUtil.checkFeature(flag, 67108864))
                    && !isFilteredApp(flag,feedFilterAppIdsSet)) {
                tmpMids.add(id);
            }
        }
        return ArrayUtil.toLongArr(tmpMids);
    }

    /**
     * Reads long[n][2] rows and returns matches in the long[2][m] layout. An entry must pass both
     * canShowCloseFriends and feature 67108864. Null or empty input gives null, as does no match.
     * Only the first row's width is checked, and a width other than 2 throws.
     */
    public static long[][] getDirecteds(long[][] actualIdFlags) {
        if (actualIdFlags == null || actualIdFlags.length == 0) {
            return null;
        }
        if (actualIdFlags[0].length != 2) {
            throw new IllegalAccessError(new StringBuilder(32).append(
                    "Only support filter for long[n][2], longitude=").append(
                    actualIdFlags[0].length).toString());
        }

        List<Long> tmpIds = new LinkedList<Long>();
        List<Long> tmpFlags = new LinkedList<Long>();
        for (int i = 0; i < actualIdFlags.length; i++) {
            long id = actualIdFlags[i][0];
            long flag = actualIdFlags[i][1];
            if (StatusHelper.canShowCloseFriends(flag)
                    && StatusFlagUtil.checkFeature(flag,
                            67108864)) {
                tmpIds.add(id);
                tmpFlags.add(flag);
            }
        }

        if (CollectionUtils.isNotEmpty(tmpIds)) {
            long[][] results = new long[2][0];
            results[0] = ArrayUtil.toLongArr(tmpIds);
            results[1] = ArrayUtil.toLongArr(tmpFlags);
            return results;
        }
        return null;
    }

    /**
     * The source is taken from the flag; a null set filters nothing.
     */
    public static boolean isFilteredApp(long flag,Set<Long> appIdsSet) {
        Long source = StatusFlagUtil.getSourceFromFlag(flag);
        if (appIdsSet != null && appIdsSet.contains(source)) {
            return true;
        }
        return false;
    }

    /**
     * Tests feature 67108864 alone, with no canShowCloseFriends check. Returns the same IdFlag
     * objects, gives an empty list when none match, and gives null for empty input.
     */
    public static List<IdFlag> getDirecteds(List<IdFlag> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return null;
        }
        List<IdFlag> directeds = new ArrayList<IdFlag>();
        for (IdFlag idFlag : ids) {
            long flag = idFlag.getFlag();
            if (StatusFlagUtil.checkFeature(flag,
                    67108864)) {
                directeds.add(idFlag);
            }
        }
        return directeds;
    }

    public static boolean isDirectedStatus(long flag) {
        return StatusFlagUtil.checkFeature(flag, 67108864);
    }

    /**
     * Unlike getDirecteds, this keeps the long[n][2] layout and selects with isCloseFriends. Input
     * of the wrong shape comes back unchanged, and no match gives long[0][2].
     */
    public static long[][] getDirectedsFromDlvector(long[][] vectors) {
        if (vectors == null || vectors.length == 0) {
            return vectors;
        }
        if (vectors[0].length != 2) {
            return vectors;
        }
        List<Long> tmpIds = new LinkedList<Long>();
        List<Long> tmpFlags = new LinkedList<Long>();
        for (int i = 0; i < vectors.length; i++) {
            long id = vectors[i][0];
            long flag = vectors[i][1];
            if (StatusFlagUtil.isCloseFriends(flag)) {
                tmpIds.add(id);
                tmpFlags.add(flag);
            }
        }
        long[][] results = new long[tmpIds.size()][2];
        for (int i = 0; i < tmpIds.size(); i++) {
            long id = tmpIds.get(i);
            long flag = tmpFlags.get(i);
            results[i][0] = id;
            results[i][1] = flag;
        }
        return results;
    }
}

/*
 * Builds and parses cache keys for feed-filter entries, edits long arrays by returning fresh
 * copies, and formats cache-clearing messages. Vector keys are "uid.ffvec" and item keys
 * "uid_type_objId.ffitem"; each parser reverses its builder and returns 0 or null on keys of the
 * wrong shape. The array helpers handle null and empty input without throwing and, when they
 * change anything, return a new array rather than altering the one passed in. isFilteredApp checks
 * a status flag's source against a set of app ids.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.model.StatusFlagUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class FeedFilterHelper {
    /**
     * 不感兴趣向量的key
     *
     * @param uid
     * @return
     */
    public static String getFeedFilterVectorKey(long uid) {
        // Example: uid 42 gives "42.ffvec".
        return String.valueOf(uid) + ".ffvec";
    }

    /**
     * 不感兴趣项的key
     *
     * @param uid
     * @param type
     * @param objId
     * @return
     */
    public static String getFeedFilterItemKey(long uid, short type, long objId) {
        // Example: uid 42, type 3, objId 1001 give "42_3_1001.ffitem".
        StringBuilder sb = new StringBuilder();
        sb.append(uid).append("_").append(type).append("_").append(objId)
                .append(".ffitem");
        return sb.toString();
    }

    /**
     * 从不感兴趣向量key中提取uid<br/>
     * from xxx.ffvec to xxx
     *
     * @param key
     * @return 返回0，表示解析失败
     */
    public static long getUidFromFeedFilterVectorKey(String key) {
        long uid = 0;

        // Returns 0 for null, empty, or keys without the suffix, and for a bare ".ffvec" where pos
        // is 0; a non-numeric prefix throws NumberFormatException.
        if (StringUtils.isNotEmpty(key) && key.endsWith(".ffvec")) {
            int pos = key.lastIndexOf(".ffvec");
            if (pos > 0) {
                String subKey = key.substring(0, pos);
                uid = Long.parseLong(subKey);
            }
        }

        return uid;
    }

    /**
     * from xxx_xxx_xxx.ffitem to xxx,xxx,xxx
     *
     * @param key
     * @return
     */
    public static Object[] getIdsFromFeedFilterItemKey(String key) {
        // Returns null unless the key ends in ".ffitem", has text before it, and splits into
        // exactly three parts; a part that fails to parse throws NumberFormatException.
        if (StringUtils.isNotEmpty(key) && key.endsWith(".ffitem")) {
            int pos = key.lastIndexOf(".ffitem");
            if (pos <= 0) {
                return null;
            }

            String subKey = key.substring(0, pos);

            String[] array = subKey.split("_");
            if (array.length == 3) {
                Object[] result = new Object[3];
                long uid = Long.parseLong(array[0]);
                short type = Short.parseShort(array[1]);
                long objId = Long.parseLong(array[2]);

                // Values are boxed as Long, Short and Long, in the order uid, type, objId.
                result[0] = uid;
                result[1] = type;
                result[2] = objId;

                return result;
            }
        }

        return null;
    }

    /**
     * List转换成long数组表示
     *
     * @param list
     * @return
     */
    public static long[] list2PrimitiveArray(List<Long> list) {
        // Null or empty input returns null rather than an empty array; a null element throws
        // NullPointerException when unboxed.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }

        long[] array = new long[list.size()];

        for (int i = 0; i < list.size(); i++) {
            long l = list.get(i);
            array[i] = l;
        }

        return array;
    }

    /**
     * 数组首部插入元素，并返回新生成的数组<br/>
     * 原始数组元素的顺序不变
     *
     * @param array
     * @param item
     * @return
     */
    public static long[] arrayInsertFirst(long[] array, long item) {
        // A null or empty array yields a new one-element array holding item.
        if (ArrayUtils.isEmpty(array)) {
            array = new long[1];
            array[0] = item;
            return array;
        }

        // Example: [7, 8] with item 5 gives [5, 7, 8].
        long[] newArray = new long[array.length + 1];

        newArray[0] = item;
        System.arraycopy(array, 0, newArray, 1, array.length);

        return newArray;
    }

    /**
     * 删除最后一个元素，并返回新生成的数组<br/>
     * 若原数组不包含任何元素，则直接返回原始数组
     *
     * @param array
     * @return
     */
    public static long[] arrayDeleteLast(long[] array) {
        // A one-element array becomes an empty array; null is returned as null.
        if (ArrayUtils.isNotEmpty(array)) {
            int newLength = array.length - 1;
            long[] newArray = new long[newLength];

            if (newLength > 0) {
                System.arraycopy(array, 0, newArray, 0, newLength);
            }

            return newArray;
        } else {
            return array;
        }
    }

    /**
     * 删除指定位置的元素，并返回新生成的数组<br/>
     * 原始数组元素的相对位置保持不变<br/>
     * 若删除位置不合法或原数组不包含任何元素，则直接返回原始数组<br/>
     *
     * @param array
     * @param index
     * @return
     */
    public static long[] arrayDelete(long[] array, int index) {
        if (ArrayUtils.isNotEmpty(array)) {
            // An out-of-range index returns the same array object, not a copy. Example: [5, 6, 7]
            // with index 1 gives [5, 7].
            if (index >= 0 && index < array.length) {
                long[] newArray = new long[array.length - 1];

                int pos = 0;
                for (int i = 0; i < array.length; i++) {
                    if (i == index) {
                        continue;
                    }
                    newArray[pos] = array[i];
                    pos++;
                }

                return newArray;
            } else {
                return array;
            }
        } else {
            return array;
        }
    }

    /**
     * 从原数组中删除指定的元素
     *
     * @param array
     * @param item
     * @return
     */
    public static long[] arrayDelete(long[] array, long item) {
        List<Long> list = array2List(array);
        if(list.contains(item))
            list.remove(Long.valueOf(item));
        return ArrayUtil.toLongArr(list);
    }

    /**
     * 数组转List
     *
     * @param array
     * @return
     */
    public static List<Long> array2List(long[] array) {
        // Null or empty input gives an empty, modifiable list, never null.
        List<Long> list = new ArrayList<Long>();

        if(ArrayUtils.isEmpty(array)){
            return list;
        }

        for (long id : array) {
            list.add(id);
        }

        return list;
    }
    /**
     * 生成清除主站cache的消息
     *
     * @param uid
     * @param action 用户的操作,例如drop,follow等
     * @return
     */
    public static String getClearMainsiteCacheMsg(long uid, String action) {
        StringBuilder sb = new StringBuilder();
        // Example: uid 42 and action "follow" give {"act":"follow","info":{"fromuid":42}}.
        sb.append("{\"act\":\"").append(action).append("\",\"info\":{\"fromuid\":").append(uid).append("}}");
        return sb.toString();
    }

    /**
     * Unlike getClearMainsiteCacheMsg, the uid goes under "uid", and an "appids" array with the
     * one app id is added only when appId is positive.
     */
    public static String getClearMainsiteCacheMsgForApp(long uid, String action, long appId){
        JsonBuilder info = new JsonBuilder();
        info.append("uid", uid);
        if(appId > 0)
            info.appendLongArr("appids", new long[]{appId});
        JsonBuilder jb = new JsonBuilder();
        jb.append("act", action);
        jb.append("info", info.flip());

        return jb.flip().toString();
    }

    public static boolean isFilteredApp(long flag, Set<Long> appIdsSet) {
        // True only when the set is non-null and holds the source taken from the flag.
        Long source = StatusFlagUtil.getSourceFromFlag(flag);
        if (appIdsSet == null || !appIdsSet.contains(source))
            return false;
        else
            return true;
    }
}

/*
 * Keeps a fixed-capacity array of [id, value] rows sorted ascending by id, with len counting the
 * rows in use and the rest of the array left as spare. Inserts find their slot by a binary search
 * on the id column, and once the array is full the lowest-id rows are dropped so the highest ids
 * are kept. Lookups and deletes use the same search helper, which can also scan the unsorted value
 * column. Subclasses change the capacity by overriding initVectorSize, which both constructors
 * call before allocating the array.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 用于存储一个key-value对结构的map(DoubleLongitudeVectorTable),
 * value为id和数值组成的item{id, value}的数对。一般用于缓存以uid为key，
 * 计数等值为value的item的数组频繁进行增删改的场景。
 */
public class DoubleLongitudeVectorItemValue implements Serializable {
    private static final long serialVersionUID = 4421025015078007625L;
    /**
     * 预开辟的存放长度
     */
    protected int vectorSize = Constants.MAX_SPEC_VECTOR_SIZE;
    /**
     * 当前item个数
     */
    protected int len;
    /**
     * 存放长度为vectorSize+THRESHOLD的[id][value]数组
     */
    protected long[][] idFlags;
    /**
     * 错误id区分正常id的分界, key用于id
     */
    public static final long INVALID_ID_BEGIN = 4500000000000000L;

    public DoubleLongitudeVectorItemValue() {
        initVectorSize();
        // The extra VECTOR_THRESHOLD rows let inserts grow past vectorSize before a trim is
        // forced; the whole array is allocated here and never resized.
        idFlags = new long[vectorSize + Constants.VECTOR_THRESHOLD][2];
        len = 0;
    }

    /**
     * 初始化时要求前面的数据有序存放(以id升序)
     * 
     * @param orderedIds
     * @param size
     */
    public DoubleLongitudeVectorItemValue(long[][] orderedIds, int size) {
        // Called before allocation, so an override decides the array length here too.
        initVectorSize();
        // Only the first row's width is checked, so an empty input passes this test.
        if ((orderedIds.length > 0) && (orderedIds[0].length != 2)) {
            ApiLogger.error(new StringBuilder().append("Error: malformed dlvector").append(orderedIds));
            throw new IllegalArgumentException("Error: malformed dlvector" + orderedIds);
        }
        // When more than vectorSize rows are given, only the last vectorSize are kept, which are
        // the highest ids because the input is ascending; e.g. size 10 with vectorSize 7 gives
        // startPos 3, so rows 3..9 are copied and len is 7.
        len = size <= vectorSize ? size : vectorSize;
        idFlags = new long[vectorSize + Constants.VECTOR_THRESHOLD][2];
        // System.arraycopy copies row references, so the stored pairs are the caller's own long[]
        // rows.
        int startPos = (size > vectorSize) ? size - vectorSize : 0;
        // 批量赋值
        System.arraycopy(orderedIds, startPos, idFlags, 0, len);
    }

    /**
     * 预留给子类重写该方法来自定义数组缓存长度
     */
    protected void initVectorSize() {
        vectorSize = Constants.MAX_SPEC_VECTOR_SIZE;
    }

    /**
     * 按id有序插入item,允许在不溢出的情况以溢出状态添加,并在溢出时裁剪掉低位部分。
     * 
     * @param id
     * @param value
     * @return 如果是成功添加item,返回true, 如果发现溢出状态,返回false
     */
    public boolean addItemWithoutOrder(final long id, final long value) {
        // The search helper reads its first and last rows before looping and so needs at least one
        // row; an empty vector is filled directly.
        if (len == 0) {
            idFlags[0][0] = id;
            idFlags[0][1] = value;
            len = 1;
            return true;
        } else if (len + 1 > vectorSize + Constants.VECTOR_THRESHOLD) {
            // 拷贝高位部分
            // [123456789] vectorSize = 7
            // [----56789]
            long[][] temp = new long[vectorSize][2];
            // Full case, when len equals vectorSize + VECTOR_THRESHOLD: the rows from index
            // VECTOR_THRESHOLD to the end hold the highest vectorSize ids, so this copy drops the
            // lowest VECTOR_THRESHOLD rows.
            System.arraycopy(idFlags, Constants.VECTOR_THRESHOLD, temp, 0, vectorSize);
            // The new id is searched only among the kept rows; if present, its stored value stays
            // unchanged and len becomes vectorSize, otherwise it goes into its sorted slot and len
            // becomes vectorSize + 1.
            int index = indexedBinarySearch(temp, id, 0, temp.length - 1, true);
            if (index < 0) {
                // 插入数据
                long[][] newTemp = new long[temp.length + 1][2];
                System.arraycopy(temp, 0, newTemp, 0, -index - 1);
                System.arraycopy(temp, -index - 1, newTemp, -index, temp.length + index + 1);
                newTemp[-index - 1][0] = id;
                newTemp[-index - 1][1] = value;
                temp = newTemp;
            }
            len = temp.length;
            System.arraycopy(temp, 0, idFlags, 0, len);
            // False tells the caller a trim happened, whether or not the id was new.
            return false;
        } else {
            // Normal case; an id already present returns true without overwriting its value.
            int index = indexedBinarySearch(idFlags, id, 0, len - 1, true);
            if (index < 0) {
                // A negative result encodes the slot as -index - 1; e.g. ids [10, 20, 30] and id
                // 25 give index -3 and slot 2, so rows 0..1 are copied as they are, len + index +
                // 1 = 1 row moves from 2 to 3, and 25 goes to row 2.
                long[][] temp = new long[len + 1][2];
                System.arraycopy(idFlags, 0, temp, 0, -index - 1);
                System.arraycopy(idFlags, -index - 1, temp, -index, len + index + 1);
                temp[-index - 1][0] = id;
                temp[-index - 1][1] = value;
                len = temp.length;
                // The capacity check above ensures the grown rows fit back into the fixed array.
                System.arraycopy(temp, 0, idFlags, 0, len);
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * 过滤掉大于INVALID_ID_BEGIN的错误id
     * 
     * @deprecated
     * 
     * @param temp
     * @return
     */
    @Deprecated
    public static long[][] filterErrorIds(long[][] temp) {
        // Rows with id <= INVALID_ID_BEGIN are collected in their original order into parallel
        // lists, then packed into a new array of exactly that size; the input array is not
        // changed.
        LinkedList<Long> id = new LinkedList<Long>();
        LinkedList<Long> count = new LinkedList<Long>();
        for (int i = 0; i < temp.length; i++) {
            long tempId = temp[i][0];
            long tempFlag = temp[i][1];
            if (tempId <= INVALID_ID_BEGIN) {
                id.add(tempId);
                count.add(tempFlag);
            }
        }
        long[][] idArr = new long[id.size()][2];
        for (int i = 0; i < id.size(); i++) {
            idArr[i][0] = id.get(i).longValue();
            idArr[i][1] = count.get(i).longValue();
        }
        return idArr;
    }

    /**
     * 通过不断的移位得以删除id
     * 
     * @param id
     * @return 成功删除原来那个id, 或者当前id为删除也不会抛异常(当前需求不需要对此作显式区分)
     */
    public boolean deleteItem(final long id) {
        return deleteItem(id, true);
    }

    /**
     * 通过不断的移位得以删除id
     * 
     * @param id
     * @param isDeleteByKey
     * @return
     */
    public boolean deleteItem(final long id, boolean isDeleteByKey) {
        // The search helper needs at least one row, so an empty vector returns at once.
        if (len < 1) {
            return true;
        }
        // With isDeleteByKey false, the value column is searched, and the first row holding the
        // value is deleted.
        int delIndex = indexedBinarySearch(idFlags, id, 0, len - 1, isDeleteByKey);
        // Deleting the last used row only shrinks len; the old row stays in the array past len.
        if (delIndex == len - 1) {
            // len -1 即是删除最后元素, 即是直接修改长度
            len--;
        } else if (delIndex >= 0) {
            // Shifts the rows after delIndex one place left; a negative delIndex, meaning not
            // found, changes nothing, and true is returned in every case.
            System.arraycopy(idFlags, delIndex + 1, idFlags, delIndex, len - 1 - delIndex);
            len--;
        }
        return true;
    }

    /**
     * 从缓存数组中二分查找指定的id
     * 
     * @param id
     * @return
     */
    public boolean contains(final long id) {
        return contains(id, true);
    }

    /**
     * 从缓存数组中二分查找指定的id
     * 
     * @param id
     * @param isSearchKey
     * @return
     */
    public boolean contains(final long id, boolean isSearchKey) {
        // len > 0 guards the helper's endpoint reads; with isSearchKey false the value column is
        // scanned row by row.
        if ((idFlags.length > 0) && (len > 0)) {
            int index = indexedBinarySearch(idFlags, id, 0, len - 1, isSearchKey);
            if (index >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 如果id存在，则返回对应的数值; 否则返回0.
     */
    public long getFlag(final long id) {
        // An absent id gives 0, the same as an id stored with value 0, so callers that must tell
        // them apart should call contains first.
        if ((idFlags.length > 0) && (len > 0)) {
            int index = indexedBinarySearch(idFlags, id, 0, len - 1, true);
            if (index >= 0) {
                return idFlags[index][1];
            }
        }
        return 0;
    }

    /**
     * @return 返回存放id的数组
     */
    public long[][] getItems() {
        // Returns the internal array itself, including spare rows past len; only rows 0..len-1
        // hold data, and writes through it change this vector.
        return idFlags;
    }

    /**
     * @return 返回存放的id的个数
     */
    public int getLen() {
        return len;
    }

    /**
     * 仅用于调试, 避免使用如 + operator的方法.
     */
    @Override
    public String toString() {
        // Each row prints as id=value followed by ", ", including the last one.
        if (len == 0) {
            return "[dlvector: len=0]";
        }
        StringBuilder sb = new StringBuilder(15 * len).append("[dlvector: ");
        for (int i = 0; i < len; i++) {
            sb.append(idFlags[i][0]).append("=").append(idFlags[i][1]).append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 查找对应index的索引
     * 
     * @param values
     * @param key
     * @param fromIndex
     * @param toIndex
     * @param isSearchKey
     * @return 找到时返回索引, 否则返回-(插入位置+1)
     */
    private static int indexedBinarySearch(final long[][] values, final long key,
            final int fromIndex, final int toIndex, final boolean isSearchKey) {
        // Column 0 holds ids and column 1 holds values.
        int searchIndex = isSearchKey ? 0 : 1;
        // The value column is not sorted, so it is scanned row by row; a missing value gives -1.
        if (!isSearchKey) {
            for (int i = fromIndex; i <= toIndex; i++) {
                if (values[i][searchIndex] == key) {
                    return i;
                }
            }
            return -1;
        }
        int low = fromIndex, high = toIndex;
        // Keys at either end return without looping; these reads need a non-empty range, which
        // every caller ensures.
        if (key == values[low][searchIndex]) {
            return low;
        }
        if (key == values[high][searchIndex]) {
            return high;
        }
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final long midVal = values[mid][searchIndex];
            long cmp = midVal - key;
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // On a miss, low is the slot where key belongs; e.g. ids [10, 20, 30] with key 5 end with
        // low 0 and return -1.
        return -(low + 1); // key not found.
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof DoubleLongitudeVectorItemValue)) {
            return false;
        } else {
            DoubleLongitudeVectorItemValue v = (DoubleLongitudeVectorItemValue) o;
            // Equality depends only on len and rows 0..len-1, so vectors whose spare rows differ
            // can still be equal.
            if (v.len != this.len) {
                return false;
            }
            long[][] otherIdFlags = v.idFlags;
            for (int i = 0; i < this.len; i++) {
                if (this.idFlags[i][0] != otherIdFlags[i][0]) {
                    return false;
                } else {
                    if (this.idFlags[i][1] != otherIdFlags[i][1]) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Mixes len and the low 32 bits of each id and value in the first len rows, the same rows
        // that equals compares.
        int result = 17;
        result = 37 * result + this.len;
        for (int i = 0; i < this.len; i++) {
            result = 37 * result + (int) this.idFlags[i][0];
            result = 37 * result + (int) this.idFlags[i][1];
        }
        return result;
    }
}

/*
 * Keeps a bounded vector of long ids in an array of MAX_RETURN_COUNT + VECTOR_THRESHOLD slots.
 * Only the first len slots are in use, and they are expected to be ascending because the instance
 * methods find ids with indexedBinarySearch. Inserts into a non-empty vector drop ids above
 * INVALID_ID_BEGIN, and when the array is full they also drop its smallest VECTOR_THRESHOLD ids.
 * The static helpers apply similar bounded rules to arrays owned by the caller and return a
 * length.
 */
package cn.galvevio.api.cache;

import cn.galvevio.api.data.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VectorItemValue implements Serializable {
	/**
	 * isErrorId rejects ids strictly greater than this, while the static helpers treat ids below
	 * it as valid.
	 */
	public static final long INVALID_ID_BEGIN = 4500000000000000L;
	private static final long serialVersionUID = 4421025015078007625L;
	private long[] ids;
	private int len;

	public VectorItemValue() {
		ids = new long[Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD];
		len = 0;
	}

	/**
	 * At most MAX_RETURN_COUNT entries are kept, taken from the tail. With size = MAX_RETURN_COUNT
	 * + 3, startPos is 3 and orderedIds[3..size) is copied, so for ascending input the largest ids
	 * survive.
	 */
	public VectorItemValue(long[] orderedIds, int size) {
		len = size <= Constants.MAX_RETURN_COUNT ? size
				: Constants.MAX_RETURN_COUNT;
		ids = new long[Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD];
		int startPos = size > Constants.MAX_RETURN_COUNT ? size
				- Constants.MAX_RETURN_COUNT : 0;
		System.arraycopy(orderedIds, startPos, ids, 0, len);
	}
	
	/**
	 * 用这个方法，无序添加
	 */
	public boolean addItemWithoutOrder(long id){
		if (len == 0) {
			ids[0] = id;
			len = 1;
			return true;
		}
		// This branch runs only when len equals the capacity. ids[VECTOR_THRESHOLD..] then holds
		// the MAX_RETURN_COUNT largest ids, so the smallest VECTOR_THRESHOLD ids are dropped.
		if (len + 1 > Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD) {
			// 已经超过最大，所以保留后面的MAX_RETURN_COUNT个，丢前面的VECTOR_THRESHOLD个
			long[] temp = new long[Constants.MAX_RETURN_COUNT];
			System.arraycopy(ids, Constants.VECTOR_THRESHOLD, temp, 0, Constants.MAX_RETURN_COUNT);
			// 在保留的部分中查找一下
			int index = indexedBinarySearch(temp, id, 0, temp.length - 1);
			if (index < 0) {
				// 更新,从中间插入
				long[] newTemp = new long[temp.length + 1];
				System.arraycopy(temp, 0, newTemp, 0, -index - 1);
				System.arraycopy(temp, -index - 1, newTemp, -index, temp.length
						+ index + 1);
				newTemp[-index - 1] = id;
				temp = newTemp;
			}
			temp = filterErrorIds(temp);
			//赋值回
			len = temp.length;
			System.arraycopy(temp, 0, ids, 0, len);
			// Returning false signals that trimming happened, even when the id itself was
			// inserted.
			return false;
		}
		//需要整理一下，
		int  index = indexedBinarySearch(ids, id, 0, len - 1);
		if (index < 0) {
			//更新,从中间插入
			long[] temp = new long[len + 1];
			System.arraycopy(ids, 0, temp, 0, -index - 1);
			// Example: for ids [3,7,9] and id 5, index is -2, so 5 goes into slot 1. [3] is copied
			// before it and the 2 entries 7,9 after it, giving [3,5,7,9].
			System.arraycopy(ids, -index - 1, temp, -index, len + index + 1);
			temp[-index - 1] = id;
			temp = filterErrorIds(temp);
			//赋值回
			len = temp.length;
			System.arraycopy(temp, 0, ids, 0, len);
		}
		return true;
	}
	/**
	 * 如果有错误的id出现，过滤去掉
	 */
	public static long[] filterErrorIds(long[] temp){
		List<Long> idList = new ArrayList<Long>(temp.length);
		for (long tempId : temp){
			if (!isErrorId(tempId)){
				idList.add(tempId);
			}
		}
		long[] idArr = new long[idList.size()];
		int i = 0;
		for (long tempId : idList){
			idArr[i++] = tempId;
		}
		return idArr;
	}
	public static boolean isErrorId(long id){
		if (id > INVALID_ID_BEGIN){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 用了前N位
	 * 
	 */
	public boolean deleteItem(long id) {
		if (len < 1) {
			return true;
		}
		int delIndex = indexedBinarySearch(ids, id, 0, len - 1);
		// Removing the last entry only shrinks len. An absent id gives a negative index, so it
		// matches neither branch and the vector stays unchanged.
		if(delIndex == len-1){
			len--;
		}else if(delIndex>=0){
			System.arraycopy(ids, delIndex + 1, ids, delIndex, len - 1 - delIndex);
			len--;
		}
		return true;
	}

	public boolean contains(long id) {
		if (ids.length > 0 && len > 0) {
			int index = indexedBinarySearch(ids, id, 0, len - 1);
			return index >= 0;
		}else
			return false;
	}

	public long[] getItems() {
		return ids;
	}

	public int getLen() {
		return len;
	}

	// Like the JDK implementation, but searching longs directly. 逻辑参考自JDK的Arrays.binarySearch()
	public static int indexedBinarySearch(long[] values, long key, int fromIndex, int toIndex) {
		int low = fromIndex;
		int high = toIndex;
		if(key == values[low]){
			return low;
		}else if(key == values[high]){
			return high;
		}
		
		while (low <= high) {
			int mid = (low + high) >>> 1;
			long midVal = values[mid];
			long cmp = midVal - key;
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid; // key found
		}
		// A miss encodes insertion point p as -(p+1), so it is always negative; callers recover p
		// as -index-1.
		return -(low + 1); // key not found.
	}

	public static int addItemWithOrder(long[] src, int len, long id) {
		int pos = Arrays.binarySearch(src, 0, len, id);
		if (pos >= 0)
			return len;// dup
		// src needs at least len+1 slots. Once len reaches MAX_RETURN_COUNT + VECTOR_THRESHOLD/2,
		// the first len - MAX_RETURN_COUNT entries, which are the smallest, become Long.MAX_VALUE,
		// so the sort moves them to the end.
		src[len] = id;
		if (len >= Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD/2) {
			Arrays.fill(src, 0, len - Constants.MAX_RETURN_COUNT, Long.MAX_VALUE);
		}
		Arrays.sort(src, 0, len + 1);
		// Counting the sorted entries up to this value gives the number of ids below
		// INVALID_ID_BEGIN, which excludes the Long.MAX_VALUE fillers; that count is the new
		// length.
		pos = Arrays.binarySearch(src, 0, len + 1, 4499999999999999L);		
		return pos >= 0 ? pos + 1 : -pos - 1;
	}

	public static int addItemWithDupCheck(long[] src, int len, long id) {
		// This scans every slot of src, not only the first len, and returns -1 on a match. Ids
		// stay in insertion order, and the oldest VECTOR_THRESHOLD are shifted out once the count
		// passes the bound.
		for (long k : src) {
			if (k == id)
				return -1;
		}
		src[len] = id;
		len++;
		if (len > Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD/2) {
			len=len-Constants.VECTOR_THRESHOLD;
			System.arraycopy(src, Constants.VECTOR_THRESHOLD, src, 0, len);
		}
		return len;
	}

	public static int addItemWithOrder2(long[] src, int len, long id) {
		long[] temp = new long[Constants.MAX_RETURN_COUNT
				+ Constants.VECTOR_THRESHOLD];
		int pos = Arrays.binarySearch(src, 0, len, id);
		if (pos >= 0)
			return len;
		int len2 = -pos - 1;
		System.arraycopy(src, 0, temp, 0, len2);
		temp[len2] = id;
		System.arraycopy(src, len2, temp, len2 + 1, len - len2);
		len2 = 0;
		// The len - MAX_RETURN_COUNT smallest ids are skipped when temp is copied back.
		if (len >= Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD/2) {
			len2 = len - Constants.MAX_RETURN_COUNT;
		}
		len = len + 1 - len2;
		System.arraycopy(temp, len2, src, 0, len);
		//丢掉大于4级别的数据
		int pos2 = Arrays.binarySearch(src, 0, len, 4499999999999999L);
		return pos2 >= 0 ? pos2 + 1 : -pos2 - 1;		
	}

	public static int removeItem(long[] src, int len, long id) {
		int pos1 = Arrays.binarySearch(src, 0, len, id);
		if (pos1 < 0)
			return -1;
		// The removed slot gets Long.MAX_VALUE, so the sort moves it past the valid ids and the
		// returned length excludes it.
		src[pos1] = Long.MAX_VALUE;
		// might just need to swap it to the end
		Arrays.sort(src, 0, len);
		//丢掉大于4级别的数据
		int pos  = Arrays.binarySearch(src, 0, len, 4499999999999999L);
		return pos >= 0 ? pos + 1 : -pos - 1;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof VectorItemValue))
			return false;
		VectorItemValue v = (VectorItemValue) o;
		if (this.len != v.getLen())
			return false;
		long[] vs = v.ids;
		// Only the first len slots are compared; hashCode likewise reads only those slots, keeping
		// equal objects' hashes equal.
		for (int i = 0; i < this.len; i++) {
			if (this.ids[i] != vs[i])
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.len;
		for(int i=0;i<this.len; i++){
			result = 37 * result +(int)this.ids[i];
		}
		return result;
	}

	@Override
	public String toString() {
		if (this.len == 0)
			return "[VectorItemValue: len=0]";

		StringBuilder sb = new StringBuilder(15 * this.len).append(
				"[VectorItemValue: ");
		for (int i = 0; i < this.len; i++) {
			sb.append(this.ids[i]).append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
	public static final long[] EMPTY_ITEM = new long[0];
	public long[] getActualItems(){
		if(len <= 0){
			// An empty vector returns the shared EMPTY_ITEM and a full one returns the backing
			// array; otherwise the result is a copy of the first len ids.
			return VectorItemValue.EMPTY_ITEM;
		}else if(len >= this.ids.length){
			return this.ids;
		}else{
			return Arrays.copyOf(this.ids, this.len);
		}
	}	
	
	public static void main(String[] args)
	{
		
	long[] src = new long[] { 1, 2, 3, 19, 0, 0, 0, 0 };
	int len = VectorItemValue.addItemWithDupCheck(src, src.length - 4, 19);
	len = VectorItemValue.addItemWithDupCheck(src, src.length-4, 8);
	// 2 is already in src, so this call returns -1 and the program prints "len: -1" followed by no
	// ids.
	len = VectorItemValue.addItemWithDupCheck(src, src.length-3, 2);
	System.out.println("len: " + len);
	for(int i=0; i<len; i++) System.out.println(src[i]);
	}
}

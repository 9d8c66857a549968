/*
 * Keeps a bounded, ascending array of post ids for fast tail paging, with len marking how many
 * leading slots are live and minId and maxId tracking the ends. flushVectorValue is the
 * normalising path: getInstance and batchAdd send ids through it to sort, deduplicate and keep the
 * largest 2000, after which the backing array is exactly len long. The single-item edits work in
 * place on a buffer of MAX_TAIL_RETURN_COUNT + VECTOR_THRESHOLD slots, which chechArray restores
 * when the array is shorter. They rely on binary search, so the live prefix must stay ascending.
 */
package cn.galvevio.api.cache;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 用于Wap端快速翻页插入的数据类型</p>
 */
public class TailVectorItemValue implements Serializable{
    private static final long serialVersionUID = -7548058911783950545L;
	private static final Log log = LogFactory.getLog("mblogapi");
	/**
	 * Upper bound enforced by canAdd and by the trimming in flushVectorValue.
	 */
	public static final int MAX_TAIL_VECTOR_SIZE = 2000;

	private long minId;//当前vector中包含的最小的微博ID号。
    private long maxId;//当前vector中包含的最大的微博ID号。
    private long previousMaxId;//上一次，执行ad的对应的微博最大的id
    /**
     * Count of live entries; ids may be longer, and slots past len are ignored by searches.
     */
    private int len;
    private long[] ids;
    
    
	public TailVectorItemValue() {
		this.ids = new long[Constants.MAX_TAIL_RETURN_COUNT + Constants.VECTOR_THRESHOLD];
		this.len = 0;
	}
	
    /**
     * Keeps only the last MAX_TAIL_RETURN_COUNT entries of an ascending input; if size exceeds
     * that count by 5, startPos is 5 and the first five ids are dropped. minId and maxId assume
     * the input is ascending.
     */
    public TailVectorItemValue(long[] orderedIds, int size) {
		this.len = size <= Constants.MAX_TAIL_RETURN_COUNT ? size : Constants.MAX_TAIL_RETURN_COUNT;
		this.ids = new long[Constants.MAX_TAIL_RETURN_COUNT + Constants.VECTOR_THRESHOLD];
		int startPos = (size > Constants.MAX_TAIL_RETURN_COUNT)? (size - Constants.MAX_TAIL_RETURN_COUNT) : 0; 
		System.arraycopy(orderedIds, startPos, this.ids, 0, this.len);
		if (this.len > 0) {
			this.minId = this.ids[0];
			this.maxId = this.ids[this.len - 1];
		}
	}
    
    public static TailVectorItemValue getInstance(long[] ids, long previousMaxId)
    {
    	// Returns null for a null or empty array.
    	if (ids ==null || ids.length ==0)return null;
    	TailVectorItemValue itemValue = new TailVectorItemValue();
    	itemValue.setPreviousMaxId(previousMaxId);
    	flushVectorValue(itemValue, ids);
    	return itemValue;
    }
    
    /**
     * 是否可以在此VectorItemValue中加入此id列表，若加入后将超过2000，则返回false，否则返回true
     * @param ids 要加入的id列表
     * @return 是否可以加入
     */
    public boolean canAdd(long[] ids) {
    	if (ids==null || ids.length==0) return false;
    	// Example: with 1990 live ids, adding 11 gives 2001, which exceeds 2000, so the result is
    	// false.
    	int curLen=ids.length;
    	if(curLen + getLen() > MAX_TAIL_VECTOR_SIZE)
    	{
    		return false;
    	} 
    	return true;
    }

    /**
     * 批量添加ids，若deleteWhenExpire为false且加入后超出范围，则不加入并返回false，否则所有ids将被全部加入
     * @param ids 要加入的ids
     * @param deleteWhenExpire 是否超出预先范围，删除之前的ID
     * @return true or false
     */
    public boolean batchAdd(long[] ids, boolean deleteWhenExpire) {
    	// When deleteWhenExpire is true the size check is skipped, and flushVectorValue later
    	// trims the merged list to the largest 2000 ids.
    	if(!deleteWhenExpire && !canAdd(ids))
    	{
    		log.warn("TailVectorItemValue is FULL, can not add any more!");
    		return false;
    	} 
    	    	
    	int len = ids.length;
    	// Merges the live prefix with the new ids, then re-sorts and deduplicates through
    	// flushVectorValue, so callers need not pass ids in order.
    	long[] tempIds = new long[len+this.len];
    	System.arraycopy(this.ids,0,tempIds,0,getLen());
    	System.arraycopy(ids,0,tempIds,this.len,len);
    	flushVectorValue(this, tempIds);
    	return true;
    }
    
    public int binarySearch(long id)
    {
    	// Non-positive ids give -1; otherwise the result follows Arrays.binarySearch, returning
    	// the index or minus the insertion point minus one.
    	if (id <= 0) return -1;
    	return Arrays.binarySearch(ids, 0, len, id);
    }
    
    /**
     * 重新刷新followVectorValue的item，覆盖原有的item,对array进行格式校验，无序或者重复的清洗掉，超过 2000 的删除前面的id
     * @param itemValue
     * @param ids
     */
    public static void flushVectorValue(TailVectorItemValue itemValue, long[] ids)
    {
    	int len = ids.length;
    	
    	// Any input that is not strictly ascending is sorted ascending and
    	// deduplicated in place.
    	if(len > 1 && !isAscending(ids))
    	{
    		// Sorts the caller's array in place. Example: [5,3,5,1] sorts to [1,3,5,5], the loop
    		// keeps [1,3,5] at the front, and len becomes 3.
    		Arrays.sort(ids);
    		int index = 1;
    		long m = ids[0], n = 0L;
    		long[] tempIds = new long[len];
    		System.arraycopy(ids, 0, tempIds, 0, len);
    		for(int i=1; i<len; i++)
        	{
        		n = tempIds[i];
            	if(m != n)
            	{
            		ids[index++] = n;
            	}
            	m=n;
        	}
    		len = index;
    	}
    	
    	// 处理超过2000的情况；丢弃较小的ID，保留后面2000条
    	if(len>MAX_TAIL_VECTOR_SIZE)
    	{
    		// Keeps the 2000 largest ids, because after sorting these are at the tail.
    		ids= Arrays.copyOfRange(ids, len-MAX_TAIL_VECTOR_SIZE, len);
    		len = MAX_TAIL_VECTOR_SIZE;
    	} else {
    		if(len<ids.length){
    			// Trims the array to exactly len, so setLen(ids.length) below equals the live
    			// count and no spare slots remain.
    			ids= Arrays.copyOfRange(ids, 0, len);
    			
    		}
    	}
    	long maxId = 0, minId = 0;
    	if(len>0){
    		maxId = ids[len-1];
    		minId = ids[0];
    	}else{
    		maxId = ids[0];
    		minId = ids[0];
    	}
		
    	itemValue.setIds(ids);
    	itemValue.setLen(ids.length);
		itemValue.setMaxId(maxId);
		itemValue.setMinId(minId);	
    }

    /**
     * 后续元素都小于首元素时返回true
     * @param ids
     * @return
     */
    public static boolean checkInOrder(long[] ids)
    {
    	// An empty array never enters the loop and returns true; any later element equal to or
    	// above the first returns false.
    	int len = ids.length;
    	if(len == 1)
    	{
    		return true;
    	}
    	long first = ids[0];
    	long second = 0;
    	for(int i=1; i<ids.length; i++)
    	{
    		second = ids[i];
    		if(first <= second)
    		{
    			return false;
    		}
    	}
    	return true;
    }

    private static boolean isAscending(long[] ids)
    {
    	// Strict comparison, so equal neighbours count as unordered and send the input through
    	// sort and deduplication.
    	for(int i=1; i<ids.length; i++)
    	{
    		if(ids[i-1] >= ids[i])
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
    public long[] getItems() {
        return ids;
    }
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public long getMinId() {
		return minId;
	}
	public void setMinId(long minId) {
		this.minId = minId;
	}
	public long getMaxId() {
		return maxId;
	}
	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}
	public long[] getIds() {
		return ids;
	}
	public void setIds(long[] ids) {
		this.ids = ids;
	}
	public long getPreviousMaxId() {
		return previousMaxId;
	}
	public void setPreviousMaxId(long previousMaxId) {
		this.previousMaxId = previousMaxId;
	}
	 
	/**
     * 从VectorItemValue中删除指定的item
     * @param id ID
     */
	public boolean deleteItem(long id){
		// An empty list counts as a successful delete.
		if(len<1){
			return true;
		}
		try{
			chechArray();
			// The last element needs only len to shrink. Any other hit shifts the tail left by
			// one. A miss (negative index) changes nothing and still returns true.
			int delIndex = VectorItemValue.indexedBinarySearch(ids, id, 0, len-1);
			if(delIndex ==len-1){
				len--;
			}else if(delIndex>=0){
				System.arraycopy(ids, delIndex + 1, ids, delIndex, len-1-delIndex);
				len--;
			}
			return true;
		}catch (Throwable e) {
			ApiLogger.warn(e.getMessage());
		}
		return false;
	}
	
	/**
     * 向VectorItemValue中添加指定的item，添加前必须校验还能否容纳id
     * @param id ID
     * @return
     */
    public boolean addItemWithoutOrder(long id) {
    	// First insert goes straight into slot 0 without a search.
    	if(len == 0){
    		this.ids[0] = id;
    		len = 1;
    		return true;
    	} else if (len+1>Constants.MAX_TAIL_RETURN_COUNT + Constants.VECTOR_THRESHOLD){//达到阈值才进行处理
    		// When full, compacts to the newest MAX_TAIL_RETURN_COUNT ids and inserts id in order
    		// if it is absent. It returns false even though len has changed.
    		long[] temp = new long[Constants.MAX_TAIL_RETURN_COUNT];
    		System.arraycopy(ids, len - Constants.MAX_TAIL_RETURN_COUNT, temp, 0, Constants.MAX_TAIL_RETURN_COUNT);
    		int index = VectorItemValue.indexedBinarySearch(temp, id, 0, temp.length-1);
    		if(index<0){
    			long[] temp2 = new long[temp.length+1];
    	        System.arraycopy(temp, 0, temp2, 0, -index-1);
    	        System.arraycopy(temp, -index-1, temp2, -index, temp.length+index+1);
    	        temp2[-index-1] = id;
    	        temp = temp2;
    		}
	        temp = VectorItemValue.filterErrorIds(temp);
	        len = temp.length;
	        System.arraycopy(temp, 0, this.ids, 0, len);
	        return false;
    	} else {
    		chechArray();
    		// Example: ids [10,20,30] and id 25 give index -3, so the insertion point is 2.
    		// [10,20] is copied, 30 moves to slot 3, and 25 fills slot 2. An id already present
    		// leaves the list unchanged and returns true.
    		int index = VectorItemValue.indexedBinarySearch(ids, id, 0, len-1);
    		if(index<0){
        		long[] temp = new long[len+1];
    	        System.arraycopy(ids, 0, temp, 0, -index-1);
    	        System.arraycopy(ids, -index-1, temp, -index, len+index+1);
    	        temp[-index-1] = id;
    	        temp = VectorItemValue.filterErrorIds(temp);
    	        len = temp.length;
    	        if(ids.length < len){
    	        	return false;
    	        }
    	        System.arraycopy(temp, 0, this.ids, 0, len);
        	}
        }
        return true;
    }
    
    private void chechArray(){
    	// After flushVectorValue the array is exactly len long, so this grows it back to full
    	// capacity before in-place edits and resets len to the old array length.
    	if(ids.length<Constants.MAX_TAIL_RETURN_COUNT + Constants.VECTOR_THRESHOLD)
    	{
    		long[] idstmp=ids;
    		ids = new long[Constants.MAX_TAIL_RETURN_COUNT + Constants.VECTOR_THRESHOLD];
    		System.arraycopy(idstmp, 0, ids, 0, idstmp.length);
    		len = idstmp.length;
    	}
    }
    
    /**
     * 是否包含此Id，此方法原则上仅对有序的列表进行调用，主要用来检测有序列表是否过期
     * @param id ID
     * @return 是否包含
     */
    public boolean contains(long id)
    {
    	// Guards the empty case, because indexedBinarySearch reads values[low] and values[high]
    	// directly and needs a non-empty range.
    	if(ids.length <= 0 || this.len<= 0)
    	{
    		return false;
    	}
	    int index = indexedBinarySearch(ids, id, 0, len-1);    
	    return index< 0 ? false : true;
    }
    
    /**
     * 当前缓存中如果是有序的，就调用contains方法；如果是无序的就直接循环遍历一下，一般用不上
     * @param id
     * @param hasOrder
     * @return
     */
    public boolean contains(long id, boolean hasOrder)
    {
    	if(hasOrder)
    	{
    		return contains(id);
    	} else {
    		// Linear scan over the live prefix only, for lists that are not kept sorted.
    		for (int i=0; i<len; i++) {
    			if(ids[i] == id) {
    				return true;
    			}
    		}
    	}   
    	return false;
    }
    
    public static int indexedBinarySearch(long[] values, long key, int fromIndex, int toIndex) {
        int low = fromIndex;
        int high = toIndex;
        
        // Matches on either end return at once. A miss returns minus the insertion point minus
        // one, the same convention as Arrays.binarySearch.
        if(key==values[low]) return low;
        if(key==values[high]) return high;
        
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midVal = values[mid];
            long cmp = midVal-key;         
            if(cmp < 0) low = mid + 1;
            else if (cmp > 0) high = mid - 1;
            else return mid; // key found
        }
        return -(low + 1);  // key not found
    }
    
    
    /**
     * 空列表
     */
    public static final long [] EMPTY_ITEM = new long[0];
    /**
     * 拷贝出实际长度的副本<br>
     * 由于性能原因，在执行trim操作之前，list.length和list@len并不总是一致<br>
     * 这个方法在调用时立即执行trim操作，返回一个可以安全使用的实际列表( source list)副本<br>
     * @return
     */
    public long[] getActualItems(){
    	// When len reaches the array length, the backing array itself is returned instead of a
    	// copy; below that, a copy of the first len entries is returned.
    	if(this.len<=0) return EMPTY_ITEM;
    	if (this.len >= ids.length) return ids;
    	return Arrays.copyOf(ids, this.len);
    }
}

package com.weibo.api.andes.bitset;

/**
 * Stores a set of small integer locations per uid.
 */
public interface BitSetFilter {
    /**
     * 返回指定uid的locations数组，locations为uid存在的位置数组 <br/>
     * ex. 若uid的记录存在于位置 0,1,2,4，返回[0,1,2,4]
     * 
     * @param uid
     * @return 是指定uid的locations数组，locations为uid存在的位置数组
     */
    public int[] get(long uid);

    /**
     * uid添加指定的locations
     * 
     * @param uid
     * @param locations
     */
    public void set(long uid, int[] locations);

    /**
     * uid删除指定的locations
     * 
     * @param uid
     * @param locations
     */
    public void clear(long uid, int[] locations);
}

package com.weibo.api.component.count.component;

import java.util.List;
import java.util.Map;

/**
 * The component-level contract differs from CountDao on failure: single and batch reads report an
 * error as 0, while the whole-object reads report it as null.
 */
public interface CountComponent {
    
    /**
     * @return if error get, then return 0
     */
    public int get(long id, String field);
    
    /**
     * @return if error get, then return 0
     */
    public Map<Long, Integer> gets(long[] ids, String field);
    
    /**
     * @return null if error occur
     */
    public Map<String, Integer> getAll(long id);
    
    /**
     * Each id maps to a list with one value per entry of fields, in the same order as the fields
     * array.
     */
    public Map<Long, List<Integer>> gets(long[] ids, String[] fields);
    
    /**
     * @return null if error-occur
     */
    public Map<Long, Map<String, Integer>> getsAll(long[] ids);
    
    /**
     * @param delta 使用整数delta操作计数。在具体实现中，delta可以是正数，也可以是负数
     */
    public int incr(long id, String field, int delta);
    
    /**
     * NOTE: 当前的构造状态不可以使用字符串、FM_STR、DATE、JSON、FILEDS_PRE方式set域内容
     * 
     * @param count 使用count绝对替换。在具体实现中，count可以是正数，可以是负数，也可以是0（0引起key的删除）
     */
    public boolean set(long id, String field, int count);
    
    /**
     * Removes every counter field stored under the id.
     */
    public boolean delete(long id);
    
    public boolean delete(long id, String field);
    
    /**
     * 检查dao配置是否开启
     */
    public boolean isDaoEnable();
    
    /**
     * 设置dao配置是否开启
     */
    public void setDaoEnable(boolean enable);
}

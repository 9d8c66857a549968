package com.weibo.api.component.count.dao;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p style="color:blue;">对象计数统计接口, 兼容MiniCount格式，支持FileCount格式</p>
 * 
 * <p><b>FileCount</b>计数字段以json格式存储，形如：</p>
 * <pre>{@code  
 * {"let" : 109,
 * "rule": 10,
 * "disc": 2}
 * }</pre>
 * 
 * <p><b>MiniCount</b>计数字段组装字符串，以:分割字段名及值，以,
 * 号链接所有字段，形如：</p>
 * <pre>{@code  
 * rule:10,disc:2,let:109
 * }</pre>
 * <i>因此在存储和查询中，要求字段名不包含 ':' 和 ',' 等字符，且字段的值要求是数字</i>
 * 
 */
public interface CountDao {
    
    /**
     * @return -1 if error occurs
     */
    public int get(long id, String field);
    
    /**
     * @return if some error occurs in some partition, then the counts result of this 
     * some ids will be null, not 0 !!
     */
    public Map<Long, Integer> gets(long[] ids, String field);
    
    /**
     * @return null item if same partition field read error occurs. We not return 
     * 0 item, since we can understand whether the count is really 0.
     */
    public Map<Long, List<Integer>> gets(long[] ids, String[] fields);
    
    /**
     * Returns all fields stored for one id, keyed by field name.
     */
    public Map<String, Integer> getAll(long id);
    
    /**
     * @return null is the item which failed to be read
     */
    public Map<Long, Map<String, Integer>> getsAll(long[] ids);
    
    /**
     * @param delta 使用整数delta操作计数。在具体实现中，delta可以是正数，也可以是负数
     */
    public int incr(long id, String field, int delta);
    
    /**
     * @param count 使用count绝对替换。在具体实现中，count可以是正数，可以是负数，也可以是0（0引起key的删除）
     */
    public boolean set(long id, String field, int count);
    
    /**
     * Removes every counter field stored under the id.
     */
    public boolean delete(long id);
    
    public boolean delete(long id, String field);
}

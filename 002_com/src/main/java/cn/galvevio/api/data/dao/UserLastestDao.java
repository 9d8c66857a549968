package cn.galvevio.api.data.dao;

import java.util.Map;

/**
 * 用户私有设置接口
 */
public interface UserLastestDao {
    /**
     * 保存用户的某个设置
     * 
     * @param uid
     * @param key
     * @param content
     */
    public void save(long uid, String key, byte[] content);

    /**
     * 获取用户设置
     * 
     * @param uid
     * @param key
     * @return
     */
    public byte[] get(long uid, String key);

    /**
     * 获取用户的所有设置信息
     * 
     * @param uid
     * @return
     */
    public Map<byte[], byte[]> getAll(long uid);

    /**
     * 删除某个设置项
     * 
     * @param uid
     * @param key
     */
    public void delete(long uid, String key);

}

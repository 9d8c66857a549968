package cn.galvevio.api.data.keylist;

import java.util.List;

/**
 * Every call is scoped by bizType, which the client fixes per instance.
 */
public interface KeyListStorageRPCService {

    /**
     * @param bizType   业务类型
     * @param key       key
     * @param elementId element id
     * @param value     value
     * @return true | false
     */
    public boolean add(String bizType, byte[] key, byte[] elementId, byte[] value);

    /**
     * @param bizType   业务类型
     * @param key       key
     * @param listId    element id
     * @return true | false
     */
    public boolean delete(String bizType, byte[] key, byte[] listId);

    /**
     * @param bizType      业务类型
     * @param key          key
     * @return true | false
     */
    public boolean deleteAll(String bizType, byte[] key);

    /**
     * @param bizType      业务类型
     * @param key          key
     * @param elementId    element id
     * @return elements
     */
    public byte[] getValue(String bizType, byte[] key, byte[] elementId);

    /**
     * @param bizType      业务类型
     * @param key          key
     * @param startIndex   startIndex
     * @param offset       pageSize
     * @return elements
     */
    public List<Entity> range(String bizType, byte[] key, int startIndex, int offset);

    /**
     * @param bizType      业务类型
     * @param key          key
     * @param minElementId minElementId
     * @param maxElementId maxElementId
     * @param offset       offset
     * @param count        count
     * @return elements
     */
    public List<Entity> range(String bizType, byte[] key, byte[] minElementId, byte[] maxElementId, int offset, int count);

    /**
     * @param bizType      业务类型
     * @param key          key
     * @return existed | not existed
     */
    public boolean exists(String bizType, byte[] key);

    /**
     * @param bizType      业务类型
     * @param key          key
     * @param elementId    element id
     * @return existed | not existed
     */
    public boolean exists(String bizType, byte[] key, byte[] elementId);

}

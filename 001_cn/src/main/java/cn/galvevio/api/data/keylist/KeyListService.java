package cn.galvevio.api.data.keylist;

import java.util.List;
import java.util.Map;

/**
 * KeyListService is used to find, add, delete etc KeyList elements.
 */
public interface KeyListService {

    /**
     *  将一个元素加入list
     * @param key    list的名字
     * @param elementId  元素ID
     * @param elementValue  元素内容
     * @return 是否成功
     */
    public boolean add(byte[] key, byte[] elementId, byte[] elementValue);

    /**
     * 从list中删除一个元素
     * @param key    list的名字
     * @param elementId  元素ID
     * @return 是否成功
     */
    public boolean delete(byte[] key, byte[] elementId);

    /**
     * 删除整个list
     * @param key    list的名字
     * @return 是否成功
     */
    public boolean deleteAll(byte[] key);

    /**
     * 获取list中的某个元素的值
     * @param key    list的名字
     * @param elementId  元素ID
     * @return 元素的值
     */
    public byte[] getValue(byte[] key, byte[] elementId);

    /**
     * 获取list中的一个范围
     * @param key    list的名字
     * @param offset 偏移量(从0开始)
     * @param count  结果条数
     * @return 元素列表,结果数可能达不到count
     */
    public List<Map.Entry<byte[], byte[]>> range(byte[] key, int offset, int count);

    /**
     * 获取list中的一个范围
     * @param key    list的名字
     * @param minElementId  最小elementid
     * @param maxElementId  最大elementid
     * @param offset 偏移量(从0开始)
     * @param count  结果条数
     * @return 元素列表,结果数可能达不到count
     */
    public List<Map.Entry<byte[], byte[]>> range(byte[] key, byte[] minElementId, byte[] maxElementId, int offset, int count);

    /**
     * 判断key是否存在
     * @param key    list的名字
     * @return 是否存在
     */
    public boolean exists(byte[] key);

    /**
     * 判断元素是否存在
     * @param key    list的名字
     * @param elementId 元素ID
     * @return 是否存在
     */
    public boolean exists(byte[] key, byte[] elementId);

}

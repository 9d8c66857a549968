package cn.galvevio.dm.dao;

import java.util.Map;

/**
 * 每个mid对应一个唯一的uuid. 主要解决新旧id对应. 从旧版格式到新版格式 mid --> uuid. 从新版格式到旧版格式
 * uuid --> mid
 * 
 */
public interface Mid2UUIDDao {

	/**
	 * 根据 mid 返回对应的 uuid 根据旧的 mid 号返回 新生成的 uuid 号
	 * 
	 * @param mid
	 *            旧 mid
	 * @return 新 uuid
	 */
	long getUUIDByMid(long mid);

	/**
	 * 根据 uuid 返回对应的 mid
	 * 
	 * @param uuid
	 *            新 uuid
	 * @return 旧 mid
	 */
	long getMidByUUID(long uuid);

	/**
	 * 批量获取 uuid的mid
	 * 
	 * @param uuids
	 * @return uuid 与 mid 的映射. 如果数据库中没有对应的映射, 该 uuid 对应的 mid 返回 0
	 */
	Map<Long, Long> getMidsByUUIDs(long[] uuids);

	/**
	 * 批量获取 mid的uuid
	 * 
	 * @param mids
	 * @return mid 与 uuid 的映射. 如果数据库中没有对应的映射, 该 mid 对应的 uuid 返回 0
	 */
	Map<Long, Long> getUUIDsByMids(long[] mids);

	/**
	 * 保存旧mid到新uuid的映射
	 * 
	 * @param mid
	 *            要保存的 mid 号
	 * @param uuid
	 *            mid号 对应的新uuid
	 * @return 是否成功
	 */
	boolean saveMidToUUID(long mid, long uuid);

	/**
	 * 保存新uuid到旧mid的映射
	 * 
	 * @param uuid
	 *            要保存的 uuid 号
	 * @param mid
	 *            uuid号 对应的旧mid
	 * @return 是否成功
	 */
	boolean saveUUIDToMid(long uuid, long mid);
}

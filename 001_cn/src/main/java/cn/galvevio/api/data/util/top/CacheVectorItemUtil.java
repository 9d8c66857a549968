/*
 * Read-modify-write helpers for cached id vectors. Each public method reads the current value for
 * a key, mostly from the master through StorageProxy, adds or removes one id, writes the result
 * back, and retries up to Constants.MAX_CAS_TIME times. casUsdItem and casVectorCommon use real
 * compare-and-set through CasValue. The VectorItem and DoubleLongitudeVectorItem variants do a
 * plain get then set, and retry only when set reports failure. addAtomicVectorItem instead passes
 * the edit to MemCacheStorage2 as a callback that works on raw bytes.
 */
package cn.galvevio.api.data.util.top;

import cn.galvevio.api.cache.VectorItemValue;
import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.model.VectorItemNioUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.storage.cache.MemCacheStorage2;
import cn.galvevio.api.data.storage.cache.VectorWriteMethod;
import cn.galvevio.api.util.PullOnOffController;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CacheVectorItemUtil {

	/**
	 * Wraps the given cache as the preferred storage of a new StorageProxy so the proxy overload
	 * does the work, and passes its return value through.
	 */
	public static VectorItem casVectorItem(MemCacheStorage<VectorItem> memCache, StorageAble.Type vectorStorageType, String key, long feedId, Date expireDate, boolean isAdd) {
		StorageProxy<VectorItem> vectorStorage = new StorageProxy<VectorItem>();
		vectorStorage.setPreferedStorage(memCache);
		return casVectorItem(vectorStorage, vectorStorageType, key, feedId, expireDate, isAdd);
	}
	
	public static void casUsdItem(StorageProxy<long[]> usdStorage, String key, long feedId, Date expireDate, boolean isAdd) {
		int tryTime = 0;
		// Post-increment makes the body run at most MAX_CAS_TIME times; tryTime is 1 on the first
		// pass, so tryTime > 1 marks a retry.
		while (tryTime++ < Constants.MAX_CAS_TIME) {
			// 在master中获取数据
			CasValue<long[]> cas = usdStorage.getCasFromMaster(key);
			
			// 如果没有数据, 删除这个key
			if (cas == null) {
				// A missing value is not rebuilt: the key is deleted and nothing is written.
				usdStorage.delete(key);
				return;
			}
			
			// 数据转存
			VectorItem vectorItem = convertListToVector(cas.getValue());
			
			// 新增时, 添加新值
			if (isAdd) {
				// The edited vector is then trimmed by recentDaysVectorItems to ids from the last
				// 3 days before the CAS write, so an added feedId older than that is dropped again
				// at once.
				vectorItem.addItem(feedId);
				if (tryTime > 1) {
					ApiLogger.info(new StringBuilder(64)
						.append("cas - retry cas, for key=").append(key).append(",feedId=").append(feedId));
				}
			// 否则, 删除旧值
			} else {
				vectorItem.deleteItem(feedId);
			}
			
			// 截断, 只保留最近3天
			long[] recentDaysStatuses = recentDaysVectorItems(vectorItem.getActualItems(), 3);
			
			// 修改cas
			cas.setValue(recentDaysStatuses);
			
			// 尝试写入并且成功, 则退出
			if (usdStorage.cas(key, cas, expireDate)) {
				return;
			}
		}
		// Reached only after every attempt lost the CAS race; the update is given up and only
		// logged.
		ApiLogger.error(new StringBuilder(64)
					.append("Error: when casVectorItem, key=").append(key).append(",feedId=").append(feedId));
	}
	
	/**
	 * Same get-edit-set loop as the proxy overload of casVectorItem, except that a missing key
	 * always starts a new empty VectorItem instead of being deleted. Returns the vector that was
	 * written, or null when every set failed.
	 */
	public static VectorItem casVectorItemIfNotExist(StorageProxy<VectorItem> vectorStorage, StorageAble.Type vectorStorageType, String key, long feedId, Date expireDate, boolean isAdd) {
		// 尝试最大次数
		int tryTime = 0;
		while (tryTime++ < Constants.MAX_CAS_TIME) {
			// 不使用cas功能, 从master获取数据
			VectorItem vectorItem = vectorStorage.getMasterIfAvailable(key);
			
			// 不存在时新建
			if (vectorItem == null) {
				vectorItem = new VectorItem();
				ApiLogger.info("[PullStatusWorker] active write hourly cache is on!");
			}
			
			if (isAdd) {
				vectorItem.addItem(feedId);
				if (tryTime > 1) {
					ApiLogger.info(new StringBuilder(64)
						.append("cas - retry cas, for key=").append(key).append(",feedId=").append(feedId));
				}
			} else {
				vectorItem.deleteItem(feedId);
			}
			// set does not compare against the value that was read, so the loop only retries when
			// set itself returns false.
			if (vectorStorage.set(key, vectorItem, expireDate)) {
				return vectorItem;
			}
		}
		ApiLogger.error(new StringBuilder(64)
			.append("Error: when casVectorItem, key=").append(key).append(",feedId=").append(feedId));
		return null;
	}

	/**
	 * Returns the written vector, or null when the key was absent and not eligible for creation,
	 * or when all attempts failed.
	 */
	public static VectorItem casVectorItem(StorageProxy<VectorItem> vectorStorage, StorageAble.Type vectorStorageType, String key, long feedId, Date expireDate, boolean isAdd) {
		// 尝试最大次数
		int tryTime = 0;
		while (tryTime++ < Constants.MAX_CAS_TIME) {
			// 不使用cas功能, 从master获取数据
			VectorItem vectorItem = vectorStorage.getMasterIfAvailable(key);
			
			// 不存在时, 如果打开开关且是小时的读写, 则写入小时缓存
			if (vectorItem == null) {
				//当开关关闭/非小时数据时，直接返回
				if(!PullOnOffController.ACTIVE_WRITE_HOURLY_CACHE.get() ||
					vectorStorageType != StorageAble.Type.vector_uid_hour_status){    												
					// 尝试删除这个key
					vectorStorage.delete(key);
					// Without the ACTIVE_WRITE_HOURLY_CACHE switch, or for any type other than
					// vector_uid_hour_status, an absent key is deleted and left empty, and null
					// tells the caller nothing was written.
					return null;
				
				}
				// Only the hourly vector with the switch on gets here, so it is created seeded
				// with just this id.
				vectorItem = new VectorItem();
				ApiLogger.info("[PullStatusWorker] active write hourly cache is on!");
			}
			
			if (isAdd) {
				vectorItem.addItem(feedId);
				if (tryTime > 1) {
					ApiLogger.info(new StringBuilder(64)
						.append("cas - retry cas, for key=").append(key).append(",feedId=").append(feedId));
				}
			} else {
				vectorItem.deleteItem(feedId);
			}
			if (vectorStorage.set(key, vectorItem, expireDate)) {
				return vectorItem;
			}
		}
		ApiLogger.error(new StringBuilder(64)
			.append("Error: when casVectorItem, key=").append(key).append(",feedId=").append(feedId));
		return null;
	}


	/**
	 * The callback runs inside MemCacheStorage2.writeVectorAtomicWithRetries. The preferred
	 * storage must be a MemCacheStorage2, or the cast throws ClassCastException.
	 */
	public static boolean addAtomicVectorItem(StorageProxy<byte[]> vectorStorage,
			StorageAble.Type vectorStorageType, final String key, final long feedId,
			final Date expireDate, final boolean isAdd) {
		MemCacheStorage2<byte[]> mcStorage = (MemCacheStorage2<byte[]>)vectorStorage.getPreferedStorage();
		mcStorage.writeVectorAtomicWithRetries(key, new VectorWriteMethod<byte[]>() {
			@Override
			public byte[] action(MemcacheClient cache, String key) {
				byte[] value = (byte[]) cache.get(key);
				if(value==null)
					return null;
				// The stored bytes hold 8-byte longs, so a 40-byte value gives len 5.
				int len = value.length/8;
				long[] ids = VectorItemNioUtil.toLong(value);
				int result = -1;
				if(isAdd)
					result = VectorItemValue.addItemWithOrder(ids, len, feedId);
				else
					result = VectorItemValue.removeItem(ids, len, feedId);
				// A result of -1 from addItemWithOrder or removeItem means no change, so the
				// original bytes are returned without a write.
				if(result==-1)
					return value;
				byte[] values2 = VectorItemNioUtil.toBytes(ids, len );
				cache.set(key, values2);
				return values2;
			}}, expireDate);
		return false;
	}
	
	public static boolean casSpecVectorItem(StorageProxy<DoubleLongitudeVectorItem> dlvectorStorage, String key, IdFlag idFlag, Date expireDate, boolean isAdd) {
		return casSpecVectorItem(dlvectorStorage, key, idFlag, expireDate, isAdd, false);
	}
	
	/**
	 * Unlike the VectorItem variants, an absent vector is never created: the key is deleted and
	 * false is returned. True means the edited vector was stored.
	 */
	public static boolean casSpecVectorItem(StorageProxy<DoubleLongitudeVectorItem> dlvectorStorage, String key, IdFlag idFlag, Date expireDate, boolean isAdd, boolean withUniqueValue) {
		// 尝试最大次数
		int tryTime = 0;
		while (tryTime++ < Constants.MAX_CAS_TIME) {
			// 不使用cas功能, 从master获取数据
			ApiLogger.info("dlvector log: step 1 "+key+" "+idFlag.getId());
			DoubleLongitudeVectorItem dlVector = dlvectorStorage.getMasterIfAvailable(key);
			if(containsInvalidIds(dlVector)){
				ApiLogger.info("dlvector log: step 2 "+key+" "+idFlag.getId());
				// When containsInvalidIds flags the stored vector, the key is deleted and read
				// again through the non-master get. If that read finds nothing, the branch below
				// deletes again and gives up.
				dlvectorStorage.delete(key);
				dlVector = dlvectorStorage.get(key);
			}
			//已经将缓存置空，不再需要进行修改了
			if(dlVector==null){
				ApiLogger.info("dlvector log: step 3 "+key+" "+idFlag.getId());
				dlvectorStorage.delete(key);
				return false;
			}
				
			if (isAdd) {
				// withUniqueValue is passed on to addItem and deleteItem unchanged; the shorter
				// overload passes false.
				dlVector.addItem(idFlag.getId(), idFlag.getFlag(), withUniqueValue);
				if (tryTime > 1) {
					ApiLogger.info(new StringBuilder(64)
						.append("casdl - retry cas, for key=").append(key).append(",idFlag=").append(idFlag));
				}
			} else {
				ApiLogger.info("dlvector log: step 4 "+key+" "+idFlag.getId());
				dlVector.deleteItem(idFlag.getId(), idFlag.getFlag(), withUniqueValue);
			}
			if (dlvectorStorage.set(key, dlVector, expireDate)) {
				ApiLogger.info("dlvector log: step 5 "+key+" "+idFlag.getId());
				return true;
			}
		}
		ApiLogger.error(new StringBuilder(64)
				.append("Error: when casSpecVectorItem, key=").append(key).append(",idFlag=").append(idFlag));
		return false;
	}
	
	private static boolean containsInvalidIds(DoubleLongitudeVectorItem dlVector){
		// Null or empty vectors count as valid, which leaves the null case to the caller.
		if(dlVector==null||dlVector.getLen()==0)
			return false;
		long checkId1 = dlVector.getItems()[0][0];
		//check the last one,do not need to check all ids
		long checkId2 = dlVector.getItems()[dlVector.getLen()-1][0];
		// Only the first column of the first and last rows is compared with the fixed bound, and
		// rows in between are not checked. Either id at or above the bound flags the whole vector.
		if(checkId1<4500000000000000L&&checkId2<4500000000000000L)
			return false;
		//uid is not valid, found the flag
		ApiLogger.warn(new StringBuilder("found invalid Id:").append(checkId1).append("/")
				.append(checkId2));
		return true;
	}
	
	
	
	/**
	 * 通用缓存修改函数
	 * 将需要的缓存数据获取到，和原值按需求修改缓存值，
	 * 使用cas对缓存值进行修改
	 * 1,获取cache值，给casValue赋值
	 * 2，传入最新的源数据对casValue赋值
	 * 3，调用cas方法进行缓存设置	
	 * @param usdStorage 操作的存储对象
	 * @param adapter 根据原缓存值生成新值
	 */
	public static <T> void casVectorCommon(StorageProxy<T> usdStorage, String key, Date expireDate,  CasValueAdapter<T> adapter) {
		
		int tryTime = 0;//重试标识
		boolean casResult = false;//记录cas修改结果标识
		T newValue = null;
		
		// Same retry count as the other loops, but with a 100 ms pause after each failed CAS. A
		// key that keeps losing can therefore hold the caller for MAX_CAS_TIME times 100 ms.
		while (tryTime++ < Constants.MAX_CAS_TIME) {
			// 在master中获取数据
			CasValue<T> cas = usdStorage.getCasFromMaster(key);
			
			// 如果没有数据 ,删除这个key
			if (cas == null) {
				// The adapter is only called when getCasFromMaster returned a CasValue; an absent
				// entry is deleted instead.
				usdStorage.delete(key);
				return;
			}
			// 根据原缓存值修改符合预期值；修改方式由不同的adapter实现
			 newValue = adapter.getCasNewValue(key, cas.getValue());
			// 修改cas，准备更新
			cas.setValue(newValue);
			
			// 根据是否传入expDate进行不同的cas替换；尝试写入并且成功, 则退出
			if (expireDate != null) {
				// A null expireDate selects the cas overload without an expiry.
				casResult = usdStorage.cas(key, cas, expireDate);
			} else {
				casResult = usdStorage.cas(key, cas);
			}
			
			if (casResult) {
				return;
			}
			try {
				Thread.currentThread().sleep(100);//睡眠100ms
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged, and the loop goes on to the next attempt.
				ApiLogger.error(new StringBuilder(64)
						.append("Error: when casVectorCommon sleep, key=").append(key));
			}
		}
		ApiLogger.error(new StringBuilder(64)
					.append("Error: when casVectorCommon , key=").append(key));
	}
	
	/**
	 * 缓存原值对象转换适配接口
	 */
	public static interface CasValueAdapter<T>{
		/**
		 * Receives the key and the current cached value and returns the value to store. It is
		 * called again on each retry with the freshly read value, so it can run more than once per
		 * update.
		 */
		T getCasNewValue(String key,T value);
	}
	


	/**
	 * Null and empty input both give an empty VectorItem. Otherwise the VectorItem is built from
	 * the whole array, with its length as the item count.
	 */
	public static VectorItem convertListToVector(long[] list) {
		if (list == null || list.length == 0) {
			return new VectorItem();
		}
		return new VectorItem(list, list.length);
	}
	
	public static long[] recentDaysVectorItems(long[] ids, int days) {
		if (ids == null || ids.length == 0) {
			return ids;
		}
		// Cutoff in epoch seconds: for days 3 it is now minus 259200 s.
		long endTimestamp = Calendar.getInstance().getTimeInMillis() / 1000 - 86400 * days;
		int start = 0;
		// Leading ids older than the cutoff are skipped. The scan stops at the first recent id, so
		// ids are expected in ascending time order, and an older id after a newer one is kept.
		while (start < ids.length && UuidHelper.getTimeFromId(ids[start]) < endTimestamp) {
			start++;
		}
		// If nothing is dropped, the input array itself is returned; if everything is dropped, an
		// empty array; otherwise a copy of the recent tail. For example, 5 ids with 2 too old give
		// a copy of the last 3.
		if (start == 0) {
			return ids;
		}
		if (start == ids.length) {
			return new long[0];
		}
		return Arrays.copyOfRange(ids, start, ids.length);
	}


}

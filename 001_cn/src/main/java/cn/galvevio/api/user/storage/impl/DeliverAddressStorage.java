/*
 * Keeps each user's delivery addresses as one JSON list in the cache, under a per-user key, with
 * the DAO holding the stored rows. Each write goes to the DAO first. Only on success is the cached
 * list fetched (loaded from the DAO if absent), edited in memory and written back whole, so the
 * entry always holds the full list rather than a change. getDeliverAddress is the read path that
 * add, update and delete reuse to get the current list.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.DeliverAddressDao;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.DeliverAddress;
import cn.galvevio.api.user.storage.BaseCacheAble;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class DeliverAddressStorage extends BaseCacheAble<String> {
	/**
	 * Cached when the DAO returns no list for a user, and when the list is empty at the time of a
	 * delete.
	 */
	private static final String BLANK_RESULT_JSON = "[]";
	private DeliverAddressDao deliverAddressDao;

	private DeliverAddressDao getDeliverAddressDao() {
		return deliverAddressDao;
	}

	public void setDeliverAddressDao(DeliverAddressDao deliverAddressDao) {
		this.deliverAddressDao = deliverAddressDao;
	}

	/**
	 * Returns the new id, or -1 when the DAO insert reports failure; in that case the cache is not
	 * touched.
	 */
	public long addDeliverAddress(DeliverAddress addr) {
		long id = this.getDeliverAddressDao().addDeliverAddress(addr);
		if (id == -1) {
			return -1;
		}
		addr.setId(id);
		// If the list is loaded from the DAO after the insert, it may already hold the new row,
		// hence the id check before appending.
		List<DeliverAddress> existingAddrs = getDeliverAddress(addr.getUid());
		if (existingAddrs != null) {
			boolean contains = false;
			for (DeliverAddress address : existingAddrs) {
				if (address.getId() == id) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				existingAddrs.add(addr);
			}
		} else {
			// When neither the cache nor the DAO has a list, the new address alone becomes the
			// cached list.
			existingAddrs = Arrays.asList(new DeliverAddress[] { addr });
		}
		cacheStorage.set(uid2Key(addr.getUid()),
				DeliverAddress.pojo2Json(existingAddrs));
		return id;
	}

	public List<DeliverAddress> getDeliverAddress(long uid) {
		long start = System.currentTimeMillis();
		String cacheKey = uid2Key(uid);
		List<DeliverAddress> result = DeliverAddress.json2Pojo(cacheStorage
				.get(cacheKey));
		// A null result from json2Pojo is treated as a cache miss.
		if (result == null) {
			result = getDeliverAddressDao().getDeliverAddressByUserId(uid);
			if (result != null) {
				cacheStorage
						.set(cacheKey, DeliverAddress.pojo2Json(result));
			} else {
				cacheStorage.set(cacheKey, BLANK_RESULT_JSON);
			}
		}
		return result;
	}

	public Set<Long> getUidByMoible(String mobile) {
		return getDeliverAddressDao().getUidByMobile(mobile);
	}

	/**
	 * Applies a partial update. A field is left unchanged when it holds -1 (district, city,
	 * province, zip), when it is blank (address, name), or when it is null (the others). For
	 * example, an addr with city 5 and every other field unset builds params {city: 5}. Returns
	 * false if the user has no list, the id is not in the list, nothing is to change, or the DAO
	 * update fails.
	 */
	public boolean updateDeliverAddress(DeliverAddress addr) {
		Map<DbField, Object> params = new HashMap<DbField, Object>();
		long id = addr.getId();
		long uid = addr.getUid();
		DeliverAddress newAddr = null;
		List<DeliverAddress> addrs = getDeliverAddress(uid);
		if (addrs == null) {
			return false;
		}
		for (DeliverAddress address : addrs) {
			if (address.getId() == id) {
				// newAddr is the object inside the fetched list, so the setters below change the
				// list that is later written back.
				newAddr = address;
				break;
			}
		}
		if (newAddr == null) {
			return false;
		}

		final int district = addr.getDistrict();
		if (district != -1) {
			params.put(DeliverAddress.DB_FIELD_DISTRICT, district);
			newAddr.setDistrict(district);
		}

		final int city = addr.getCity();
		if (city != -1) {
			params.put(DeliverAddress.DB_FIELD_CITY, city);
			newAddr.setCity(city);
		}

		final int province = addr.getProvince();
		if (province != -1) {
			params.put(DeliverAddress.DB_FIELD_PROVINCE, province);
			newAddr.setProvince(province);
		}

		if (!StringUtils.isBlank(addr.getAddress())) {
			params.put(DeliverAddress.DB_FIELD_ADDRESS, addr.getAddress());
			newAddr.setAddress(addr.getAddress());
		}

		if (addr.getAreaCode() != null) {
			params.put(DeliverAddress.DB_FIELD_AREA_CODE, addr.getAreaCode());
			newAddr.setAreaCode(addr.getAreaCode());
		}

		if (addr.getExtPhoneNum() != null) {
			params.put(DeliverAddress.DB_FIELD_EXT_PHONE_NUM,
					addr.getExtPhoneNum());
			newAddr.setExtPhoneNum(addr.getExtPhoneNum());
		}

		if (addr.isDefault() != null) {
			// The Boolean flag is stored in the database as 1 or 0.
			params.put(DeliverAddress.DB_FIELD_IS_DEFAULT, addr.isDefault() ? 1
					: 0);
			newAddr.setDefault(addr.isDefault());
		}

		if (addr.getMobile() != null) {
			params.put(DeliverAddress.DB_FIELD_MOBILE, addr.getMobile());
			newAddr.setMobile(addr.getMobile());
		}

		if (!StringUtils.isBlank(addr.getName())) {
			params.put(DeliverAddress.DB_FIELD_NAME, addr.getName());
			newAddr.setName(addr.getName());
		}

		if (addr.getPhoneNum() != null) {
			params.put(DeliverAddress.DB_FIELD_PHONE_NUM, addr.getPhoneNum());
			newAddr.setPhoneNum(addr.getPhoneNum());
		}

		if (addr.getZip() != -1) {
			params.put(DeliverAddress.DB_FIELD_ZIP, addr.getZip());
			newAddr.setZip(addr.getZip());
		}

		if (params.size() == 0) {
			return false;
		}

		boolean updated = getDeliverAddressDao().updateDeliverAddress(uid, id,
				params);

		// The cache is rewritten only after the DAO confirms the update.
		if (updated) {
			cacheStorage.set(uid2Key(addr.getUid()),
					DeliverAddress.pojo2Json(addrs));
		}
		return updated;
	}

	/**
	 * Deletes in the DAO first, then re-reads the list. If the list had to be reloaded from the
	 * DAO, it may already lack the row. A missing or empty list is cached as the empty JSON array.
	 */
	public boolean deleteDeliverAddress(long id, long uid) {
		boolean deleted = getDeliverAddressDao().deleteDeliverAddress(uid,
				id);
		if (deleted) {
			List<DeliverAddress> addrs = getDeliverAddress(uid);
			if (CollectionUtils.isEmpty(addrs)) {
				cacheStorage.set(uid2Key(uid), BLANK_RESULT_JSON);
				return deleted;
			}
			for (DeliverAddress addr : addrs) {
				if (addr.getId() == id) {
					// The loop breaks right after remove, because continuing to iterate a list
					// changed this way would throw ConcurrentModificationException.
					addrs.remove(addr);
					break;
				}
			}
			cacheStorage.set(uid2Key(uid), DeliverAddress.pojo2Json(addrs));
		}
		return deleted;
	}

	private static String uid2Key(long uid) {
		return UserConstants.getCacheKey(uid, ".uaddr");
	}

}

/*
 * Keeps a list of delivery addresses per user, each with its own long id that update and delete
 * take alongside the uid.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.DeliverAddress;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DeliverAddressDao {
	List<DeliverAddress> getDeliverAddressByUserId(long uid);
	
	long addDeliverAddress(DeliverAddress da);
	
	boolean updateDeliverAddress(long uid, long id, Map<DbField, Object> values);
	
	boolean deleteDeliverAddress(long uid, long id);
	
	/**
	 * One mobile number can match several users, so the ids come back as a set.
	 */
	Set<Long> getUidByMobile(String mobile);
}

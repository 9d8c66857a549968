/*
 * Declares storage operations for a user's DeliverAddress entries: add returns a long, lookups go
 * by uid or by mobile, and deletion needs both uid and id.
 */
package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.DeliverAddress;

import java.util.List;
import java.util.Set;

public interface DeliverAddressService {
  
	long addDeliverAddress(DeliverAddress address);
	
    List<DeliverAddress> getDeliverAddress(long uid);
    
    
    boolean updateDeliverAddress(DeliverAddress address);
    
    boolean deleteDeliverAddress(long uid,long id);
    
    Set<Long> getUidByMobile(String mobile);
 
}

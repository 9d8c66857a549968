/*
 * Forwards the delivery-address operations to DeliverAddressStorage: adding an address, listing a
 * user's addresses, updating, deleting and finding the uids that use a mobile number. Each method
 * calls the storage injected through the setter, which must be set before use. The results are
 * returned exactly as the storage produces them, with no checks or caching in this layer.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.model.DeliverAddress;
import cn.galvevio.api.user.service.DeliverAddressService;
import cn.galvevio.api.user.storage.impl.DeliverAddressStorage;

import java.util.List;
import java.util.Set;

public class DeliverAddressServiceImpl implements DeliverAddressService {

	private DeliverAddressStorage deliverAddressStorage;

	public void setDeliverAddressStorage(
			DeliverAddressStorage deliverAddressStorage) {
		this.deliverAddressStorage = deliverAddressStorage;
	}

	private DeliverAddressStorage getDeliverAddressStorage() {
		return deliverAddressStorage;
	}

	public long addDeliverAddress(DeliverAddress addr) {
		return getDeliverAddressStorage().addDeliverAddress(addr);
	}

	public List<DeliverAddress> getDeliverAddress(long uid) {
		return getDeliverAddressStorage().getDeliverAddress(uid);
	}

	public boolean updateDeliverAddress(DeliverAddress addr) {
		return getDeliverAddressStorage().updateDeliverAddress(addr);
	}

	public boolean deleteDeliverAddress(long uid, long id) {
		// The storage takes the address id first and the uid second, the reverse of this method's
		// parameter order.
		return getDeliverAddressStorage().deleteDeliverAddress(id, uid);
	}

	public Set<Long> getUidByMobile(String mobile) {
		return getDeliverAddressStorage().getUidByMoible(mobile);
	}

}

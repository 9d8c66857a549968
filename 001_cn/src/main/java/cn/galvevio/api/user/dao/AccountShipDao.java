/*
 * Reads a user's receiving address by id and writes it back.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.ReceAddrModel;

public interface AccountShipDao {
	ReceAddrModel getUserAddrById(long uid);
	boolean updateUserAddr(ReceAddrModel receAddrModel);
}

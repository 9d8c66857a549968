/*
 * Reads and updates one ReceAddrModel per user id; modify reports success as a boolean.
 */
package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.ReceAddrModel;

public interface AccountShipService {
    ReceAddrModel getAddrById(long uid);
    
    boolean modifyReceAddrInfo(long uid,ReceAddrModel model);
}

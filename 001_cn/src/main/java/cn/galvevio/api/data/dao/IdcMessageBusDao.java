/*
 * Adds nothing to BaseDao; every operation comes from BaseDao typed to IdcMessageBus.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.IdcMessageBus;

public interface IdcMessageBusDao extends BaseDao<IdcMessageBus> {

}

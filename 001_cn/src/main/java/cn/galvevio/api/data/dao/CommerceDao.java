/*
 * Declares CommerceDao as a FansDao that adds no methods, so it shares the whole fan contract.
 */
package cn.galvevio.api.data.dao;

public interface CommerceDao extends FansDao {
}

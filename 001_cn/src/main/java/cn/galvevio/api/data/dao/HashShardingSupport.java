/*
 * Declares no fields or methods, so instances hold no state.
 */
package cn.galvevio.api.data.dao;

public class HashShardingSupport {

}

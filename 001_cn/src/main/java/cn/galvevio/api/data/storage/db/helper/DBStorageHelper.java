/*
 * Declares an empty deprecated class that holds no state or behaviour.
 */
package cn.galvevio.api.data.storage.db.helper;

@Deprecated
public class DBStorageHelper {

}

/*
 * Declares a store of long values per uid under short String keys, with get, save, delete, and a
 * read of all values at once as a String-to-Long map.
 */
package cn.galvevio.api.data.service;

import java.util.Map;

public interface UserLastestService {

    /**
     * These constants are String keys for the key parameter of the methods below.
     */
    public static final String USER_LAST_FEEDTIME = "ulft";
    public static final String USER_LAST_STATUS = "uls";
    public static final String USER_LAST_BILATERAL_STATUS = "ulbs";
    public static final String USER_UNREADPOOL_PAGEDOWN = "uuppd";
    public static final String UNREADPOOL_PAGEUP_LASTEST_TIME = "uplt";

    /**
     * Returns a Long object, while save takes a primitive long.
     */
    public Long get(long uid, String key);

    public void save(long uid, String key, long val);

    public void delete(long uid, String key);

    public Map<String, Long> getAll(long uid);

}

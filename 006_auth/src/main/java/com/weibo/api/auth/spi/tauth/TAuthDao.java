/*
 * Contract for per-appkey token records, read optionally by time, with writes reporting success as
 * booleans.
 */
package com.weibo.api.auth.spi.tauth;

public interface TAuthDao {
    public TAuthToken getTAuthToken(String appkey, String time);

    public TAuthToken getTAuthToken(String appkey);

    public boolean addTAuthToken(TAuthToken t);

    public boolean updateTAuthToken(TAuthToken t, String appkey);
}

/*
 * Sets and reads back an array of uids; set reports success as a boolean.
 */
package cn.galvevio.api.user.service;

public interface HotSearchService {
    public boolean setHotSearchUids(long[] uids);

    public long[] getHotSearchUids();
}

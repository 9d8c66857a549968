package cn.galvevio.api.data.service;

import cn.galvevio.api.user.UserAttentions;

import java.util.Set;

public interface AccountTimeLineFilterService {

    /**
     * Returns the ids uid has filtered out of its account timeline.
     */
    UserAttentions getAccountTimeLineFilteredIds(long uid);

    /**
     * operatorId records who performed the filtering on uid's behalf.
     */
    boolean createAccountTimeLineFilter(long uid,long filterUid,long operatorId);

    /**
     * Batch form of createAccountTimeLineFilter covering every id in filterUid.
     */
    boolean createBatchAccountTimeLineFilter(long uid,long[] filterUid,long operatorId);

    boolean destroyAccountTimeLineFilter(long uid,long filterUid);

    boolean destroyBatchAccountTimeLineFilter(long uid,long[] filterUid);

    /**
     *
     * @param uid
     * @param filterUid
     * @param operatorId
     * @param del
     */
    void clearAccountTimeLineFilterMC(long uid,long[] filterUid,long operatorId,boolean del);
    /**
     *
     * @param uid
     * @param uids
     * @return  set of uids who are filtered by the given user
     */
    Set<Long> trimUsersInAccountTimeLineFilter(long uid,long[] uids);
}

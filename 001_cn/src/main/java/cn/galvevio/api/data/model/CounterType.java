/*
 * Names each counter kept by the API and binds it to the StorageAble.Type that identifies its
 * storage. Callers pick a constant and ask it for cache keys. Both key methods delegate to
 * StorageAble.getCacheKey with the bound type, so the key format is defined entirely there.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.data.storage.StorageAble;

import java.util.ArrayList;
import java.util.List;

public enum CounterType {

    /**
     * attitude counter
     */
    attitudeToMeByFriends(StorageAble.Type.counter_user_attitude_to_me_by_friends),
    attitudeToMeCounterByCloseFriends(StorageAble.Type.counter_user_attitude_to_me_by_cf),
    attitudeToMeCounterByStrangers(StorageAble.Type.counter_user_attitude_to_me_by_strangers),

    attitudeToMeOrderByStatusByFriends(StorageAble.Type.counter_user_attitude_to_me_order_by_status_by_friends),
    attitudeToMeOrderByStatusByCloseFriends(StorageAble.Type.counter_user_attitude_to_me_order_by_status_by_cf),
    attitudeToMeOrderByStatusByStrangers(StorageAble.Type.counter_user_attitude_to_me_order_by_status_by_strangers),

    likeByMeCounter(StorageAble.Type.vector_uid_like_by_me_count),
    favoriteLikeToMeCounter(StorageAble.Type.favorite_likes_to_me_count),

    statusAttitudeByFriends(StorageAble.Type.counter_status_attitude_by_friends),
    statusAttitudeByCloseFriends(StorageAble.Type.counter_status_attitude_by_cf),
    statusAttitudeByStranger(StorageAble.Type.counter_status_attitude_by_strangers),

    apiUserDiffStatus(StorageAble.Type.counter_user_diff_status),
    apiUserDiffFollower(StorageAble.Type.counter_user_diff_follower),
    apiUserDiffFollowing(StorageAble.Type.counter_user_diff_following),
    apiUserDirectGroupStatus(StorageAble.Type.counter_user_direct_group_status),

    objectCmtCounter(StorageAble.Type.counter_object_comment),
    objectStatusCounter(StorageAble.Type.counter_object_status)
    ;

    private CounterType(StorageAble.Type storageType) {
        this.storageType = storageType;
    }

    /**
     * Set once in the constructor and never changed, so each constant always maps to the same
     * storage type.
     */
    private StorageAble.Type storageType;

    public String getCacheKey(long id) {
        return StorageAble.getCacheKey(id, this.storageType);
    }

    /**
     * Produces one key per id in input order, so duplicate ids give duplicate keys; for example,
     * ids {7, 7} yield two identical keys. A null or empty array gives a new empty list rather
     * than null.
     */
    public List<String> getCacheKeys(long[] ids) {
        List<String> result = new ArrayList<String>();
        if (ids == null || ids.length == 0) {
            return result;
        } else {
            for (long id : ids) {
                result.add(getCacheKey(id));
            }
            return result;
        }
    }

}

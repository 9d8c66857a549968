/*
 * Answers, for one user and a batch of target uids, which targets are in that user's friend list
 * and which come back from the follower check, returning both lists in a map under "friends" and
 * "followers". The friend list comes from FriendService.getFriendUids and is matched through a
 * HashSet. The follower result is copied from the set returned by
 * FriendService.checkFollowerBatch. The FriendService has to be injected through setFriendService
 * before any lookup.
 */
package cn.galvevio.api.data.controllerimpl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.controller.FriendServiceController;
import cn.galvevio.api.data.service.FriendService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Both keys are put into every returned map, so callers can read either list without a null check.
 */
public class FriendServiceControllerimpl implements FriendServiceController {

    /**
     * Map key for the targets found in fromuid's friend list.
     */
    public static final String FRIENDS = "friends";

    /**
     * Map key for the follower results; the value is "followers" even though the constant name is
     * spelled FOLLWERS.
     */
    public static final String FOLLWERS = "followers";

    private FriendService friendService;

    /**
     * A null touids array throws NullPointerException at the length check, before any service
     * call.
     */
    public Map<String, List<Long>> getFriendShipShowBatch(long fromuid, long[] touids) {
        
        //用户ID无效时直接返回空结果
        if (fromuid <= 0 || touids.length == 0) {
            // Fixed capacity 2 because exactly two keys are stored.
            Map<String, List<Long>> map = new HashMap<String, List<Long>>(2);
            map.put(FRIENDS, new ArrayList<Long>());
            map.put(FOLLWERS, new ArrayList<Long>());
            return map;
        }
        
        final Map<String, List<Long>> map = new HashMap<String, List<Long>>();
        //获取朋友列表
        final long[] friends = friendService.getFriendUids(fromuid, false);

        ApiLogger.debug("friends :"+Arrays.toString(friends));
        // An empty friend array skips building the set and yields an empty friends list.
        if (friends.length > 0) {
            final List<Long> friendResult = new ArrayList<Long>();
            //使用hashSet加快判断好友的速度
            final Set<Long> friendSet = new HashSet<Long>(friends.length);
            for (final long fri : friends) {
                friendSet.add(fri);
            }

            ApiLogger.debug(" touids :"+Arrays.toString(touids));
            
            // Results follow the order of touids, and a repeated uid is repeated: friends [5,7]
            // and touids [7,9,7] give [7,7].
            for (final long touid : touids) {
                ApiLogger.debug(" touid :"+touid);
                if (friendSet.contains(touid)) {
                    ApiLogger.debug("add true");
                    friendResult.add(touid);
                }  
            }
            map.put(FRIENDS, friendResult);
        } else {
            map.put(FRIENDS, new ArrayList<Long>());
        }

        //获取关注列表
        final Set<Long> followers = friendService.checkFollowerBatch(fromuid, touids);
        // The list's order follows the set's iteration order, not the order of touids.
        if (followers.size() > 0) {
            final List<Long> followersResult = new ArrayList<Long>(
                    followers.size());
            for (long touid : followers) {
                followersResult.add(touid);
            }
            map.put(FOLLWERS, followersResult);
        } else {
            map.put(FOLLWERS, new ArrayList<Long>());
        }

        return map;
    }

    /**
     * Setter injection; until it is called, friendService is null and any non-early-return lookup
     * fails.
     */
    public void setFriendService(FriendService friendService) {
        this.friendService = friendService;
    }

}

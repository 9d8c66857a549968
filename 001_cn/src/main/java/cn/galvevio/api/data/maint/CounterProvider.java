/*
 * Base for the per-counter readers and repairers. Each subclass returns counts keyed by user id
 * from the main site, the API database, the API redis or its backup, plus list-valued mixed forms,
 * and writes repaired values into the API redis. CounterMaint chooses which pair of readers to
 * call. The shared services are static and are copied from ServiceContainer when the class is
 * first loaded, so they hold whatever the container holds at that moment; CounterMaintConsole
 * initialises the container before starting any consumer thread.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.dao.impl.MblogClusterDatabases;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.MentionService;
import cn.galvevio.api.data.service.StatusService;
import cn.galvevio.api.data.service.UserExtInfoService;
import cn.galvevio.api.data.service.impl.AggregateCounterServiceImpl;
import cn.galvevio.api.data.service.impl.CommentServiceImpl;
import cn.galvevio.api.data.service.impl.CounterServiceImpl;
import cn.galvevio.api.data.utils.ConsoleLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CounterProvider {

    protected static ConsoleLogger logger = new ConsoleLogger();

    protected static CounterServiceImpl counterService = ServiceContainer.counterService;
    protected static CounterServiceImpl counterBackupService = ServiceContainer.counterBackupService;
    protected static AggregateCounterServiceImpl aggregateCounterService = ServiceContainer.aggregateCounterService;

    protected static StatusService statusService;
    protected static MentionService mentionService;
    protected static CommentServiceImpl commentService;

    protected static FriendService friendService;
    protected static FriendService friendRedisService;

    protected static MblogClusterDatabases clusterDatabases;
    protected static UserExtInfoService userExtInfoService;

    static {

        // Copied only once, so later changes to ServiceContainer fields are not seen here.
        statusService = ServiceContainer.statusService;
        commentService = ServiceContainer.commentService;
        friendService = ServiceContainer.friendService;
        friendRedisService = ServiceContainer.friendRedisService;
        clusterDatabases = ServiceContainer.clusterDatabases;
        userExtInfoService = ServiceContainer.userExtInfoService;
        mentionService = ServiceContainer.mentionService;
    }

    public static MblogClusterDatabases getMblogClusterDatabases() {
        return clusterDatabases;
    }

    /**
     * Each reader returns a map keyed by uid; CounterMaint treats an id missing from the target
     * map as a count of 0.
     */
    abstract public Map<Long, Integer> getFromApiDb(long[] uid);

    abstract public Map<Long, Integer> getFromApiRedis(long[] uid);

    abstract public void repairApiRedis(long uid, int count);

    abstract public Map<Long, Integer> getFromMainsite(long[] uid);

    abstract public Map<Long, Integer> getFromApiRedisBackup(long[] uid);

    abstract public Map<Long, List<Integer>> getFromApiDbMix(long[] uid);

    abstract public Map<Long, List<Integer>> getFromApiRedisMix(long[] uid);

    abstract public void repairApiRedisMix(long uid, int count, int index);

    /**
     * Returns a fixed count of 10000 for every id, with one entry per id, so repeated ids collapse
     * into one key.
     */
    public Map<Long, Integer> mockFromDb(long[] uid) {
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (long id : uid) {
            result.put(id, 10000);
        }
        return result;
    }
}

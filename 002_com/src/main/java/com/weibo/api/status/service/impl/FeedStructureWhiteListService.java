/*
 * Keeps feed and user whitelists as one serialized StructureWhitelistVector stored under a single
 * Redis key, reached through shard client 0. addWhiteList and removeWhiteList read the whole
 * value, change it, and write it back. The thread started in init reloads the value every five
 * minutes into the static volatile structureWhitelist snapshot. isWhiteUser and isWhiteFeed read
 * that snapshot without locking, so they return false until the first load succeeds, and a write
 * shows up only after the next reload.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.protobuf.StructureWhitelistVector;

import com.weibo.api.commons.shard.ShardingSupport;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class FeedStructureWhiteListService {

    //刷新词典间隔，默认5分钟
    public static final int DEFAULT_REFRESH_DIC_INTERVAL = 300000;

    //词典数据过期时间，默认三天
    public static final int DEFAULT_END_INTERVAL = 259200;

    private static final String FEED_STRUCTURE_WHITELIST_SUFFIX = ".fswl";

    /**
     * The snapshot is static and volatile, and each refresh replaces it as a whole object. Readers
     * therefore see either the old sets or the new sets, never a half-built one.
     */
    public static volatile StructureWhitelist structureWhitelist;

    private static volatile Thread dicRefreshThread = null;

    @Resource
    private ShardingSupport<JedisClient> highlightExposureShardingSupport;

    public void setHighlightExposureShardingSupport(ShardingSupport<JedisClient> highlightExposureShardingSupport) {
        this.highlightExposureShardingSupport = highlightExposureShardingSupport;
    }

    public boolean addWhiteList(int type, long[] ids) {
        // 获取白名单集合
        byte[] data = getDicData();
        StructureWhitelistVector structureWhitelistVector = parseStructureWhitelistVector(data);

        // 设置白名单的有效期
        int start = (int) (System.currentTimeMillis() / 1000);
        // The time window is in epoch seconds and lasts three days. Example: a start of 1,000,000
        // gives an end of 1,259,200. StructureWhitelist below reads only the type and the id, not
        // this window.
        int end = start + DEFAULT_END_INTERVAL;
        // A null ids array throws NullPointerException. If no stored value exists, the parse above
        // gives an empty vector, so the write replaces the stored value with only these entries.
        for (Long id : ids) {
            // 将不同类型的id保存到proto对象
            structureWhitelistVector.add(new StructureWhitelistVector.Whitelist(type, id, start, end));
        }
        // 将更新的信息刷到redis中
        return setDicData(structureWhitelistVector.toPb());
    }

    /**
     * 先读后写redis，无法保证原子性，这里容忍一定的不准确性。
     * @param type 类型
     * @param ids 要移除的id
     * @return 保存成功否
     */
    public boolean removeWhiteList(int type, long[] ids) {
        byte[] data = getDicData();
        StructureWhitelistVector structureWhitelistVector = parseStructureWhitelistVector(data);
        for (Long id : ids) {
            // The entry is built without start or end times, so removal depends on how Whitelist
            // compares entries.
            structureWhitelistVector.remove(new StructureWhitelistVector.Whitelist(type, id));
        }
        return setDicData(structureWhitelistVector.toPb());
    }

    public boolean isWhiteUser(long uid) {
        // Stays null until the refresh thread first loads data, so every lookup answers false
        // before then.
        if (null == structureWhitelist) {
            return false;
        }
        if (structureWhitelist.userWhiteList.contains(uid)) {
            return true;
        }
        return false;
    }

    public boolean isWhiteFeed(long mid) {
        if (null == structureWhitelist) {
            return false;
        }
        if (structureWhitelist.feedWhitelist.contains(mid)) {
            return true;
        }
        return false;
    }

    @PostConstruct
    public void init() {
        // The loop never exits. Refresh errors and interrupts are both logged and the loop goes
        // on, so an interrupt does not stop the thread.
        dicRefreshThread = new Thread() {
            @Override
            public void run() {
                for (; ; ) {
                    try {
                        refreshDicFromRedis();
                    } catch (Exception e) {
                        ApiLogger.error("FeedStructureWhiteListService Error: when refreshDicFromRedis!", e);
                    }
                    try {
                        Thread.sleep(DEFAULT_REFRESH_DIC_INTERVAL);   // 每5分钟刷一次词典
                    } catch (InterruptedException e) {
                        ApiLogger.error("FeedStructureWhiteListService Error when thread sleep", e);
                    }
                }
            }
        };
        dicRefreshThread.start();
    }

    public void refreshDicFromRedis() {
        UseTimeStasticsMonitor refreshDicMonitor = UseTimeStasticsMonitor.getInstance("content_highlight_refresh_dic");
        LinkedList<Long> stamps = refreshDicMonitor.start(null, false);
        byte[] data = getDicData();
        // When the stored value is missing, or no client is set, the previous snapshot is kept.
        if (null == data) {
            ApiLogger.info("FeedStructureWhiteListService info: refreshDicFromRedis empty!");
        } else {
            // If the bytes cannot be parsed, this gives an empty vector, and the published
            // snapshot becomes two empty sets.
            StructureWhitelistVector structureWhitelistVector = parseStructureWhitelistVector(data);
            refreshDicMonitor.mark(stamps, false);
            // vector to StructureWhitelist
            StructureWhitelist newStructureWhitelist = new StructureWhitelist(structureWhitelistVector);
            //改变引用，这样就做到了无锁竞争
            structureWhitelist = newStructureWhitelist;
            ApiLogger.info("FeedStructureWhiteListService info: refreshDicFromRedis success!");
        }
        refreshDicMonitor.end(stamps, "FeedStructureWhiteListService refresh dic", false, false, 10);
    }

    /**
     * Never returns null. Both null input and a failed parse come back as a new empty vector.
     */
    public StructureWhitelistVector parseStructureWhitelistVector(byte[] data) {
        if (null == data) {
            ApiLogger.warn("FeedStructureWhiteListService warn: parseHighlightWordVector redis data is null!");
            return new StructureWhitelistVector();
        }
        StructureWhitelistVector structureWhitelistVector = StructureWhitelistVector.parseFromPb(data);
        if (null == structureWhitelistVector) {
            ApiLogger.warn("FeedStructureWhiteListService warn: parseHighlightWordVector highlightWordVector is null!");
            return new StructureWhitelistVector();
        }
        return structureWhitelistVector;
    }

    private byte[] getDicData() {
        if (null == highlightExposureShardingSupport) {
            ApiLogger.warn("FeedStructureWhiteListService warn: getDicData highlightJedisPort is null!");
            return null;
        }
        // Always uses shard 0 and the key "0.fswl", so every list lives in one value.
        byte[] data = highlightExposureShardingSupport.getClient(0L).get(redisKey("0").getBytes());
        return data;
    }

    private boolean setDicData(byte[] data) {
        // Returns false when there is no client or no data. Otherwise it returns true without
        // checking the result of the set.
        if (null == highlightExposureShardingSupport || null == data) {
            return false;
        }
        highlightExposureShardingSupport.getClient(0L).set(redisKey("0").getBytes(), data);
        return true;
    }

    public String redisKey(String key) {
        return key + FEED_STRUCTURE_WHITELIST_SUFFIX;
    }

    public static class StructureWhitelist {
        /**
         * feed白名单
         */
        public final Set<Long> feedWhitelist = new HashSet<Long>();
        /**
         * user白名单
         */
        public final Set<Long> userWhiteList = new HashSet<Long>();

        /**
         * Only type 0 (feed) and type 1 (user) are kept; entries of any other type are dropped.
         */
        public StructureWhitelist(final StructureWhitelistVector structureWhitelistVector) {
            for (StructureWhitelistVector.Whitelist whitelist : structureWhitelistVector.whitelists) {
                if (WhitelistType.FEED.type == whitelist.getType()) {
                    feedWhitelist.add(whitelist.getId());
                } else if (WhitelistType.USER.type == whitelist.getType()) {
                    userWhiteList.add(whitelist.getId());
                }
            }
        }
    }

    public static enum WhitelistType {
        /**
         * feed白名单
         */
        FEED(0),
        /**
         * user白名单
         */
        USER(1);
        private int type;
        WhitelistType(int type){
            this.type = type;
        }
        public int getType() {
            return type;
        }
    }

    /**
     * Looks up the type by enum position, which lines up with the type codes only because FEED(0)
     * comes before USER(1). Example: code 1 gives USER, code 5 falls back to FEED, and a negative
     * code throws ArrayIndexOutOfBoundsException.
     */
    public static WhitelistType getWhitelistType(int code){
        WhitelistType[] arr = WhitelistType.values();
        if(arr.length <= code){
            return WhitelistType.FEED;
        }
        return arr[code];
    }
}

/*
 * Matches words in status text against a highlight dictionary held in Redis, filters the matches,
 * and returns per-status highlight words while counting exposures. A background thread reloads the
 * dictionary every five minutes and swaps in a new Highlighter. A request goes through
 * highlightWithTimeout to a pooled task. That task calls highlight, which matches words and
 * filters them by start and end time, author V-type black and white lists, global exposure totals
 * and per-viewer daily limits, and then increments Redis counters asynchronously. The admin
 * methods read, change and write back the serialized dictionary stored under a single Redis key,
 * and keep the counters in line with it.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;
import cn.galvevio.api.commons.util.concurrent.InterruptableCallable;
import cn.galvevio.api.data.model.HighlightExposureRecord;
import cn.galvevio.api.data.model.HighlightResult;
import cn.galvevio.api.data.model.UveResultItem;
import cn.galvevio.api.data.protobuf.HighlightWordVector;
import cn.galvevio.api.data.protobuf.HighlightWordVector.HighlightWord;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.weibo.api.commons.profile.ProfileType;
import com.weibo.api.commons.profile.ProfileUtil;
import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.data.status.component.Highlighter;
import com.weibo.api.status.util.StatusContentHighlightUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class StatusContentHighlightService {

    /**
     * Dictionary reload period in milliseconds: 300000 ms is five minutes between the end of one
     * refresh and the start of the next.
     */
    public final static int DEFAULT_REFRESH_DIC_INTERVAL = 300000;

    /**
     * Shared by all highlight requests: 20 core threads, up to 50, and a queue of 1000.
     * DiscardOldestPolicy drops the oldest queued task when the queue is full, and that task's
     * Future never completes, so highlightWithTimeout then ends with a timeout.
     */
    public static final ThreadPoolExecutor STATUS_CONTENT_HIGHLIGHT_VECTOR_POOL = new TraceableThreadExecutor(20, 50, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000), new DiscardOldestPolicy());

    /**
     * Appended by redisKey to form the dictionary key, so redisKey("0") gives "0.schv".
     */
    private final String STATUS_CONTENT_HIGHLIGHT_VECTOR_SUFFIX = ".schv";

    /**
     * Appended by expRedisKey to a word's unique flag to form its exposure counter key.
     */
    private static final String HIGHLIGHT_WORD_EXPOSURE_SUFFIX = ".hwe";

    /**
     * Plain key, with no suffix, that holds the per-viewer daily cap on background highlights; it
     * is routed to a shard by the key itself.
     */
    private static final String USER_EXPOSURE_LIMIT_PER_DAY_KEY = "user_exposure_limit_per_day";

    // 高亮词曝光次数读取的超时时间, 单位ms
    public static int HIGHLIGHT_WORD_EXPOSURE_READ_TIMEOUT = 200;
    // 如果没有拿到一个词语的曝光次数,就默认为一个-1;
    public static int EXPOSURED_DEFUALT_VALUE = -1;

    /**
     * Never changed in place: each refresh builds a new Highlighter and replaces the reference,
     * and volatile lets request threads see the new instance.
     */
    private volatile Highlighter highlighter = new Highlighter();

    /**
     * Copied from Redis on every refresh; it is 0 until the first refresh and -1 when the key is
     * unset, and doFilterReachExposurePerUserCountHighlightResults applies a cap only when it is
     * above 0.
     */
    private static int userExposureLimitPerDay = 0;

    static {
        // Registers the highlight pool with StatLog under a fixed name, once when the class loads.
        StatLog.registerExecutor("statusContentHighlightPool", STATUS_CONTENT_HIGHLIGHT_VECTOR_POOL);
    }

    /**
     * Set by init to the endless refresh loop; it is static, so it is shared by every instance of
     * the service.
     */
    private static volatile Thread dicRefreshThread = null;

    /**
     * Redis shards that hold the serialized dictionary; only the client for id 0 is used.
     */
    @Resource
    private ShardingSupport<JedisClient> statusHighlightShardingSupport;
    /**
     * Redis shards that hold the exposure counters and the per-viewer daily limit key.
     */
    @Resource
    private ShardingSupport<JedisClient> highlightExposureShardingSupport;

    @Resource
    private StatusContentHighlightExposureRecordService statusContentHighlightExposureRecordService;

    @Resource
    private StatusContentHighlightWhitelistService statusContentHighlightWhitelistService;

    public ShardingSupport<JedisClient> getHighlightExposureShardingSupport() {
        return highlightExposureShardingSupport;
    }

    public void setHighlightExposureShardingSupport(ShardingSupport<JedisClient> highlightExposureShardingSupport) {
        this.highlightExposureShardingSupport = highlightExposureShardingSupport;
    }

    /**
     * Exposure reads and increments run on their own pool with the same settings as the highlight
     * pool, so highlight tasks waiting for reads do not hold the threads those reads need; a busy
     * pool can still drop queued increments.
     */
    private static ThreadPoolExecutor highlightExposureCountPool = new TraceableThreadExecutor(20, 50, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000), new DiscardOldestPolicy());

    /**
     * Filled once from configuration by setHighlightAppkeys and only read afterwards by
     * enableByAppKey.
     */
    private final Set<String> highlightAppkeys = new HashSet<String>();

    /**
     * Master switch: when closed, highlightWithTimeout returns an empty item without submitting
     * any task.
     */
    private Switcher statusContentHighlightSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.feed.highlight.enable", true);

    /**
     * When closed, the word details map is emptied only after the exposure counts have been
     * incremented, so counting still happens.
     */
    private Switcher displayInfoSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.feed.display_info_switcher", true);


    /**
     * Off by default; when open, highlight runs a second pass over topics parsed from the text and
     * keeps only type-1 words from it.
     */
    private Switcher displayTopicInfoSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.feed.topic.display_info_switcher", false);

    /**
     * When open, statuses the viewer wrote are exempt from per-viewer exposure filtering.
     */
    private Switcher selfWeiboHightlightExposureUnlimitedSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager().registerSwitcher("feature.feed.highlight.self.unlimited", true);


    @Value("${status.content.highlight.appkeys}")
    public void setHighlightAppkeys(String appkeyStr) {
        // A blank value leaves the set empty, so enableByAppKey then returns false for every
        // request.
        if (!StringUtils.hasText(appkeyStr)) {
            ApiLogger.warn("StatusContentHighlightService init pageAggregateAppkeys failed, appkeys : " + appkeyStr);
            return;
        }
        // Split on commas with no trimming, so "a, b" stores "a" and " b", and an empty segment is
        // stored as an empty string.
        String[] appkeys = appkeyStr.split(",");
        for (String appkey : appkeys) {
            highlightAppkeys.add(appkey);
        }
    }

    /**
     * Returns true only when the current request trace context exists and its original source is
     * one of the configured appkeys; a missing context or a null or empty source gives false.
     */
    public boolean enableByAppKey() {
        RequestTraceContext requestTraceContext = RequestTraceContext.get();
        if (null == requestTraceContext) {
            return false;
        }
        String originalSource = requestTraceContext.getOriginalSource();
        if (Strings.isNullOrEmpty(originalSource)) {
            return false;
        }
        return highlightAppkeys.contains(originalSource);
    }

    @PostConstruct
    public void init() {
        // The thread loops forever and is not marked daemon. The first refresh runs at once, and a
        // failed refresh is logged and retried after the usual sleep.
        dicRefreshThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        refreshDicFromRedis();
                    } catch (Exception e) {
                        ApiLogger.error("StatusContentHighlightService Error: when refreshDicFromRedis!", e);
                    }
                    try {
                        Thread.sleep(DEFAULT_REFRESH_DIC_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, so the loop goes on and the next refresh
                        // runs at once.
                        ApiLogger.error("StatusContentHighlightService Error when thread sleep", e);
                    }
                }
            }
        };
        dicRefreshThread.start();
    }

    /**
     * Reads the dictionary bytes, parses them and swaps in a new Highlighter, then reloads the
     * daily cap. Null data keeps the current Highlighter. Bytes that parse to null give an empty
     * vector, so the live dictionary becomes empty until the next good refresh.
     */
    public void refreshDicFromRedis() {
        UseTimeStasticsMonitor refreshDicMonitor = UseTimeStasticsMonitor.getInstance("content_highlight_refresh_dic");
        LinkedList<Long> stamps = refreshDicMonitor.start(null, false);
        byte[] data = getDicData();
        if (null == data) {
            ApiLogger.info("StatusContentHighlightService info: refreshDicFromRedis empty!");
        } else {
            HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
            // The monitor's mark is taken after parsing, so it separates read and parse time from
            // the Highlighter build.
            refreshDicMonitor.mark(stamps, false);
            Highlighter newHighlighter = new Highlighter(highlightWordVector);
            this.highlighter = newHighlighter;
            ApiLogger.info("StatusContentHighlightService info: refreshDicFromRedis success!");
        }
        // Runs whether or not dictionary data was found; a missing key yields -1, which disables
        // the daily cap.
        userExposureLimitPerDay = getUserExposureLimitPerDay();
        refreshDicMonitor.end(stamps, "content highlight refresh dic", false, false, 10);
    }

    /**
     * Returns an empty item when the master switch is closed, and null when the wait is
     * interrupted, the task throws, or ms passes. The future is not cancelled on timeout, so the
     * task may still finish and increment counters.
     */
    public UveResultItem highlightWithTimeout(Long currentUid, List<Status> statusList, long ms) {
        if (statusContentHighlightSwitcher.isClose()) {
            return new UveResultItem();
        }
        UveResultItem item = null;
        UseTimeStasticsMonitor contentHighlightMonitor = UseTimeStasticsMonitor.getInstance("content_highlight_with_timeout");
        LinkedList<Long> stamps = contentHighlightMonitor.start(null, false);
        Future<UveResultItem> future = getHighlightsFuture(currentUid, statusList);
        try {
            item = future.get(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            ApiLogger.error("StatusContentHighlightService error: highlightWithTimeout!", e);
        } catch (ExecutionException e) {
            ApiLogger.error("StatusContentHighlightService error: highlightWithTimeout!", e);
        } catch (TimeoutException e) {
            ApiLogger.error("StatusContentHighlightService error: highlightWithTimeout!", e);
        }
        contentHighlightMonitor.end(stamps, "content highlight with timeout", false, false, 10);
        return item;
    }

    public Future<UveResultItem> getHighlightsFuture(final Long currentUid, final List<Status> statusList) {
        // The task's own result is never null: if highlight throws, a fresh item with its maps set
        // empty is returned. If only the counter increment throws, the highlight result is
        // returned with both word maps emptied.
        return STATUS_CONTENT_HIGHLIGHT_VECTOR_POOL.submit(new InterruptableCallable<UveResultItem>() {

            @Override
            public UveResultItem reallyCall() throws Exception {
                long startTime = System.currentTimeMillis();
                UveResultItem item = new UveResultItem();
                try {
                    item = highlight(currentUid, statusList);
                    // Counting uses the words that survived every filter, and it runs before the
                    // display switch is checked.
                    increaseHighlightExposureCount(item.getHighlightWordsToIncrease(), item.getHighlightResultMap());
                    if (displayInfoSwitcher.isClose()) {
                        item.setHighlightResultMap(MapUtils.EMPTY_MAP);
                    }
                } catch (Exception e) {
                    ApiLogger.warn("highlight future get uveItem has error!", e);
                    item.setHighlightMap(MapUtils.EMPTY_MAP);
                    item.setHighlightResultMap(MapUtils.EMPTY_MAP);
                    return item;
                } finally {
                    // Runs in finally, so the call is profiled whether it returned normally or
                    // failed.
                    String type = ProfileType.SERVICE.value();
                    String name = StatusContentHighlightService.class.getName();
                    name += ".getHighlightsFuture(Long, List)";
                    long endTime = System.currentTimeMillis();
                    long cost = endTime - startTime;
                    ProfileUtil.accessStatistic(type, name, endTime, cost);
                }
                return item;
            }
        });
    }

    /**
     * Collects the distinct words across all statuses and keeps those found in the given details
     * map. Example: res {1:[a,b], 2:[b,c]} with a and c in the map gives {a, c}; an empty res
     * gives an empty map.
     */
    public Map<String, HighlightWord> highlightGetAll(Map<Long, List<String>> res, Map<String, HighlightWord> hightlightWordMap) {
        if (MapUtils.isEmpty(res)) {
            return MapUtils.EMPTY_MAP;
        }
        // The sum of the list sizes is an upper bound on the distinct words and is used only to
        // presize the set.
        int initSize = 0;
        for (List<String> ls : res.values()) {
            initSize += ls.size();
        }
        Set<String> sets = Sets.newHashSetWithExpectedSize(initSize);
        for (List<String> ls : res.values()) {
            sets.addAll(ls);
        }
        Map<String, HighlightWord> maps = highlightWordListToMap(hightlightWordMap, sets);
        return maps;
    }

    private Map<String, HighlightWordVector.HighlightWord> highlightWordListToMap(Map<String, HighlightWord> wordMap, Set<String> sets) {
        // Keeps only the words that have an entry in wordMap; words without a dictionary entry are
        // dropped.
        Map<String, HighlightWordVector.HighlightWord> result = new HashMap<String, HighlightWordVector.HighlightWord>(sets.size());
        for (String str : sets) {
            if (wordMap.containsKey(str)) {
                result.put(str, wordMap.get(str));
            }
        }
        return result;
    }

    // 高亮的item 的 map key是 status id，value是匹配到的词
    public UveResultItem highlight(Long currentUid, List<Status> statusList) {
        // Builds three maps: status id to matched words, word to HighlightWord merged across all
        // statuses, and status id to words whose exposure should be counted. A null list returns
        // the three maps empty.
        UveResultItem item = new UveResultItem();
        Map<String, HighlightWordVector.HighlightWord> hightlightWordMap = Maps.newHashMap();
        Map<Long, List<String>> contentBasedIdMap = Maps.newHashMap();
        Map<Long, List<String>> highlightWordsToIncrease = Maps.newHashMap();

        if (null == statusList) {
            item.setHighlightMap(contentBasedIdMap);
            item.setHighlightWordsToIncrease(highlightWordsToIncrease);
            item.setHighlightResultMap(hightlightWordMap);
            return item;
        }
        List<HighlightResult> highlightResults = new ArrayList<HighlightResult>();
        for (Status status : statusList) {
            // The content pass matches cleaned text as a single string; the topic pass below
            // matches the parsed topics.
            String contentWithoutTopic = StatusContentHighlightUtil.cleanContent(status.text);
            List<String> contentList = Lists.newArrayList(contentWithoutTopic);
            // A null viewer id is matched as 0, but the per-viewer filter below runs only for a
            // real id.
            HighlightResult highlightResult = getContentHighlightWordResult(currentUid == null ? 0L : currentUid, status, contentList, false);
            if (highlightResult != null) {
                highlightResults.add(highlightResult);
            }
        }
        if (displayTopicInfoSwitcher.isOpen()) {
            for (Status status : statusList) {
                List<String> topicList = StatusContentHighlightUtil.parseTopics(status.text);
                HighlightResult highlightResult = getContentHighlightWordResult(currentUid == null ? 0L : currentUid, status, topicList, true);
                if (highlightResult != null) {
                    highlightResults.add(highlightResult);
                }
            }
        }
        if (highlightResults.size() > 0) {
            if (currentUid != null) {
                // May remove single words, whole results, or clear the list entirely when the
                // daily cap is already spent.
                filterReachExposurePerUserCountHighlightResults(currentUid, highlightResults);
            }
            for (HighlightResult highlightResult : highlightResults) {
                if (highlightResult == null) {
                    continue;
                }
                Map<String, HighlightWord> highlightWordMap = highlightResult.getHighlightWords();
                Status status = highlightResult.getStatus();
                if (MapUtils.isNotEmpty(highlightWordMap)) {
                    // Merges a second result for the same status. Example: content pass gives
                    // [a,b] and then topic pass gives [c], so the stored list becomes [c,a,b],
                    // with the newer result's words first and duplicates dropped.
                    Set<String> words = Sets.newLinkedHashSet(highlightWordMap.keySet());
                    List<String> statusWord = contentBasedIdMap.get(status.id);
                    if (CollectionUtils.isNotEmpty(statusWord)) {
                        words.addAll(statusWord);
                    }
                    contentBasedIdMap.put(status.id, Lists.newArrayList(words));
                    // When two statuses share a word, the later result's HighlightWord for that
                    // word wins.
                    hightlightWordMap.putAll(highlightWordMap);

                    List<String> wordsNeedToIncrease = Lists.newArrayList(words);
                    if (wordsNeedToIncrease.size() > 0) {
                        // The merged list replaces the earlier one, so a word found by both passes
                        // is counted once for that status.
                        highlightWordsToIncrease.put(status.id, wordsNeedToIncrease);
                    }
                }

            }
        }

        item.setHighlightMap(contentBasedIdMap);
        item.setHighlightWordsToIncrease(highlightWordsToIncrease);
        item.setHighlightResultMap(hightlightWordMap);
        return item;
    }

    private HighlightResult getContentHighlightWordResult(long currentUid, Status status, List<String> content, boolean is_topic) {
        // Returns null for a null status, for empty content (for example a status with no topics),
        // or when no word survives the filters.
        if (status == null || CollectionUtils.isEmpty(content)) {
            return null;
        }
        Map<String, HighlightWord> tempHightlightWordMap = Maps.newLinkedHashMap();
        // highlightWords also drops words whose global exposure total is reached, so the topic
        // filter below sees only words still live.
        highlightWords(currentUid, status, content, tempHightlightWordMap);

        if (is_topic) {
            // Topic matches keep only dictionary words of type 1.
            filterTopicHighlightWord(tempHightlightWordMap);
        }

        if (tempHightlightWordMap.size() < 1) {
            return null;
        } else {
            return HighlightResult.create(status, content, tempHightlightWordMap);
        }

    }


    private void filterTopicHighlightWord(Map<String, HighlightWord> hightlightWordMap) {
        // Removes every entry whose type is not 1, and also any entry with a null key or value.
        if (MapUtils.isEmpty(hightlightWordMap)) {
            return;
        }
        Iterator<String> iter = hightlightWordMap.keySet().iterator();
        while (iter.hasNext()) {
            String word = iter.next();
            HighlightWord highlightWord = hightlightWordMap.get(word);
            boolean isRemove = true;
            if (word != null && highlightWord != null) {
                if (highlightWord.getType() == 1) {
                    isRemove = false;
                } else {
                    isRemove = true;
                }
            }
            if (isRemove) {
                iter.remove();
                hightlightWordMap.remove(word);
            }
        }
    }

    private void increaseHighlightExposureCount(Map<Long, List<String>> highlightWords, Map<String, HighlightWord> hightlightWordMap) {
        // Builds one unique flag per word per status, so a word kept in three statuses adds 3 to
        // its counter. Words with no details entry are skipped.
        if (MapUtils.isEmpty(hightlightWordMap) || MapUtils.isEmpty(highlightWords)) {
            return;
        }
        List<String> incrWords = new ArrayList<String>();
        for (Long i : highlightWords.keySet()) {
            List<String> statHightlightWords = highlightWords.get(i);
            for (String word : statHightlightWords) {
                HighlightWord highlightWord = hightlightWordMap.get(word);
                if (highlightWord == null) {
                    continue;
                }
                String key = StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);
                incrWords.add(key);
            }
        }
        incrExposuresAsyn(incrWords);
        return;
    }

    // 将highlightWord里面的词映射到 词典里，然后返回的是 一个词经过了黑白名单和有效期以及expire total 过滤之后的结果。
    public void highlightWords(long currentUid, Status status, List<String> contentList, Map<String, HighlightWord> hightlightWordMap) {
        // Fills the caller's map with dictionary words found in the content that pass the time
        // window, the V-type lists and the global exposure total; null inputs or a null map leave
        // it unchanged.
        if (status == null || CollectionUtils.isEmpty(contentList) || null == highlighter) {
            return;
        }
        if (hightlightWordMap == null) { // 返回的是 过滤之后的结果
            return;
        }
        List<String> words = new ArrayList<String>();

        for (String content : contentList) {
            // Each content string is matched on its own, so the same word can appear more than
            // once; repeats collapse in getWordsBasesExpireTime's map.
            List<String> wordsTemp = highlighter.matchWords(content);

            if (CollectionUtils.isNotEmpty(wordsTemp)) {
                words.addAll(wordsTemp);
            }
        }

        if (null == words || words.isEmpty()) {
            return;
        }
        final SinaUser author = status.author;
        final long uid = status.getAuthorId();
        // keySet is a view of wordsMap, so removing keys below also removes their entries.
        final Map<String, HighlightWord> wordsMap = getWordsBasesExpireTime(words);
        Set<String> hightlightWords = wordsMap.keySet();
        // 将不应该高亮的情况过滤一次
        // 蓝v的用户按词的黑白名单过滤
        if (StatusContentHighlightUtil.isBlueV(author)) {
            // For a blue-V author, each word's blue-V flag picks the mode: if set, the word is
            // dropped when the author is on its blacklist; if not set, it is dropped unless the
            // author is on its whitelist.
            Iterables.removeIf(hightlightWords, new Predicate<String>() {
                @Override
                public boolean apply(String input) {
                    HighlightWord highlightWord = wordsMap.get(input);
                    boolean isBlackList = blackWhiteListCheck(highlightWord, highlightWord.isBlueV(), uid);
                    return isBlackList;
                }
            });
        }
        // 橙v的用户按词的黑白名单过滤
        if (StatusContentHighlightUtil.isOrangeV(author)) {
            // Orange-V checks use the word's orange-V flag the same way; an author matching both
            // types goes through both filters.
            Iterables.removeIf(hightlightWords, new Predicate<String>() {
                @Override
                public boolean apply(String input) {
                    HighlightWord highlightWord = wordsMap.get(input);
                    boolean isBlackList = blackWhiteListCheck(highlightWord, highlightWord.isOrangeV(), uid);
                    return isBlackList;
                }
            });
        }
        // Copies the surviving words in match order into the caller's map.
        getHighlightWordMap(wordsMap, hightlightWords, hightlightWordMap);
        filterReachExposureCountHgithlightWord(currentUid, status, hightlightWordMap);
    }

    private void getHighlightWordMap(Map<String, HighlightWord> wordsMap, Collection<String> hightlightWords,
            Map<String, HighlightWord> highlightMap) {
        if (MapUtils.isEmpty(wordsMap) || hightlightWords.isEmpty() || highlightMap == null) {
            return;
        }
        for (Entry<String, HighlightWord> entry : wordsMap.entrySet()) {
            String word = entry.getKey();
            if (word != null && hightlightWords.contains(word)) {
                highlightMap.put(word, entry.getValue());
            }
        }
    }

    private Map<String, HighlightWord> getWordsBasesExpireTime(List<String> words) {
        // For each matched word, takes the first dictionary entry whose start has passed and whose
        // end has not, and ignores later entries for that word. Example: entries [expired, live1,
        // live2] give live1. Times are compared in epoch seconds as an int.
        if (CollectionUtils.isEmpty(words)) {
            return MapUtils.EMPTY_MAP;
        }
        Map<String, HighlightWord> hightlightWordMap = Maps.newLinkedHashMap();
        int timstamp = (int) (System.currentTimeMillis() / 1000);
        for (String word : words) {
            List<HighlightWord> highlightWordList = highlighter.wordMap.get(word);
            if (CollectionUtils.isEmpty(highlightWordList)) {
                continue;
            }
            for (HighlightWord highlightWord : highlightWordList) {
                boolean isExpire = isExpireTime(highlightWord, timstamp);
                boolean isStart = isReachStartTime(highlightWord, timstamp);
                if (isStart && !isExpire) {
                    hightlightWordMap.put(word, highlightWord);
                    break;
                }
            }
        }
        return hightlightWordMap;
    }

    /*
     * 过滤达到了 exposure_total的 highlightword
     */
    private void filterReachExposureCountHgithlightWord(long currentUid, Status status, Map<String, HighlightWord> highlightMap) {
        // Reads the counters of all candidate words in one batch and removes the words whose total
        // is reached; a counter that could not be read counts as not reached.
        if (MapUtils.isEmpty(highlightMap)) {
            return;
        }
        Set<String> highlightKey = Sets.newHashSet();
        for (Entry<String, HighlightWord> entry : highlightMap.entrySet()) {
            HighlightWord highlightWord = entry.getValue();
            String key = StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);
            highlightKey.add(key);
        }
        Map<String, Long> wordsExp = getExposuresData(highlightKey);
        Iterator<String> iter = highlightMap.keySet().iterator();
        while (iter.hasNext()) {
            String word = iter.next();
            HighlightWord highlightWord = highlightMap.get(word);
            boolean isReachExposed = isReachExposedCountForWord(highlightWord, wordsExp);
            if (isReachExposed) {
                iter.remove();
                highlightMap.remove(word);
            }
        }
    }

    /**
     * Deletes the exposure counters for the given names, grouping them by shard so that each shard
     * gets one multi-key DEL.
     */
    private void delExposedWordData(List<String> delList) {
        if (CollectionUtils.isEmpty(delList)) {
            return;
        }
        String[] delWords = delList.toArray(new String[delList.size()]);
        if (null == highlightExposureShardingSupport) {
            return;
        }
        Map<Integer, List<String>> dbMap = highlightExposureShardingSupport.getDbSharding(delWords);
        for (Integer dbIndex : dbMap.keySet()) {
            JedisClient client = highlightExposureShardingSupport.getClientByDb(dbIndex);
            String[] dbWords = dbMap.get(dbIndex).toArray(new String[dbMap.get(dbIndex).size()]);
            client.del(getExpRedisKeys(dbWords));
        }
    }

    private boolean isReachExposedCountForWord(HighlightWord highlightWord, Map<String, Long> wordsExp) {
        // A null word counts as reached, so the caller removes it.
        if (highlightWord == null) {
            return true;
        }
        // No counters read at all, such as after a read timeout, means nothing is filtered.
        if (MapUtils.isEmpty(wordsExp)) {
            return false;
        }
        // An exposure total of 0 or less means no global limit.
        if (highlightWord.getExpTotal() <= 0) {
            return false;
        }
        String word = StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);

        long exposured = EXPOSURED_DEFUALT_VALUE;
        // getExposuresData keys its map by the suffixed key, hence the lookup by expRedisKey.
        if (wordsExp.containsKey(expRedisKey(word))) {
            exposured = wordsExp.get(expRedisKey(word));
        }
        if (exposured < 0) {
            return false;
        }
        // Example with total 100: a count of 99 keeps the word, 100 removes it and logs, and 150
        // removes it without logging.
        if (exposured >= highlightWord.getExpTotal()) {
            // 刚好达到曝光上限时记录日志
            if (exposured == highlightWord.getExpTotal()) {
                ApiLogger.info("highlight word:" + word + ", exposured count:" + exposured);
            }
            return true;
        }
        return false;
    }

    private boolean isReachStartTime(HighlightWord highlightWord, int timstamp) {
        // A null word is treated as started, so the start check does not exclude it.
        if (null == highlightWord) {
            return true;
        }

        // Start must be positive and strictly in the past: with start 1000, a timestamp of 1000
        // gives false and 1001 gives true. A start of 0 or less always gives false.
        if ((highlightWord.getStart() > 0) && timstamp > highlightWord.getStart()) {
            return true;
        }

        return false;
    }

    private boolean isExpireTime(HighlightWord highlightWord, int timstamp) {
        if (null == highlightWord) {
            return true;
        }

        // An end of 0 or less means the word never expires; with end 2000, a timestamp of 2000 is
        // still live and 2001 is expired.
        if ((highlightWord.getEnd() > 0) && timstamp > highlightWord.getEnd()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when the word must be dropped for this author id. With enable set, only a
     * blacklist hit drops it; otherwise it is dropped unless the whitelist exists and holds the
     * id, so a null whitelist always drops it.
     */
    private boolean blackWhiteListCheck(HighlightWord highlightWord, boolean enable, long uid) {
        if (enable) {
            long[] blacklist = highlightWord.getBlacklist();
            return (null != blacklist && Longs.contains(blacklist, uid));
        } else {
            long[] whitelist = highlightWord.getWhitelist();
            return (null == whitelist || !Longs.contains(whitelist, uid));
        }
    }

    private void incrExposuresAsyn(List<String> words) {
        if (CollectionUtils.isEmpty(words)) {
            return;
        }
        // Collapses repeats into one increment per key. Example: [k1, k1, k2] sends INCRBY 2 to k1
        // and INCRBY 1 to k2.
        final Map<String, Long> wordMap = new HashMap<String, Long>();
        for (String w : words) {
            if (wordMap.containsKey(w)) {
                long val = wordMap.get(w) + 1;
                wordMap.put(w, val);
            } else {
                wordMap.put(w, 1L);
            }
        }
        // Fire-and-forget: the Future is not kept, so a failed increment goes unseen, and a full
        // exposure pool may discard the oldest queued task.
        highlightExposureCountPool.submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                Set<String> keys = wordMap.keySet();
                for (String w : keys) {
                    // The shard is chosen by the bare flag, while the stored key carries the
                    // ".hwe" suffix.
                    highlightExposureShardingSupport.getClient(w).incrBy(expRedisKey(w), wordMap.get(w));
                }
                return true;
            }
        });
    }

    // 过滤用户曝光次数达到上限的高亮词
    private void filterReachExposurePerUserCountHighlightResults(long currentUid,
            List<HighlightResult> highlightResults) {
        // Skips the record lookup entirely unless some result has a background word from an author
        // and viewer pair that is not exempt.
        if (!isNeedFilterHighlightByUserRecord(currentUid, highlightResults)) {
            return;
        }
        
        long startTime = System.currentTimeMillis();
        try {

            // Passes the live Highlighter so the record service can work against the dictionary
            // currently in use.
            HighlightExposureRecord highlightExposureRecord = statusContentHighlightExposureRecordService
                    .getOrCreateNewUserExposureRecord(currentUid, highlighter);
            if (highlightExposureRecord == null) {
                return;
            }
            doFilterReachExposurePerUserCountHighlightResults(currentUid, highlightResults, highlightExposureRecord);

            // The record is written back asynchronously only when filtering changed its counts.
            if (highlightExposureRecord.isModified()) {
                statusContentHighlightExposureRecordService.updateUserExposureRecordAsync(currentUid, highlightExposureRecord);
            }
        } finally {
            String type = ProfileType.SERVICE.value();
            String name = StatusContentHighlightService.class.getName();
            name += ".filterReachExposurePerUserCountHighlightResults(long, List)";
            long endTime = System.currentTimeMillis();
            long cost = endTime - startTime;
            ProfileUtil.accessStatistic(type, name, endTime, cost);
        }
    }

    private boolean isNeedFilterHighlightByUserRecord(long currentUid, List<HighlightResult> highlightResults) {
        // Returns true at the first background word in any result whose author and viewer pair is
        // not exempt. Result statuses are non-null because null statuses never produce a result.
        for (HighlightResult highlightResult : highlightResults) {
            if (highlightResult == null) {
                continue;
            }
            Map<String, HighlightWord> highlightWordMap = highlightResult.getHighlightWords();
            long authorUid = highlightResult.getStatus().getAuthorId();
            if (!isNeedFilterHighlightByUserRecord(currentUid, authorUid)) {
                continue;
            }
            for (HighlightWord highlightWord : highlightWordMap.values()) {
                // 只有配置了‘背景词语高亮’ 才需要判断是否达到了对应的上限
                if (highlightWord.isBackgroundHighlightWord()) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 判断是否需要进行‘曝光计数’，以及是否达到了最大曝光次数
     * 以下情况下不需要进行曝光计数；
     * 1. (feature.feed.highlight.self.unlimited == true) && author_uid == current_uid
     * 2. author_uid在author_white_list里面
     * 3. current_uid在audience_white_list里面
     */
    private boolean isNeedFilterHighlightByUserRecord(long currentUid, long authorUid) {
        // The checks run in this order, so the own-status exemption needs no whitelist lookups.
        if (selfWeiboHightlightExposureUnlimitedSwitcher.isOpen() // 用户自己的微博不限制曝光次数
                && currentUid == authorUid) {
            return false;
        }
        if (statusContentHighlightWhitelistService.isUserInAuthorWhitelist(authorUid)) {
            return false;
        }
        if (statusContentHighlightWhitelistService.isUserInAudienceWhitelist(currentUid)) {
            return false;
        }

        return true;
    }


    // 过滤
    private void doFilterReachExposurePerUserCountHighlightResults(
            long currentUid,
            List<HighlightResult> highlightResults,
            HighlightExposureRecord highlightExposureRecord
            ) {
        // 所有‘背景高亮词语’的曝光次数不能超过 userExposureLimitPerDay  --start
        // -1代表不进行限制
        int remainBackgroundHighlightCanShow = Integer.MAX_VALUE;
        // Example: a cap of 5 with 3 already shown today leaves 2, so the first two background
        // words that pass are shown and later ones are removed. A spent cap clears every result,
        // including non-background words.
        if (userExposureLimitPerDay > 0 ) {
            remainBackgroundHighlightCanShow = userExposureLimitPerDay - highlightExposureRecord.getCountPerDay();
            if (remainBackgroundHighlightCanShow <= 0) { // 已经达到了设定的上限，那么没有必要进行下面的逻辑，可以之间退出了。
                highlightResults.clear();
                return;
            }
        }
        // 所有‘背景高亮词语’的曝光次数不能超过 userExposureLimitPerDay  --end
        
        Iterator<HighlightResult> resultIter = highlightResults.iterator();
        // 每条微博最多处理一个背景高亮词
        Set<Long> processedStatusIds = new HashSet<Long>(highlightResults.size());
        // A result is dropped only if none of its words was kept: a plain word, an exempt author
        // or an accepted background word each keep it.
        while (resultIter.hasNext()) {
            HighlightResult highlightResult = resultIter.next();
            Map<String, HighlightWord> highlightWordMap = highlightResult.getHighlightWords();
            Iterator<HighlightWord> highlightIter = highlightWordMap.values().iterator();
            boolean needRemoveWholeResult = true;
            while (highlightIter.hasNext()) { // for each HighlightWord
                HighlightWord highlightWord = highlightIter.next();
                if (!highlightWord.isBackgroundHighlightWord()) {
                    needRemoveWholeResult = false;
                    continue;
                }
                long authorUid = highlightResult.getStatus().getAuthorId();
                if (!isNeedFilterHighlightByUserRecord(currentUid, authorUid)) {
                    needRemoveWholeResult = false;
                    continue;
                }
                
                long statusId = highlightResult.getStatus().id;
                
                // 同一条微博已处理过背景高亮词，则移除
                if(processedStatusIds.contains(statusId)){
                    // The id set spans both content and topic results, so a status keeps at most
                    // one background word across the two passes, and any later one is removed.
                    highlightIter.remove();
                    continue;
                }
                // The id is recorded before the limit check, so a rejected background word still
                // blocks the status's later background words.
                processedStatusIds.add(statusId);

                int exposureLimit = highlightWord.getExposureLimitPerUser();
                if (exposureLimit == 0) { // 不限制曝光次数
                    // 每个用户每天的所有‘背景高亮词语’的曝光次数不能超过 userExposureLimitPerDay 
                    if (remainBackgroundHighlightCanShow > 0) {
                        // An unlimited word still counts against the daily cap, but no per-ADID
                        // count is kept for it.
                        highlightExposureRecord.increaseCountPerDayOnly();
                        remainBackgroundHighlightCanShow--;
                        needRemoveWholeResult = false;
                    }
                    else{
                        highlightIter.remove();
                    }
                } else {
                    // exposureLimit == -1 代表只能曝光一次
                    if (exposureLimit == -1) {
                        // -1 is treated as one exposure per viewer.
                        exposureLimit = 1;
                    }
                    int exposureCount =  highlightExposureRecord.getExposureCountByADID(highlightWord.getAdid());
                    // Example with limit 3: per-ADID counts 0 to 2 allow display and increment; at
                    // 3 the word is removed, as it is when the daily remainder is 0.
                    if (exposureCount < exposureLimit
                            // 每个用户每天的所有‘背景高亮词语’的曝光次数不能超过 userExposureLimitPerDay 
                            && remainBackgroundHighlightCanShow > 0) { 
                        highlightExposureRecord.increaseExposure(highlightWord.getAdid());
                        remainBackgroundHighlightCanShow--;
                        needRemoveWholeResult = false;
                    }
                    else{
                        //被过滤掉的情况
                        highlightIter.remove();
                    }
                }
            }
            if (needRemoveWholeResult) { // 如果需要移除这一条高亮内容，那么就将highlightResult从Iterator 集合中移除。
                resultIter.remove();
            }
        }
    }

    /**
     * Example: "w" gives "w.hwe".
     */
    public static String expRedisKey(String key) {
        return key + HIGHLIGHT_WORD_EXPOSURE_SUFFIX;
    }

    public static String[] getExpRedisKeys(String[] words) {
        // Null or empty input gives an empty array, not null.
        if (null == words || words.length == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        String[] keys = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            keys[i] = expRedisKey(words[i]);
        }
        return keys;
    }

    /**
     * Example: "0" gives "0.schv", the only dictionary key this class uses.
     */
    public String redisKey(String key) {
        return (key + STATUS_CONTENT_HIGHLIGHT_VECTOR_SUFFIX);
    }

    /**
     * Reads the dictionary from Redis, adds the word, prunes earlier words whose exposure total is
     * reached, writes the dictionary back and sets the new word's counter to 0. All three steps
     * run before their results are combined. The live Highlighter picks up the change at the next
     * refresh.
     */
    public boolean addHighlightWord(HighlightWord highlightWord) {
        byte[] data = getDicData();
        HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
        List<HighlightWord> originHighlightWord = Lists.newArrayList(highlightWordVector.highlightWordList);
        highlightWordVector.add(highlightWord);
        boolean r1 = delReachExposured(highlightWordVector, originHighlightWord);
        boolean r2 = setDicData(highlightWordVector.toPb());
        // Overwrites any counter already stored under the same unique flag, resetting it to 0.
        boolean r3 = setExposureData(highlightWord, 0);
        return r1 && r2 && r3;
    }

    public boolean removeHighlightWord(String word, String adid, boolean is_all) {
        byte[] data = getDicData();
        HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
        // The dictionary is written back even when nothing was removed, and the method then
        // returns false.
        List<String> removeList = highlightWordVector.remove(word, adid, is_all);
        boolean r1 = CollectionUtils.isNotEmpty(removeList);
        delExposedWordData(removeList);
        boolean r2 = setDicData(highlightWordVector.toPb());
        return r1 && r2;
    }

    private boolean delReachExposured(HighlightWordVector highlightWordVector, List<HighlightWord> originHighlightList) {
        // Removes from the vector the original words whose counter has reached a positive total
        // and deletes their counters. Example: total 10 with count 10 removes the word, total 0
        // keeps it, and an unread counter (-1) keeps it.
        if (CollectionUtils.isEmpty(originHighlightList)) {
            return true;
        }
        if (null == highlightWordVector || null == highlightWordVector.highlightWordList) {
            return false;
        }
        List<HighlightWord> list = highlightWordVector.highlightWordList;
        Set<String> words = new HashSet<String>();
        for (HighlightWord word : originHighlightList) {
            String exposureKey = StatusContentHighlightUtil.getHighlightWordUniqueFlag(word);
            words.add(exposureKey);
        }
        Map<String, Long> expMap = getExposuresData(words);
        List<String> delList = new ArrayList<String>();
        List<HighlightWord> resList = Lists.newArrayList(list);
        for (HighlightWord word : originHighlightList) {
            String exposureKey = StatusContentHighlightUtil.getHighlightWordUniqueFlag(word);
            // An original word that equals-compares as absent from the current list keeps no place
            // in it, and its counter is deleted.
            if (!list.contains(word)) {
                delList.add(exposureKey);
                continue;
            }
            int total = word.getExpTotal();
            long exposured = EXPOSURED_DEFUALT_VALUE;
            if (expMap.containsKey(expRedisKey(exposureKey))) {
                exposured = expMap.get(expRedisKey(exposureKey));
            }
            if (total <= 0 || exposured < total) {

            } else {
                delList.add(exposureKey);
                resList.remove(word);
                expMap.remove(word);
            }
        }
        // The pruned list replaces the vector's list before the shard check, so the vector is
        // pruned even when the method returns false.
        highlightWordVector.highlightWordList = resList;
        String[] delWords = delList.toArray(new String[delList.size()]);
        if (null == highlightExposureShardingSupport) {
            return false;
        }
        Map<Integer, List<String>> dbMap = highlightExposureShardingSupport.getDbSharding(delWords);
        for (Integer dbIndex : dbMap.keySet()) {
            JedisClient client = highlightExposureShardingSupport.getClientByDb(dbIndex);
            String[] dbWords = dbMap.get(dbIndex).toArray(new String[dbMap.get(dbIndex).size()]);
            client.del(getExpRedisKeys(dbWords));
        }

        return true;
    }

    private boolean emptyExposureData(String word) {
        // Deletes a word's counter only if it exists and returns whether it deleted; reads and
        // deletes route by the bare word.
        if (null == highlightExposureShardingSupport || null == word) {
            return false;
        }
        String key = expRedisKey(word);
        if (!highlightExposureShardingSupport.getClient(word).exists(key)) {
            return false;
        }
        highlightExposureShardingSupport.getClient(word).del(new String[] { key });
        return true;
    }

    /**
     * Stores totalExp under the word's unique flag with the ".hwe" suffix; it returns false
     * without a sharding support or word.
     */
    public boolean setExposureData(HighlightWord highlightWord, int totalExp) {
        if (null == highlightExposureShardingSupport || null == highlightWord) {
            return false;
        }
        String key = StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);
        highlightExposureShardingSupport.getClient(key).set(expRedisKey(key), totalExp);
        return true;
    }

    /**
     * Returns -1 for a missing sharding support, a null word or an absent key; a non-numeric value
     * makes Long.parseLong throw.
     */
    public long getExposureData(String word) {
        if (null == highlightExposureShardingSupport || null == word) {
            return EXPOSURED_DEFUALT_VALUE;
        }
        String val = highlightExposureShardingSupport.getClient(word).get(expRedisKey(word));
        if (null == val) {
            return EXPOSURED_DEFUALT_VALUE;
        }
        return Long.parseLong(val);
    }

    /**
     * Rejects negatives. Storing 0 turns the daily cap off, since only values above 0 are applied,
     * and a new value takes effect at the next dictionary refresh.
     */
    public boolean setUserExposureLimitPerDay(int userExposureLimitPerDay) {
        if (userExposureLimitPerDay < 0) {
            return false;
        }
        String key = USER_EXPOSURE_LIMIT_PER_DAY_KEY;
        highlightExposureShardingSupport.getClient(key).set(key, userExposureLimitPerDay);
        return true;
    }

    /**
     * Returns -1 when the key is unset or blank; a non-numeric value makes parseInt throw.
     */
    public int getUserExposureLimitPerDay() {
        String key = USER_EXPOSURE_LIMIT_PER_DAY_KEY;
        String val = highlightExposureShardingSupport.getClient(key).get(key);
        if (StringUtils.hasText(val)) {
            return Integer.parseInt(val);
        } else {
            return -1;
        }
    }

    /**
     * Groups the names by shard and runs one MGET task per shard on the exposure pool, waiting at
     * most 200 ms overall. The result maps suffixed keys to counts; shards that fail or time out
     * just leave their keys absent. ConcurrentHashMap is used because tasks write to it from
     * several threads.
     */
    public Map<String, Long> getExposuresData(Collection<String> words) {
        final Map<String, Long> rs = new ConcurrentHashMap<String, Long>();
        String[] wordsArr = words.toArray(new String[words.size()]);
        Map<Integer, List<String>> shardingMap = highlightExposureShardingSupport.getDbSharding(wordsArr);
        List<Callable<Map<String, Long>>> tasks = new ArrayList<Callable<Map<String, Long>>>();
        for (final Integer dbIndex : shardingMap.keySet()) {
            final String[] wordList = shardingMap.get(dbIndex).toArray(new String[shardingMap.get(dbIndex).size()]);
            Callable<Map<String, Long>> task = new Callable<Map<String, Long>>() {
                @Override
                public Map<String, Long> call() throws Exception {
                    JedisClient client = highlightExposureShardingSupport.getClientByDb(dbIndex);
                    String[] keys = getExpRedisKeys(wordList);
                    List<String> counts = client.mget(keys);
                    Map<String, Long> readMap = new HashMap<String, Long>();
                    // MGET answers in key order, so index i pairs each key with its count.
                    for (int i = 0; i < keys.length; i++) {
                        String count = counts.get(i);
                        // Missing or empty values are left out, so callers read them as -1, not
                        // reached.
                        if ((null == count) || count.equals("")) {
                            continue;
                        }
                        readMap.put(keys[i], Long.parseLong(count));
                    }
                    rs.putAll(readMap);
                    return readMap;
                }
            };
            tasks.add(task);
        }
        try {
            ExecutorServiceUtil.invokes(highlightExposureCountPool, tasks,
                    HIGHLIGHT_WORD_EXPOSURE_READ_TIMEOUT, TimeUnit.MILLISECONDS, false);
        } catch (Exception e) {
            // Partial results already stored in rs are still returned after a failure.
            ApiLogger.warn("StatusContentHighlightService warn get highlight exposured data ,words:" + words + ", exposured:" + rs, e);
        }
        return rs;
    }

    /**
     * Checks the Redis copy of the dictionary, not the Highlighter loaded in memory.
     */
    public boolean highlightWordExsit(String word, String adid) {
        byte[] data = getDicData();
        HighlightWordVector highlightWordVector = parseHighlightWordVector(data);

        if (highlightWordVector.exsit(word, adid)) {
            return true;
        }
        return false;
    }

    /**
     * Lists matching entries as a JSON array named "wordlist": local 0 reads the Redis copy, any
     * other value scans the in-memory Highlighter.
     */
    public String dumpHighlightWord(String word, int local, String adid, boolean is_all) {
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        JsonBuilder json = new JsonBuilder();
        List<HighlightWord> list = Lists.newArrayList();

        if (0 == local) {
            byte[] data = getDicData();
            HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
            list = getFilteredHighlightWord(word, adid, timestamp, is_all, highlightWordVector.highlightWordList);
        } else {
            Map<String, List<HighlightWord>> wordMap = highlighter.wordMap;
            for (List<HighlightWord> highlightWordList : wordMap.values()) {
                List<HighlightWord> temp = getFilteredHighlightWord(word, adid, timestamp, is_all, highlightWordList);
                list.addAll(temp);
            }
        }
        json.appendArr("wordlist", Iterables.toArray(list, HighlightWord.class));

        return json.flip().toString();
    }

    private List<HighlightWord> getFilteredHighlightWord(String word, String adid, int timstamp, boolean is_all,
            List<HighlightWord> highlightWordList) {
        // An empty input list yields a shared empty list.
        if (CollectionUtils.isEmpty(highlightWordList)) {
            return ListUtils.EMPTY_LIST;
        }
        List<HighlightWord> list = Lists.newArrayList();
        for (HighlightWord highlightWord : highlightWordList) {
            // With no word given, every entry is returned, and the adid and time filters are
            // skipped.
            if (Strings.isNullOrEmpty(word)) {
                list.add(highlightWord);
            } else {
                if (word.equals(highlightWord.getWord())) {
                    // A null adid matches any adid; is_all skips the time window, otherwise only
                    // entries that have started and not expired are kept.
                    if ((adid == null || (adid != null && adid.equals(highlightWord.getAdid())))
                            && (is_all ? true : canShowHighlightWord(highlightWord, timstamp))) {
                        list.add(highlightWord);
                    }
                }
            }
        }
        return list;
    }

    private boolean canShowHighlightWord(HighlightWord highlightWord, int timstamp) {
        return isReachStartTime(highlightWord, timstamp) && !isExpireTime(highlightWord, timstamp);
    }

    public HighlightWordVector parseHighlightWordVector(byte[] data) {
        // Does not return null: missing data, or data that parses to null, gives an empty vector
        // after a warning.
        if (null == data) {
            ApiLogger.warn("StatusContentHighlightService warn: parseHighlightWordVector redis data is null!");
            return new HighlightWordVector();
        }
        HighlightWordVector highlightWordVector = HighlightWordVector.parseFromPb(data);
        if (null == highlightWordVector) {
            ApiLogger.warn("StatusContentHighlightService warn: parseHighlightWordVector highlightWordVector is null!");
            return new HighlightWordVector();
        }
        return highlightWordVector;
    }

    private byte[] getDicData() {
        if (null == statusHighlightShardingSupport) {
            ApiLogger.warn("StatusContentHighlightService warn: getDicData highlightJedisPort is null!");
            return null;
        }
        // The dictionary always lives on the shard for id 0, under the key built from "0".
        byte[] data = statusHighlightShardingSupport.getClient(0L).get(redisKey("0").getBytes());
        return data;
    }

    private boolean setDicData(byte[] data) {
        // Writes nothing and returns false when there is no sharding support or no data.
        if (null == statusHighlightShardingSupport || null == data) {
            return false;
        }
        statusHighlightShardingSupport.getClient(0L).set(redisKey("0").getBytes(), data);
        return true;
    }

    public ShardingSupport<JedisClient> getStatusHighlightShardingSupport() {
        return statusHighlightShardingSupport;
    }

    public void setStatusHighlightShardingSupport(ShardingSupport<JedisClient> statusHighlightShardingSupport) {
        this.statusHighlightShardingSupport = statusHighlightShardingSupport;
    }


}

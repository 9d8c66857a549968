/*
 * Finds dictionary highlight words in status texts and keeps a per-word exposure counter in
 * sharded Redis. A background thread reloads the whole dictionary, stored as one protobuf blob
 * under a single key, and swaps in a fresh Highlighter held in a volatile field. A highlight
 * request runs on a pool under a caller timeout. It matches cleaned text and then topic text
 * against that Highlighter. It drops words outside their start/end window, words barred by an
 * author's black or white list, and words that have reached their exposure cap. It then increments
 * the counters of the words it returns, asynchronously. Admin methods read the whole blob, change
 * it, write it back, and update the counters to match.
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
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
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

@Service
public class StatusContentHighlightService {
	/**
	 * 300000 ms is five minutes, the sleep between two dictionary reloads in the thread started by
	 * init.
	 */
	public static final int DEFAULT_REFRESH_DIC_INTERVAL = 300000;
	/**
	 * The queue is bounded at 1000 with discard-oldest, so under load older highlight and exposure
	 * tasks are dropped silently. Exposure counting runs on a pool of its own with the same settings.
	 */
	public static final ThreadPoolExecutor STATUS_CONTENT_HIGHLIGHT_VECTOR_POOL = new TraceableThreadExecutor(20, 50, 60,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Appended by redisKey; the dictionary blob lives under "0" plus this suffix.
	 */
	private final String STATUS_CONTENT_HIGHLIGHT_VECTOR_SUFFIX = ".schv";
	/**
	 * Exposure counter keys are a word's unique flag plus this suffix, while the shard is always
	 * chosen from the flag without the suffix.
	 */
	private static final String HIGHLIGHT_WORD_EXPOSURE_SUFFIX =".hwe";
	/**
	 * Milliseconds allowed for the parallel per-shard reads in getExposuresData; each shard task
	 * writes into a shared map as it finishes, so a shard that has not answered by then adds
	 * nothing to the result.
	 */
	public static int HIGHLIGHT_WORD_EXPOSURE_READ_TIMEOUT=200;
	/**
	 * -1 stands for "no counter read"; the exposure checks treat a negative count as never
	 * reaching the cap.
	 */
	public static int EXPOSURED_DEFUALT_VALUE=-1;
	/**
	 * Volatile so request threads see the Highlighter built by the refresh thread without locking;
	 * a refresh replaces the whole object instead of changing it.
	 */
	private volatile Highlighter highlighter = new Highlighter();
	/**
	 * Static, so each init call overwrites it with the newly started thread.
	 */
	private static volatile Thread dicRefreshThread = null;
	/**
	 * Holds the dictionary blob; it is only reached through the client for shard 0.
	 */
	@Resource
	private ShardingSupport<JedisClient> statusHighlightShardingSupport;
	
	/**
	 * Holds the exposure counters, sharded by each word's unique flag.
	 */
	@Resource
	private ShardingSupport<JedisClient> highlightExposureShardingSupport;

	public ShardingSupport<JedisClient> getHighlightExposureShardingSupport() {
		return highlightExposureShardingSupport;
	}

	public void setHighlightExposureShardingSupport(ShardingSupport<JedisClient> highlightExposureShardingSupport) {
		this.highlightExposureShardingSupport = highlightExposureShardingSupport;
	}
	
	/**
	 * Used for exposure increments and for the per-shard reads of getExposuresData; unlike the
	 * vector pool it is not registered with StatLog in the static block.
	 */
	private static ThreadPoolExecutor highlightExposureCountPool = new TraceableThreadExecutor(20, 50, 60,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Filled by setHighlightAppkeys from configuration and read by enableByAppKey.
	 */
	private final Set<String> highlightAppkeys = new HashSet<String>();

	static {
		StatLog.registerExecutor("statusContentHighlightPool", STATUS_CONTENT_HIGHLIGHT_VECTOR_POOL);
	}

	/**
	 * Entries are stored exactly as split, without trimming, so "a, b" stores " b" and "a,,b"
	 * stores an empty entry. Null or blank input leaves the set empty, and enableByAppKey then
	 * always returns false.
	 */
	@Value("${status.content.highlight.appkeys}")
	public void setHighlightAppkeys(String appkeyStr) {
		if (!org.springframework.util.StringUtils.hasText(appkeyStr)) {
			ApiLogger.warn("StatusContentHighlightService init pageAggregateAppkeys failed, appkeys : " + appkeyStr);
			return;
		}

		String[] appkeys = appkeyStr.split(",");
		for (String appkey : appkeys) {
			highlightAppkeys.add(appkey);
		}
	}
	/**
	 * Registered open by default; when closed, highlightWithTimeout returns an empty item without
	 * submitting work.
	 */
	private Switcher statusContentHighlightSwitcher=SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.feed.highlight.enable",true);
	/**
	 * When closed, the word-detail map is emptied only after exposure counting, so counters still
	 * grow while details are not returned.
	 */
	private Switcher displayInfoSwitcher=SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.feed.display_info_switcher",true);
	
	/**
	 * Gates the second, topic-only pass in highlight.
	 */
	private Switcher displayTopicInfoSwitcher=SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.feed.topic.display_info_switcher",true);
	/**
	 * True only when the current request has a trace context whose original source exactly matches
	 * one configured appkey; no context or an empty source gives false.
	 */
	public boolean enableByAppKey() {
		RequestTraceContext requestTraceContext = RequestTraceContext.get();
		if (null == requestTraceContext){
			return false;
		}
		String originalSource = requestTraceContext.getOriginalSource();

		if (com.google.common.base.Strings.isNullOrEmpty(originalSource)){
			return false;
		}

		return highlightAppkeys.contains(originalSource);
	}
	/**
	 * The first refresh runs at once on the new thread. The loop never exits: an
	 * InterruptedException is only logged, and the next refresh follows straight away.
	 */
	@PostConstruct
	public void init() {
		// background thread reloading the highlight dictionary from redis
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
						ApiLogger.error("StatusContentHighlightService Error when thread sleep", e);
					}
				}
			}
		};
		dicRefreshThread.start();
	}

	/**
	 * When the key is absent the previous Highlighter stays in place. A blob that is present but
	 * fails to parse still yields a default-constructed vector, and the Highlighter built from it
	 * replaces the current one. The parse mark is recorded only on the non-null branch.
	 */
	public void refreshDicFromRedis() {
		UseTimeStasticsMonitor refreshDicMonitor = UseTimeStasticsMonitor.getInstance("content_highlight_refresh_dic");
		LinkedList<Long> stamps = refreshDicMonitor.start(null, false);
		byte[] data = getDicData();
		if (null == data) {
			ApiLogger.info("StatusContentHighlightService info: refreshDicFromRedis empty!");
		} else {
			HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
			refreshDicMonitor.mark(stamps, false);
			Highlighter newHighlighter = new Highlighter(highlightWordVector);
			this.highlighter = newHighlighter;
			ApiLogger.info("StatusContentHighlightService info: refreshDicFromRedis success!");
		}
		refreshDicMonitor.end(stamps, "content highlight refresh dic", false, false, 10);
	}

	/**
	 * Returns an empty item when switched off, and null on timeout, interruption or task failure.
	 * The future is not cancelled on timeout, so the task keeps running on the pool and still
	 * increments exposure counts.
	 */
	public UveResultItem highlightWithTimeout(final List<Status> statusList, long ms) {
		if(statusContentHighlightSwitcher.isClose()){
			return new UveResultItem();
		}
		UveResultItem item = null;
		UseTimeStasticsMonitor contentHighlightMonitor = UseTimeStasticsMonitor.getInstance("content_highlight_with_timeout");
		LinkedList<Long> stamps = contentHighlightMonitor.start(null, false);
		Future<UveResultItem> future = getHighlightsFuture(statusList);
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

	/**
	 * Any exception inside the task turns into an item with two empty maps instead of a failed
	 * future.
	 */
	public Future<UveResultItem> getHighlightsFuture(final List<Status> statusList) {
		return STATUS_CONTENT_HIGHLIGHT_VECTOR_POOL.submit(new InterruptableCallable<UveResultItem>() {
			@Override
			public UveResultItem reallyCall() throws Exception {
				UveResultItem item = new UveResultItem();
				try{
					item = highlight(statusList);
					// Counting uses the full detail map, so it has to run before the display
					// switch below clears that map.
					increaseHighlightExposureCount(item.getHighlightMap(), item.getHighlightResultMap());
					if(displayInfoSwitcher.isClose()){
						item.setHighlightResultMap(MapUtils.EMPTY_MAP);
					}
				}catch(Exception e){
					ApiLogger.warn("highlight future get uveItem has error!", e);
					item.setHighlightMap(MapUtils.EMPTY_MAP);
					item.setHighlightResultMap(MapUtils.EMPTY_MAP);
				}
				return item;
			}
		});
	}

	/**
	 * Gathers the distinct words of every status and returns the entries of the given map with
	 * those keys. The sum of list sizes is only an upper bound on the set size: {1:[a,b], 2:[b]}
	 * gives initSize 3 and the set {a,b}.
	 */
	public Map<String, HighlightWord> highlightGetAll(Map<Long,List<String>> res,Map<String, HighlightWord> hightlightWordMap){
		if(MapUtils.isEmpty(res)){
			return MapUtils.EMPTY_MAP;
		}

		int initSize=0;
		for(List<String> ls:res.values()){
			initSize+=ls.size();
		}
		Set<String> sets=Sets.newHashSetWithExpectedSize(initSize);
		for(List<String> ls:res.values()){
			sets.addAll(ls);
		}
		Map<String, HighlightWord> maps=highlightWordListToMap(hightlightWordMap,sets);
		return maps;
	}

   /**
    * Words with no entry in wordMap are left out, so the result may be smaller than the set.
    */
   private Map<String,HighlightWord> highlightWordListToMap(Map<String,HighlightWord> wordMap,Set<String> sets){
		Map<String,HighlightWord> result = new HashMap<>(sets.size());
		for(String str:sets){
			 if(wordMap.containsKey(str)){
				 result.put(str, wordMap.get(str));
			 }
		}
		return result;
	}


	/**
	 * Makes two passes over the list: first the text after cleanContent, then, if the topic switch
	 * is open, the topics parsed from the text, keeping only type 1 words. Both passes merge into
	 * the same maps, so a status's word list is the union of both. The detail map is keyed by word
	 * text, so when statuses match the same word, the entry put last wins. A null list gives empty
	 * maps, never null.
	 */
	public UveResultItem highlight(List<Status>statusList) {

		UveResultItem item=new UveResultItem();

		Map<String, HighlightWord> hightlightWordMap = Maps.newHashMap();

		Map<Long, List<String>> contentBasedIdMap = Maps.newHashMap();
		if (null == statusList) {
			item.setHighlightMap(contentBasedIdMap);
			item.setHighlightResultMap(hightlightWordMap);
			return item;
		}
		for (Status status : statusList) {
			String contentWithoutTopic = StatusContentHighlightUtil.cleanContent(status.text);
			List<String> contentList = Lists.newArrayList(contentWithoutTopic);
			getContentHighlightWordResult(status,contentList,contentBasedIdMap,hightlightWordMap,false);
		}

		if(displayTopicInfoSwitcher.isOpen()) {
			for (Status status : statusList) {
				List<String> topicList = StatusContentHighlightUtil.parseTopics(status.text);
				getContentHighlightWordResult(status, topicList, contentBasedIdMap, hightlightWordMap, true);
			}
		}
		item.setHighlightMap(contentBasedIdMap);
		item.setHighlightResultMap(hightlightWordMap);
		return item;
	}

	/**
	 * A status gets an entry only when something matched, so statuses without words are absent
	 * from the id map. Words are merged through a set, so list order follows set iteration, not
	 * text order.
	 */
	private void getContentHighlightWordResult(Status status,List<String> content,Map<Long, List<String>> contentBasesIdMap,Map<String, HighlightWord> hightlightWordMap,boolean is_topic){
		if(status == null || CollectionUtils.isEmpty(content) || null == contentBasesIdMap || hightlightWordMap == null)return;

		Map<String, HighlightWord> tempHightlightWordMap = Maps.newHashMap();
		highlightWords(status,content, tempHightlightWordMap);
		if(is_topic){
			filterTopicHighlightWord(tempHightlightWordMap);
		}

		if (MapUtils.isNotEmpty(tempHightlightWordMap)) {
			Set<String> words = Sets.newHashSet(tempHightlightWordMap.keySet());
			List<String> statusWord = contentBasesIdMap.get(status.id);
			if(CollectionUtils.isNotEmpty(statusWord)) {
				words.addAll(statusWord);
			}
			contentBasesIdMap.put(status.id,Lists.newArrayList(words));
			hightlightWordMap.putAll(tempHightlightWordMap);
		}
	}
	/**
	 * Keeps only entries whose HighlightWord has type 1; null keys and null values are removed
	 * too.
	 */
	private void filterTopicHighlightWord(Map<String, HighlightWord> hightlightWordMap){
		if(MapUtils.isEmpty(hightlightWordMap)){
			return;
		}
		Iterator<String> iter = hightlightWordMap.keySet().iterator();
		while(iter.hasNext()){
			String word = iter.next();
			HighlightWord highlightWord = hightlightWordMap.get(word);
			boolean isRemove = true;
			if(word != null && highlightWord != null){
				isRemove =  highlightWord.getType() == 1 ? false : true;
			}
			if(isRemove){//话题高亮不显示排除高亮
				// Removing through the iterator keeps the loop valid; a structural removal through
				// the map alone during iteration would make the next iterator call throw
				// ConcurrentModificationException.
				iter.remove();
				hightlightWordMap.remove(word);
			}
		}
	}
	/**
	 * Adds one key per (status, word) pair, keeping duplicates across statuses. If two statuses
	 * both show word w, the flag of w is added twice and incrExposuresAsyn sends incrBy 2. Words
	 * without a detail entry are skipped.
	 */
	private void increaseHighlightExposureCount(Map<Long, List<String>> highlightWords,Map<String, HighlightWord> hightlightWordMap) {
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
	}

	/**
	 * Collects matches from every content piece, repeats included. For each word it picks the
	 * first entry that is live now. It then drops words barred by the author's blue-V or orange-V
	 * lists; both checks apply when both hold. Survivors are copied into the caller's map, and
	 * capped words are filtered from that whole map. The word's own isBlueV or isOrangeV flag
	 * picks blacklist mode or whitelist mode in blackWhiteListCheck.
	 */
	public void highlightWords(final Status status, List<String> contentList, final Map<String, HighlightWord> hightlightWordMap){
		if(status == null || CollectionUtils.isEmpty(contentList) || null == this.highlighter || hightlightWordMap == null)return;
		List<String> words=new ArrayList<>();
		for(String content:contentList) {
			List<String> wordsTemp = this.highlighter.matchWords(content);
			if(CollectionUtils.isNotEmpty(wordsTemp)){
				words.addAll(wordsTemp);
			}
		}
		if (null == words || words.isEmpty()) {
			return;
		}
		SinaUser author = status.author;
		final long uid=status.getAuthorId();
		final Map<String, HighlightWord> wordsMap =  getWordsBasesExpireTime(words);
		// A keySet view, so the removeIf calls below drop entries from wordsMap itself.
		Set<String> hightlightWords = wordsMap.keySet();

		if(StatusContentHighlightUtil.isBlueV(author)){
			// A true result from blackWhiteListCheck removes the word.
			Iterables.removeIf(hightlightWords, new Predicate<String>() {
				public boolean apply(String input) {
					HighlightWord highlightWord = wordsMap.get(input);
					boolean isBlackList=blackWhiteListCheck(highlightWord,highlightWord.isBlueV(), uid);
					return isBlackList;
				}
			});
		}
		if(StatusContentHighlightUtil.isOrangeV(author)){
			Iterables.removeIf(hightlightWords, new Predicate<String>() {
				public boolean apply(String input) {
					HighlightWord highlightWord = wordsMap.get(input);
					boolean isBlackList=blackWhiteListCheck(highlightWord,highlightWord.isOrangeV(), uid);
					return isBlackList;
				}
			});
		}

		getHighlightWordMap(wordsMap,hightlightWords,hightlightWordMap);
		filterReachExposureCountHgithlightWord(hightlightWordMap);

	}

	/**
	 * Copies the entries of wordsMap whose key is in the collection; an empty collection or a null
	 * target leaves the target unchanged.
	 */
	private void getHighlightWordMap(Map<String, HighlightWord> wordsMap,Collection<String> hightlightWords,Map<String, HighlightWord> highlightMap){
		if(MapUtils.isEmpty(wordsMap)||hightlightWords.isEmpty()||highlightMap==null) return;
		for (Map.Entry<String, HighlightWord> entry : wordsMap.entrySet()) {
			String word = entry.getKey();
			if(word != null  && hightlightWords.contains(word)){
				highlightMap.put(word,entry.getValue());
			}
		}
	}

	/**
	 * Timestamps are in seconds. For each matched word, the word's entries are checked in list
	 * order and the first that has started and not ended is kept; later entries are ignored.
	 * Example at now=1000: entry A with start=0 never counts as started; entry B with start=900
	 * and end=0 is started and has no end, so B is chosen.
	 */
	private Map<String, HighlightWord> getWordsBasesExpireTime(List<String> words) {
		if (CollectionUtils.isEmpty(words)) {
			return MapUtils.EMPTY_MAP;
		}

		Map<String, HighlightWord> hightlightWordMap = Maps.newHashMap();
		int timstamp = (int) (System.currentTimeMillis() / 1000L);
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

	/**
	 * Reads all counters in one batch, then removes words at or over their cap. If the read times
	 * out or fails, the map may be empty or partial. Words with no counter read are kept.
	 */
	private void filterReachExposureCountHgithlightWord(Map<String, HighlightWord> highlightMap){
		if(MapUtils.isEmpty(highlightMap)){
			return;
		}
		Set<String> highlightKey = Sets.newHashSet();
		for (Map.Entry<String, HighlightWord> entry : highlightMap.entrySet()) {
			HighlightWord highlightWord = entry.getValue();
			String key=StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);
			highlightKey.add(key);
		}
		Map<String, Long> wordsExp = getExposuresData(highlightKey);
		Iterator<String> iter = highlightMap.keySet().iterator();
		while(iter.hasNext()){
			String word = iter.next();
			HighlightWord highlightWord = highlightMap.get(word);
			boolean isReachExposed =  isReachExposedCountForWord(highlightWord,wordsExp);
			if(isReachExposed){
				iter.remove();
				highlightMap.remove(word);
			}
		}
		
	}
	
	/**
	 * Groups the keys by shard db and issues one del of the suffixed keys per shard; it does
	 * nothing when the exposure store is not wired.
	 */
	private void delExposedWordData(List<String> delList) {
		if (CollectionUtils.isEmpty(delList))
			return;

		String[] delWords = delList.toArray(new String[delList.size()]);
		
		if (null != highlightExposureShardingSupport) {
			Map<Integer, List<String>> dbMap = highlightExposureShardingSupport.getDbSharding(delWords);
			for (Integer dbIndex : dbMap.keySet()) {
				JedisClient client = highlightExposureShardingSupport.getClientByDb(dbIndex);
				String[] dbWords = dbMap.get(dbIndex).toArray(new String[dbMap.get(dbIndex).size()]);
				client.del(getExpRedisKeys(dbWords));
			}
		}		
	}
	
	/**
	 * A null word counts as reached, so it is removed; an empty counter map keeps every word. The
	 * counter map is keyed by suffixed keys, hence the expRedisKey lookup. With expTotal=100: a
	 * count of 99 keeps the word, 100 removes it and logs, 150 removes it without a log.
	 */
	private boolean isReachExposedCountForWord(HighlightWord highlightWord,Map<String, Long> wordsExp) {

		if(highlightWord==null){
			return true;
		}

		if(MapUtils.isEmpty(wordsExp)){
			return false;
		}

		//expTotal为负数和0，永远不删除
		if(highlightWord.getExpTotal()<=0){
			return false;
		}
		
		String word = StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);

		long exposured = EXPOSURED_DEFUALT_VALUE;
		if (wordsExp.containsKey(expRedisKey(word))) {
			exposured = wordsExp.get(expRedisKey(word));
		}

		//曝光次数为负数，永远不删除
		if (exposured < 0) {
			return false;
		}
			
		if (exposured>=highlightWord.getExpTotal()){
			if(exposured==highlightWord.getExpTotal()){
				ApiLogger.info("highlight word:" + word +", exposured count:" + exposured);
			}
			return true;
		}else{
			return false;
		}
	}
	
	
	
	/**
	 * A null entry counts as started. Otherwise start must be positive and now strictly later:
	 * with start=1000, now=1000 gives false and now=1001 gives true.
	 */
	private boolean isReachStartTime(HighlightWord highlightWord,int timstamp){
		if(null==highlightWord){
			return true;
		}
		
		if (highlightWord.getStart()>0&&timstamp > highlightWord.getStart()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null entry counts as expired. An end of zero or less means no end; otherwise the entry
	 * expires only once now is strictly past end, so it is still live during the end second
	 * itself.
	 */
	private boolean isExpireTime(HighlightWord highlightWord,int timstamp){
		if(null==highlightWord){
			return true;
		}
		
		if (highlightWord.getEnd()>0&&timstamp > highlightWord.getEnd()) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Returns true when the word should be removed. With enable set, only a uid on the blacklist
	 * removes it. Without it, a uid must be on the whitelist to keep it; a null whitelist removes
	 * it for everyone. Example: enable=false, whitelist [5]: uid 5 keeps it, uid 6 drops it.
	 */
	private boolean blackWhiteListCheck(HighlightWord highlightWord,boolean enable,long uid){
		if (enable) {
			long[] blacklist = highlightWord.getBlacklist();
			
			return null!=blacklist && Longs.contains(blacklist, uid);
		}else{
			long[] whitelist = highlightWord.getWhitelist();
			
			return null==whitelist || !Longs.contains(whitelist, uid);
		}
	}
	
	/**
	 * Folds duplicate keys into counts so each distinct key gets one incrBy: [x, x, y] gives {x:2,
	 * y:1}.
	 */
	private void incrExposuresAsyn(List<String> words){
		if(CollectionUtils.isEmpty(words))
			return;
		final Map<String,Long> wordMap=new HashMap<String, Long>();
		for(String w:words){
			if(wordMap.containsKey(w)){
				long val=wordMap.get(w)+1;
				wordMap.put(w, val);
			}else{
				wordMap.put(w, 1L);
			}
		}

		highlightExposureCountPool.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for(String w:wordMap.keySet()){
					highlightExposureShardingSupport.getClient(w).incrBy(expRedisKey(w),wordMap.get(w));
				}
				return true;
			}

		});

	}

	/**
	 * Plain concatenation of a unique flag and the exposure suffix.
	 */
	public static  String expRedisKey(String key){
		return key+HIGHLIGHT_WORD_EXPOSURE_SUFFIX;
	}
	
	/**
	 * Null or empty input gives an empty array; otherwise keys keep the order of the input.
	 */
	public static String[] getExpRedisKeys(String[] words){
		if(null==words||words.length==0)
			return ArrayUtils.EMPTY_STRING_ARRAY;
		String[] keys=new String[words.length];
		for(int i=0;i<words.length;i++){
			keys[i]=expRedisKey(words[i]);
		}
		return keys;
	}
	
	public String redisKey(String key) {
		return key+STATUS_CONTENT_HIGHLIGHT_VECTOR_SUFFIX;
	}
	
	/**
	 * Reads the whole blob, snapshots its entries, adds the word, prunes and writes back, then
	 * resets the new word's counter to 0, even if it existed before. If add drops or replaces an
	 * earlier entry, that entry is absent afterwards and delReachExposured deletes its counter.
	 * All three steps run before the results are combined, so a later step runs even when an
	 * earlier one reports false.
	 */
	public boolean addHighlightWord(HighlightWord highlightWord){
		
		byte[] data = getDicData();
		HighlightWordVector highlightWordVector = parseHighlightWordVector(data);

		List<HighlightWord> originHighlightWord=Lists.newArrayList(highlightWordVector.highlightWordList);
		highlightWordVector.add(highlightWord);
		boolean r1=delReachExposured(highlightWordVector,originHighlightWord);
		boolean r2 = setDicData(highlightWordVector.toPb());
		boolean r3=setExposureData(highlightWord, 0);
		return r1&&r2&&r3;
	}
	
	/**
	 * True only when the vector reports removed entries and the write succeeds. The returned
	 * strings are deleted as exposure-counter keys, and the blob is written back even when nothing
	 * was removed.
	 */
	public boolean removeHighlightWord(String word,String adid,boolean is_all){
		
		byte[] data = getDicData();
		HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
		List<String> removeList = highlightWordVector.remove(word,adid,is_all);
		boolean r1=CollectionUtils.isNotEmpty(removeList);

		delExposedWordData(removeList);
		
		boolean r2 = setDicData(highlightWordVector.toPb());
		
		return r1&&r2;
	}
	
	/**
	 * Only entries present before the add are checked, so the newly added word is never pruned
	 * here. An entry no longer in the list loses its counter. An entry still present with a
	 * positive cap is dropped from the dictionary and loses its counter once its count reaches the
	 * cap: cap 100 with count 120 is pruned, cap 0 is always kept.
	 */
	private boolean delReachExposured(HighlightWordVector highlightWordVector,List<HighlightWord> originHighlightList){
		if(CollectionUtils.isEmpty(originHighlightList)){
			return true;
		}
		if(null==highlightWordVector || null==highlightWordVector.highlightWordList)
			return false;
		
		List<HighlightWord> list=highlightWordVector.highlightWordList;
		Set<String> words = new HashSet<String>();
		for(HighlightWord word : originHighlightList){
			String exposureKey=StatusContentHighlightUtil.getHighlightWordUniqueFlag(word);
			words.add(exposureKey);
		}
		Map<String,Long> expMap=getExposuresData(words);
		List<String> delList=new ArrayList<String>();		
		List<HighlightWord> resList=Lists.newArrayList(list);
		
		for (HighlightWord word : originHighlightList) {
			String exposureKey=StatusContentHighlightUtil.getHighlightWordUniqueFlag(word);
			if(!list.contains(word)){
				delList.add(exposureKey);				
			}else{
				int total=word.getExpTotal();
				long exposured=EXPOSURED_DEFUALT_VALUE;
				if(expMap.containsKey(expRedisKey(exposureKey))){
					exposured=expMap.get(expRedisKey(exposureKey));
				}
				if(total>0&&exposured>=total){
					delList.add(exposureKey);
					resList.remove(word);
					expMap.remove(word);
				}				
			}			
		}
		
		// The pruned list replaces the vector's list before the store check below, so it is
		// written back by the caller even when this returns false.
		highlightWordVector.highlightWordList=resList;
		
		
		String[] delWords = delList.toArray(new String[delList.size()]);
		
		if (null != highlightExposureShardingSupport) {
			Map<Integer, List<String>> dbMap = highlightExposureShardingSupport.getDbSharding(delWords);
			for (Integer dbIndex : dbMap.keySet()) {
				JedisClient client = highlightExposureShardingSupport.getClientByDb(dbIndex);
				String[] dbWords = dbMap.get(dbIndex).toArray(new String[dbMap.get(dbIndex).size()]);
				client.del(getExpRedisKeys(dbWords));
			}
			return true;
		} else {
			return false;
		}
	}
	
	
	
	private boolean emptyExposureData(String word){
		if(null==highlightExposureShardingSupport || null==word)
			return false;
		String key=expRedisKey(word);
		if(highlightExposureShardingSupport.getClient(word).exists(key)){
			highlightExposureShardingSupport.getClient(word).del(key);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Overwrites the counter with totalExp, selecting the shard by the unsuffixed flag.
	 */
	public boolean setExposureData(HighlightWord highlightWord,int totalExp){
		if(null==highlightExposureShardingSupport || null==highlightWord)
			return false;
		String key=StatusContentHighlightUtil.getHighlightWordUniqueFlag(highlightWord);
		highlightExposureShardingSupport.getClient(key).set(expRedisKey(key), totalExp);
		return true;
	}
	
	/**
	 * The argument is a unique flag. It returns -1 when the store is not wired, the flag is null
	 * or the key is absent; a stored value that is not a number makes parseLong throw.
	 */
	public long getExposureData(String word){
		long retVal=EXPOSURED_DEFUALT_VALUE;
		if(null == highlightExposureShardingSupport||null==word)
			return retVal;
		String key=expRedisKey(word);
		String val = highlightExposureShardingSupport.getClient(word).get(key);
		if(null!=val){
			retVal=Long.parseLong(val);
		}
		return retVal;
	}

	/**
	 * Reads one mget per shard in parallel. Null or empty values are skipped, so absent keys are
	 * missing from the result. Keys in the result carry the exposure suffix, and whatever was
	 * collected is returned even after a timeout or failure.
	 */
	public Map<String,Long> getExposuresData(Collection<String> words){
		final Map<String,Long> rs = new ConcurrentHashMap<String,Long>();

		String[] wordsArr = words.toArray(new String[words.size()]);
		Map<Integer,List<String>> shardingMap = highlightExposureShardingSupport.getDbSharding(wordsArr);
		
		List<Callable<Map<String,Long>>> tasks=new ArrayList<Callable<Map<String,Long>>>();
		
		for (final Integer index : shardingMap.keySet()) {
			final Integer dbIndex = index;			
			final String[] wordList=shardingMap.get(dbIndex).toArray(new String[shardingMap.get(dbIndex).size()]);
			Callable<Map<String, Long>> task = new Callable<Map<String, Long>>() {

				@Override
				public Map<String, Long> call() throws Exception {
					JedisClient client = highlightExposureShardingSupport.getClientByDb(dbIndex);
					String[] keys = getExpRedisKeys(wordList);
					List<String> counts = client.mget(keys);
					Map<String, Long> readMap = new HashMap<String, Long>();
					for (int i = 0; i < keys.length; i++) {
						String count=counts.get(i);
						if(null==count||count.equals(""))
							continue;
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
			ApiLogger.warn("StatusContentHighlightService warn get highlight exposured data ,words:"
					+ words + ", exposured:" + rs, e);
		}		
		return rs;
	}
	
	/**
	 * Checks the Redis blob, not the in-memory Highlighter, so a word added since the last refresh
	 * is already found here.
	 */
	public boolean highlightWordExsit(String word,String adid){
		byte[] data = getDicData();
		HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
		if(highlightWordVector.exsit(word,adid))
			return true;
		return false;
	}

	/**
	 * A local of 0 reads the Redis blob; any other value walks the in-memory Highlighter. The
	 * matching entries are returned as a JSON array under "wordlist".
	 */
	public String dumpHighlightWord(String word,int local,String adid,boolean is_all){
		int timestamp = (int) (System.currentTimeMillis()/1000L);
		JsonBuilder json = new JsonBuilder();
		List<HighlightWord> list = Lists.newArrayList();
		if(0 == local){
			byte[] data = getDicData();
			HighlightWordVector highlightWordVector = parseHighlightWordVector(data);
			list = getFilteredHighlightWord(word,adid,timestamp,is_all,highlightWordVector.highlightWordList);
		}else{
			Map<String, List<HighlightWord>> wordMap = highlighter.wordMap;
			for (List<HighlightWord> highlightWordList : wordMap.values()) {
				List<HighlightWord> temp =  getFilteredHighlightWord(word,adid,timestamp,is_all,highlightWordList);
				list.addAll(temp);
			}
		}
		json.appendArr("wordlist", Iterables.toArray(list, HighlightWord.class));
		return json.flip().toString();
	}


	/**
	 * An empty word returns every entry with no adid or time filter. Otherwise the word must match
	 * exactly, a null adid matches any adid, and unless is_all is set only entries live now are
	 * kept.
	 */
	private List<HighlightWord> getFilteredHighlightWord(String word,String adid,int timstamp,boolean is_all,List<HighlightWord> highlightWordList){
		if(CollectionUtils.isEmpty(highlightWordList)){
			return ListUtils.EMPTY_LIST;
		}


		List<HighlightWord> list=Lists.newArrayList();
		for(HighlightWord highlightWord : highlightWordList){
			if(Strings.isNullOrEmpty(word)){
				list.add(highlightWord);
			}else if(word.equals(highlightWord.getWord())&&(adid==null||(adid!=null&&adid.equals(highlightWord.getAdid())))){
				if(is_all || canShowHighlightWord(highlightWord,timstamp)) {
					list.add(highlightWord);
				}
			}
		}
		return list;
	}
	/**
	 * Uses the same start and end rules as the request path in getWordsBasesExpireTime.
	 */
	private boolean canShowHighlightWord(HighlightWord highlightWord,int timstamp){
		return isReachStartTime(highlightWord,timstamp) && !isExpireTime(highlightWord,timstamp);
	}
	
	/**
	 * Never returns null: missing data or a failed parse both give a default-constructed vector.
	 */
	public HighlightWordVector parseHighlightWordVector(byte[] data){
		if(null==data){
			ApiLogger.warn("StatusContentHighlightService warn: parseHighlightWordVector redis data is null!");
			return new HighlightWordVector();
		}
		HighlightWordVector highlightWordVector = HighlightWordVector.parseFromPb(data);
		if(null==highlightWordVector){
			ApiLogger.warn("StatusContentHighlightService warn: parseHighlightWordVector highlightWordVector is null!");
			return new HighlightWordVector();
		}
		return highlightWordVector;
	}
	
	/**
	 * The dictionary always comes from shard 0 under redisKey("0"); the result is null when the
	 * store is not wired or the key is absent.
	 */
	private byte[] getDicData(){
		if(null==statusHighlightShardingSupport){
			ApiLogger.warn("StatusContentHighlightService warn: getDicData highlightJedisPort is null!");
			return null;
		}
		byte[] data = statusHighlightShardingSupport.getClient(0L).get(redisKey("0").getBytes());
		return data;
	}
	
	/**
	 * Overwrites the single dictionary key; it returns false without writing when the store is not
	 * wired or the data is null.
	 */
	private boolean setDicData(byte[] data){
		if(null==statusHighlightShardingSupport||null==data)
			return false;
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

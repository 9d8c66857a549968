/*
 * Keeps per-user ranked comment lists in Redis sorted sets, plus two shared id sets used for
 * filtering. Every ranked-list method picks a Jedis client from shardingSupport by uid and builds
 * its key with getKey, so all lists of one user sit on one client. Reads go through
 * getHotRankScores, which decodes each member with parseMember into a HotRankMember. getSortedMap
 * and getSortedList then reorder the results by score, highest first, using cid to break ties. The
 * user whitelist and status blacklist each live in a single set that is routed by a fixed shard
 * number, and setShardingSupport must run before any other method.
 */
package com.weibo.api.data.status.component;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.commons.shard.ShardingSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

import redis.clients.jedis.Tuple;

/**
 * 储存热门评论的元数据
 *
 */
public class HotRankStorage {

	/**
	 * Source of Redis clients; it is null until setShardingSupport is called, and every method
	 * dereferences it.
	 */
	private ShardingSupport<JedisPort> shardingSupport;
	
	/**
	 * A fixed routing value, so the whole user whitelist sits in one set on one shard instead of
	 * being spread by uid.
	 */
	private static long shardConstant = 1L;
	private static String hotCommentsfilterSetKey = "hot_comments.whitelist";
	
	/**
	 * Stores cid with the given score and replaces the score if cid is already present. The ZADD
	 * reply is 0 for an update and 1 for a new member, and both count as success; only null or any
	 * other reply gives false.
	 */
	public boolean add(long uid, String key, byte[] cid, double score) {
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		Long result = client.zadd(skey.getBytes(), score, cid);
		return  !(result == null || result.intValue() != 0 && result.intValue() != 1);
	}
	
	/**
	 * Reply 0 (member absent) succeeds as well as 1 (member removed), so false only signals a null
	 * or unexpected reply.
	 */
	public boolean remove(long uid, String key, byte[] cid) {
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		Long result = client.zrem(skey.getBytes(), cid);
		return  !(result == null || result.intValue() != 0 && result.intValue() != 1);
	}
	
	/**
	 * Removes members by rank counted from the lowest score, inclusive at both ends, and returns
	 * how many were removed; negative ranks count from the top as in Redis.
	 */
	public int remove(long uid, String key, int start, int end) {
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		Long result = client.zremrangeByRank(skey.getBytes(), start, end);
		
		return  result == null ? 0 : result.intValue();
	}

	/**
	 * 去掉多余的成员
	 * @param uid
	 * @param key
	 * @param maxSize 最多保留的个数
	 */
	public boolean trim(long uid, String key, int maxSize){
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		// Ranks count from the lowest score, so trimming drops the coldest members: with count 12
		// and maxSize 10, ranks 0 to 1 are removed and the ten highest remain.
		int count = count(uid, key);
		if(count > maxSize){
			Long result = client.zremrangeByRank(skey.getBytes(), 0 , count - maxSize - 1);
			return result != null && result.intValue() > 0 ;
		}
		// Also false when count equals maxSize, because nothing needed removing.
		return false;
	}
	
	public boolean delete(long uid, String key) {
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		return client.del(skey);
	}
	
	public int count(long uid, String key) {
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		Long result = client.zcard(skey.getBytes());
		
		return  result == null ? 0 : result.intValue();
	}
	
	/**
	 * Adds score to pid's current value and creates pid at that score if it is absent. The result
	 * is true unless the reply is null or the new total, truncated to int, is below zero, so a
	 * total of -0.5 still counts as success.
	 */
	public boolean increase(long uid, String key, byte[] pid, double score) {
		JedisPort client = shardingSupport.getClient(uid);
		String pkey = getKey(uid, key);
		Double result = client.zincrby(pkey.getBytes(), score, pid);
		return !(result == null || result.intValue() < 0);
	}
	
	/**
	 * 从大到小排列，返回一批byte[]的id
	 * @param uid
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	private Set<byte[]> range(long uid, String key, int start, int end){
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		// Both ends are inclusive ranks counted from the highest score.
		return client.zrevrange(skey.getBytes(), start, end);
	}
	
	/**
	 * 从大到小排列，返回一批id
	 * @param uid
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	private List<Long> rangeDesc(long uid, String key, int start, int end){
		// Each member is turned into text and parsed by Util.convertLong, so this relies on
		// members stored as decimal strings.
		return convertList(range(uid, key, start, end));
	}
	
	
	private List<Long> rangeAsc(long uid, String key, int start, int end){
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		return convertList(client.zrange(skey.getBytes(), start, end));
	}
	
	/**
	 * 获得某uid某cid的分数
	 * @param uid
	 * @param key
	 * @param cid
	 * @return
	 */
	public double getScore(long uid, String key, byte[] cid){
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		Double result = client.zscore(skey.getBytes(), cid);
		// A missing member yields 0, which callers cannot tell apart from a stored score of 0.
		return result == null ? 0 : result.doubleValue();
	}
	
	/**
	 * 按index得到最高分或者最低分
	 * @param uid
	 * @param key
	 * @param index 
	 * @param hotest
	 * @return
	 */
	public double getScoreByIndex(long uid, String key, int index, boolean hotest){
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);

		// Skips the range query when the set holds fewer members than index.
		if(count(uid,key) < index){
			return 0;
		}
		
		Set<Tuple> temp = null;
		// With index 0, hotest gives the single highest score and otherwise gives the lowest.
		if(hotest){
			temp = client.zrevrangeWithScores(skey.getBytes(), index, index);
		}else{
			temp = client.zrangeWithScores(skey.getBytes(), index, index);
		}
		List<Double> result = getScoreList(temp);
		// An empty reply, such as an index past the end, also yields 0.
		return CollectionUtils.isEmpty(result) ? 0 : result.get(0).doubleValue();
	}
	

	
	
	/**
	 * 获得排在最前面的id
	 * @param uid
	 * @param key
	 * @param hotest
	 * @return 没有数据的话返回-1
	 */
	public long getTopId(long uid, String key, boolean hotest){
		// Reads the one rank-0 member from the chosen end and parses it as decimal text.
		List<Long> t = hotest ? rangeDesc(uid, key, 0, 0) : rangeAsc(uid, key, 0, 0);
		if(CollectionUtils.isEmpty(t))
			return -1;
		return t.get(0) == null ? -1 :  t.get(0);
	}
	
	/**
	 * 获得排在最前面的热度
	 * @param uid
	 * @param key
	 * @param hotest
	 * @return 没有数据的话返回-1
	 */
	public double getTopScore(long uid, String key, boolean hotest){
		// Fetches only rank 0, so the map holds at most one entry and the loop returns that
		// entry's score at once.
		Map<HotRankMember, Double> t= getHotRankScores(uid, key, 0, 0, hotest);
		if(MapUtils.isEmpty(t))
			return -1;
		for (Double d: t.values()) {
			return d == null ? -1 : d;
		}
		return -1;
	}
	
	

	/**
	 * 按照热度从大到小，返回全部热门评论名单
	 * @param uid
	 * @param key
	 * @return
	 */
	private Map<HotRankMember, Double> getHotRankScores(long uid, String key){
		// A range of 0 to -1 covers the whole set in Redis, highest score first.
		return getHotRankScores(uid, key, 0, -1, true);
	}
	
	/**
	 * 按照热度从大到小或者从小到大，按区间返回热门评论名单
	 * @param uid
	 * @param key
	 * @param from
	 * @param to
	 * @param desc
	 * @return
	 */
	private Map<HotRankMember, Double> getHotRankScores(long uid, String key, int from, int to, boolean desc){
		JedisPort client = shardingSupport.getClient(uid);
		String skey = getKey(uid, key);
		Set<Tuple> tupleSet = desc ? client.zrevrangeWithScores(skey.getBytes(), from, to)
					: client.zrangeWithScores(skey.getBytes(), from, to);

		
		// An empty or missing set returns a shared, immutable empty map.
		if(CollectionUtils.isEmpty(tupleSet))
			return Collections.emptyMap();
		
		// The LinkedHashMap keeps the order Redis returned. HotRankMember has no equals or
		// hashCode of its own, so each tuple becomes a separate key even if cids repeat.
		Map<HotRankMember, Double> result = new LinkedHashMap<HotRankMember, Double>(tupleSet.size());
		for(Tuple t : tupleSet){
			HotRankMember member = parseMember(t.getBinaryElement());
			result.put(member, t.getScore());
		}
		return result;
		
	}
	
	private HotRankMember parseMember(byte[] stream){
		long uid = -1, cid = -1;
		// Arrays shorter than 16 bytes, or with a nonzero first byte, are read as decimal cid
		// text, and the resulting member keeps uid 0 and extInfo 0.
		if (stream.length < 16 || stream[0] != 0) { //文本形式，只有cid
			cid = Util.convertLong(new String(stream), 0L);
			return 	new HotRankMember(cid);
		}else{	//二进制形式：8字节uid + 8字节cid，可能再跟1字节扩展信息
			// One 8-byte buffer is reused: bytes 0-7 give the uid, then bytes 8-15 overwrite it to
			// give the cid, the same order toByte writes them in.
			byte[] tmp = new byte[8];
			System.arraycopy(stream, 0, tmp, 0, 8);
			uid = Util.toLong(tmp);
			System.arraycopy(stream, 8, tmp, 0, 8);
			cid = Util.toLong(tmp);
			// Exactly 17 bytes means a trailing extInfo byte, as toExtByte writes; for any other
			// length of 16 or more, bytes past 16 are ignored.
			if(stream.length == 17)
				return new HotRankMember(cid, uid, stream[16]);
			else
				return new HotRankMember(cid, uid);
		}
	}
	
	/**
	 * 按照热度从大到小，按分页返回热门评论名单
	 * @param uid
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public Map<HotRankMember, Double> getHotRankScoresDesc(long uid, String key, int page, int pageSize){
		// Pages start at 1: page 3 with pageSize 10 reads ranks 20 to 29 inclusive, while page 0
		// would give a negative start that Redis counts from the end.
		int from = (page - 1) * pageSize;
		// Re-sorting puts members with equal scores in cid order, larger cid first.
		return getSortedMap(getHotRankScores(uid, key, from, from + pageSize - 1, true));
	}
	
	public Map<HotRankMember, Double> getHotRankScoresDesc(long uid, String key){
		return getSortedMap(getHotRankScores(uid, key));
	}
	
	
	/**
	 * 按热度从大到小返回热门评论的名单
	 * 
	 * @param uid
	 * @return
	 */
	public List<HotRankMember> getHotRanksDesc(long uid, String key) {
		return getSortedList(getHotRankScores(uid, key));
	}

	/**
	 * 按热度从大到小，按分页返回热门评论的名单
	 *
	 * @param uid
	 * @return
	 */
	public List<HotRankMember> getHotRanksDesc(long uid, String key, int page, int pageSize) {
		int from = (page - 1) * pageSize;
		return getSortedList(getHotRankScores(uid, key, from, from + pageSize - 1, true));
	}
	
	/**
	 * Pairs a member with its score for sorting; the natural order is score ascending, then cid
	 * ascending when scores are equal.
	 */
	public static class SortItem implements Serializable,
			Comparable<SortItem> {
		public SortItem(HotRankMember ids, double score) {
			super();
			this.ids = ids;
			this.score = score;
		}

		private HotRankMember ids;
		private double score;

		/**
		 * Unequal scores use only the sign of their difference, so 2.5 against 2.4 gives 1 instead
		 * of a truncated 0.
		 */
		public int compareTo(SortItem item) {
			if(score == item.score)
				return ids.getCid() < item.getId().getCid() ? -1 : (ids.getCid() == item.getId().getCid() ? 0 : 1);
			else 
				return score - item.score < 0 ? -1 : 1;
		}

		public HotRankMember getId() {
			return ids;
		}

		public void setId(HotRankMember ids) {
			this.ids = ids;
		}

		public double getScore() {
			return score;
		}

		public void setScore(double score) {
			this.score = score;
		}
	}

	
	/**
	 * 按照热度从大到小返回热门评论名单
	 * @param map
	 * @return
	 */
	private List<HotRankMember> getSortedList(Map<HotRankMember, Double> map) {
		List<SortItem> sortList = new ArrayList<SortItem>(map.size());
		for (Map.Entry<HotRankMember, Double> en : map.entrySet())
			sortList.add(new SortItem(en.getKey(), en.getValue()));

		// Sorting ascending and then reversing gives scores highest first, with the larger cid
		// first on ties: (5, cid 7), (5, cid 9), (3, cid 1) become cid 9, cid 7, cid 1.
		Collections.sort(sortList);
		Collections.reverse(sortList);
		List<HotRankMember> result = new ArrayList<HotRankMember>(sortList.size());
		for (SortItem item : sortList) {
			result.add(item.getId());
		}

		return result;
	}
	
	/**
	 * Uses the same ordering as getSortedList but keeps each score, stored in a LinkedHashMap so
	 * iteration follows the sorted order.
	 */
	private Map<HotRankMember, Double> getSortedMap(Map<HotRankMember, Double> map) {
		List<SortItem> sortList = new ArrayList<SortItem>(map.size());
		for (Map.Entry<HotRankMember, Double> en : map.entrySet())
			sortList.add(new SortItem(en.getKey(), en.getValue()));

		Collections.sort(sortList);
		Collections.reverse(sortList);
		
		Map<HotRankMember, Double> result = new LinkedHashMap<HotRankMember, Double>(sortList.size());
		for (SortItem item : sortList) {
			result.put(item.getId(), item.getScore());
		}

		return result;
	}

	
	/**
	 * Empty or null input gives an immutable empty list; otherwise each member is decoded as text
	 * and parsed by Util.convertLong.
	 */
	private List<Long> convertList(Set<byte[]> result) {
		if (CollectionUtils.isEmpty(result)) {
			return Collections.emptyList();
		}else {
			List<Long> list = new ArrayList<Long>(result.size());
			for (byte[] o : result) {
				String str = new String(o);
				long value = Util.convertLong(str);
				list.add(value);
			}
			return list;
		}
	}
	
	/**
	 * Collects only the scores, in the set's iteration order; empty input gives an immutable empty
	 * list.
	 */
	private List<Double> getScoreList(Set<Tuple> result) {
		if (CollectionUtils.isEmpty(result)) {
			return Collections.emptyList();
		}else {
			List<Double> list = new ArrayList<Double>(result.size());
			for(Tuple tuple : result){
				double value = tuple.getScore();
				list.add(value);
			}
			return list;
		}
	}
	

	/**
	 * Joins uid, a dot and key, so uid 42 and key hot give 42.hot.
	 */
	public static String getKey(long uid, String key) {
		return String.valueOf(uid) + "." + key;
	}

	public ShardingSupport<JedisPort> getShardingSupport() {
		return shardingSupport;
	}

	public void setShardingSupport(ShardingSupport<JedisPort> shardingSupport) {
		this.shardingSupport = shardingSupport;
	}
	

	public static void main(String[] args) {
		HotRankStorage h = new HotRankStorage();
		long uin = 1238736280;
		long cid = 3641045105906759L;
		
		h.parseMember(new HotRankMember(cid, uin).toByte());
		byte b1 = 1;
		
		System.out.println( b1 == ( b1 & 1 ));
		
	}
	
	
	
	/**
	 * These whitelist calls ignore uid for routing and always use shardConstant, so all users
	 * share one set.
	 */
	public boolean addFilteredUser(long uid) {
		return addFilteredMember(uid, hotCommentsfilterSetKey, shardConstant);
	}
	public boolean existFilteredUser(long uid) {
		return existFilteredMember(uid, hotCommentsfilterSetKey, shardConstant);
	}
	public List<Long> getFilteredUsers() {
		return getFilteredMember(hotCommentsfilterSetKey, shardConstant);
	}
	public boolean deleteFilteredUser(long uid) {
		return deleteFilteredMembers(hotCommentsfilterSetKey, shardConstant, uid);
	}
	
	

	/**
	 * True only when SADD reports one new member, so adding an id already in the set returns
	 * false.
	 */
	private boolean addFilteredMember(long uid, String key, long shardNum) { 
		JedisPort client = shardingSupport.getClient(shardNum);
		Long result = client.sadd(key, new String[]{String.valueOf(uid)});
		return result == 1;
	}
	private boolean existFilteredMember(long uid, String key, long shardNum) { 
		JedisPort client = shardingSupport.getClient(shardNum);
		return client.sismember(key, String.valueOf(uid));
	}
	
	/**
	 * Reads every member and parses each text id to a long, keeping the order in which the
	 * returned set iterates.
	 */
	private List<Long> getFilteredMember(String key, long shardNum){
		JedisPort client = shardingSupport.getClient(shardNum);
		Set<byte[]> members_bytes = client.smember(key.getBytes());
		
		List<Long> members = new ArrayList<Long>();
		for (byte[] member_bytes : members_bytes) {	
			String member_str = new String(member_bytes);
			
			long member_long = Util.convertLong(member_str);
			members.add(member_long);
		}
		return members;
	}
	
	/**
	 * True only when exactly one member was removed, so an id not in the set gives false.
	 */
	private boolean deleteFilteredMembers(String key, long shardNum, long uid){
		JedisPort client = shardingSupport.getClient(shardNum);
		Long result = client.srem(key, new String[]{String.valueOf(uid)});
		return result == 1;
	}
	
	
	
	/************** 对status的屏蔽********************/
	
	private static final String HOT_CMT_FILTER_STATUS_KEY = "hot_cmt_status_blacklist";
	/**
	 * The status blacklist is routed by this fixed value, which keeps the whole set on one shard.
	 */
	private static final long HOT_CMT_FILTER_STAUTS_HASHNUM = 5L;
	
	public boolean addFilteredStatus(long statusId) {
		return addFilteredMember(statusId, HOT_CMT_FILTER_STATUS_KEY, HOT_CMT_FILTER_STAUTS_HASHNUM);
	}
	public boolean existFilteredStatus(long statusId) {
		return existFilteredMember(statusId, HOT_CMT_FILTER_STATUS_KEY, HOT_CMT_FILTER_STAUTS_HASHNUM);
	}
	public List<Long> getFilteredStatus() {
		return getFilteredMember(HOT_CMT_FILTER_STATUS_KEY, HOT_CMT_FILTER_STAUTS_HASHNUM);
	}
	public boolean deleteFilteredStatus(long statusId) {
		return deleteFilteredMembers(HOT_CMT_FILTER_STATUS_KEY, HOT_CMT_FILTER_STAUTS_HASHNUM, statusId);
	}
	

	
}

/*
 * Stores comment rankings for a status in Redis sorted sets named "<statusId>.<field>". Each
 * per-status call picks its shard with shardingSupport.getClient(statusId). Members are byte
 * arrays in one of two encodings that parseMember tells apart. Score reads come back as maps or
 * lists ordered by score, highest first, with ties broken by comment id. The class also keeps two
 * plain Redis sets, a user whitelist and a status blacklist. Each set lives on a fixed shard
 * chosen by a constant hash rather than by id, so every entry of a set is on one shard.
 */
package com.weibo.api.data.status.component;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.commons.shard.ShardingSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

import redis.clients.jedis.Tuple;

public class HotRankStorage {

	/**
	 * Must be set before any method is called, since every operation asks it for a JedisPort.
	 */
	private ShardingSupport<JedisPort> shardingSupport;

	/** 
	 * @desc 白名单 set 所在分片的 hash 值
	 */
	private static long shardConstant = 1;

	/**
	 * @desc 热门评论过滤白名单用户的 key
	 */
	private static String hotCommentsfilterSetKey = "hot_comments.whitelist";

	/**
	 * @desc 热门评论过滤黑名单中微博的 key
	 */
	private static final String HOT_CMT_FILTER_STATUS_KEY = "hot_cmt_status_blacklist";
	/**
	 * @desc 热门评论过滤黑名单所在分片的 hash 值
	 */
	private static final long HOT_CMT_FILTER_STAUTS_HASHNUM = 5;

	/**
	 * ZADD returns 1 for a new member and 0 when an existing member only had its score replaced;
	 * both count as success.
	 */
	public boolean add(long id, String field, byte[] value, double score) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		Long result = client.zadd(key.getBytes(), score, value);
		return result != null && (result.intValue() == 0 || result.intValue() == 1);
	}

	/**
	 * ZREM returns 0 when the member was absent, and that also yields true, so true does not prove
	 * the member existed.
	 */
	public boolean remove(long id, String field, byte[] value) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		Long result = client.zrem(key.getBytes(), value);
		return result != null && (result.intValue() == 0 || result.intValue() == 1);
	}

	/**
	 * Ranks are inclusive and ordered by ascending score; returns how many members were removed,
	 * or 0 on a null reply.
	 */
	public int remove(long id, String field, int start, int end) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		Long result = client.zremrangeByRank(key.getBytes(), start, end);
		return result == null ? 0 : result.intValue();
	}

	/**
	 * 如果当前的大小不大于count，则不裁剪<br>
	 * 如果当前的大小大于count，则额外的小的部分会被裁剪掉
	 */
	public boolean trim(long id, String field, int count) {
		// The count is read first, then the lowest-scored surplus is removed by rank: with 12
		// members and count 10, ranks 0 to 1 go. Returns false when nothing needed trimming.
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		int realCount = this.count(id, field);
		if (realCount > count) {
			Long result = client.zremrangeByRank(key.getBytes(), 0, realCount - count - 1);
			return result != null && result.intValue() > 0;
		}
		return false;
	}

	public boolean delete(long id, String field) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		return client.del(key);
	}

	public int count(long id, String field) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		// ZCARD yields 0 for a missing key; a null reply is also mapped to 0.
		Long result = client.zcard(key.getBytes());
		return result == null ? 0 : result.intValue();
	}

	/**
	 * 给指定key，member为value的分数增加score
	 * 
	 * @param id
	 *            微博id
	 * @param field
	 *            key后缀
	 * @param value
	 *            排行列表中的某个member
	 * @param score
	 *            要增加的分数
	 * @return
	 */
	public boolean increase(long id, String field, byte[] value, double score) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		Double result = client.zincrby(key.getBytes(), score, value);
		// ZINCRBY returns the new score, and success is judged on its integer part: a new score of
		// -0.5 truncates to 0 and passes, while -1.2 truncates to -1 and fails.
		return result != null && result.intValue() >= 0;
	}

	/**
	 * 
	 * @param id
	 * @param field
	 *            key后缀
	 * @param start
	 * @param end
	 * @return 按分数从高到低的memberid的列表
	 */
	private Set<byte[]> range(long id, String field, int start, int end) {
		// ZREVRANGE gives the highest scores first, both indexes inclusive; convertList keeps the
		// returned set's iteration order.
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		return client.zrevrange(key.getBytes(), start, end);
	}

	private List<Long> rangeDesc(long id, String field, int start, int end) {
		return this.convertList(this.range(id, field, start, end));
	}

	/**
	 * Same as rangeDesc but lowest score first, via ZRANGE.
	 */
	private List<Long> rangeAsc(long id, String field, int start, int end) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		return this.convertList(client.zrange(key.getBytes(), start, end));
	}

	public double getScore(long id, String field, byte[] value) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		Double result = client.zscore(key.getBytes(), value);
		// An absent member reads as 0, the same as a member whose real score is 0.
		return result == null ? 0D : result.doubleValue();
	}

	public double getScoreByIndex(long id, String field, int index, boolean desc) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		// The index is zero-based; when it equals the member count the guard passes, the range is
		// empty and the empty-list branch still yields 0.
		if (this.count(id, field) < index) {
			return 0D;
		} else {
			Set<Tuple> temp = desc ? client.zrevrangeWithScores(key.getBytes(), index, index)
					: client.zrangeWithScores(key.getBytes(), index, index);
			List<Double> result = this.getScoreList(temp);
			return CollectionUtils.isEmpty(result) ? 0D : result.get(0).doubleValue();
		}
	}

	/**
	 * hotest picks the highest-scored member, otherwise the lowest; members are decoded as decimal
	 * text, and -1 means the set is empty.
	 */
	public long getTopId(long id, String field, boolean hotest) {
		List<Long> values = hotest ? this.rangeDesc(id, field, 0, 0) : this.rangeAsc(id, field, 0, 0);
		if (CollectionUtils.isEmpty(values)) {
			return -1L;
		}
		return values.get(0) == null ? -1L : values.get(0).longValue();
	}

	public double getTopScore(long id, String field, boolean hotest) {
		// Reuses the map path with a one-element range, so the single entry's score is the top or
		// bottom score; -1 means the set is empty.
		Map<HotRankMember, Double> hotRankScores = this.getHotRankScores(id, field, 0, 0, hotest);
		if (MapUtils.isEmpty(hotRankScores)) {
			return -1D;
		}
		Iterator<Double> it = hotRankScores.values().iterator();
		if (it.hasNext()) {
			Double score = it.next();
			return score == null ? -1D : score.doubleValue();
		}
		return -1D;
	}

	private Map<HotRankMember, Double> getHotRankScores(long id, String field) {
		// Range 0 to -1 covers the whole set, highest score first.
		return this.getHotRankScores(id, field, 0, -1, true);
	}

	/**
	 * A LinkedHashMap keeps Redis' order, and each binary member is decoded by parseMember before
	 * use as a key.
	 */
	private Map<HotRankMember, Double> getHotRankScores(long id, String field, int start, int end, boolean desc) {
		JedisPort client = this.shardingSupport.getClient(id);
		String key = this.getKey(id, field);
		Set<Tuple> tupleSet = desc ? client.zrevrangeWithScores(key.getBytes(), start, end)
				: client.zrangeWithScores(key.getBytes(), start, end);
		if (CollectionUtils.isEmpty(tupleSet)) {
			return Collections.emptyMap();
		}
		Map<HotRankMember, Double> result = new LinkedHashMap<HotRankMember, Double>(tupleSet.size());
		HotRankMember member;
		for (Tuple tuple : tupleSet) {
			member = parseMember(tuple.getBinaryElement());
			result.put(member, tuple.getScore());
		}
		return result;
	}

	/**
	 * 把binary数据解析成对象
	 * 
	 * @param stream
	 * @return
	 */
	private HotRankMember parseMember(byte[] stream) {
		// Two encodings: at least 16 bytes with a zero first byte is binary; anything else is read
		// as a decimal comment id, with 0 as the fallback value.
		if (!(stream.length >= 16 && stream[0] == 0)) {
			long cid = Util.convertLong(new String(stream), 0L);
			return new HotRankMember(cid);
		}

		// tmp is reused, so the uid must be converted before the second copy overwrites all eight
		// bytes with the comment id half.
		byte[] tmp = new byte[8];
		System.arraycopy(stream, 0, tmp, 0, 8);
		long uid = Util.toLong(tmp);

		System.arraycopy(stream, 8, tmp, 0, 8);
		long cid = Util.toLong(tmp);

		// A 17th byte is passed to the three-argument constructor; any other binary length uses
		// only uid and comment id.
		if (stream.length == 17) {
			return new HotRankMember(cid, uid, stream[16]);
		}
		return new HotRankMember(cid, uid);
	}

	public Map<HotRankMember, Double> getHotRankScoresDesc(long id, String field, int page, int count) {
		// Pages are one-based: page 3 with count 20 gives start 40 and inclusive end 59.
		int start = (page - 1) * count;
		return this.getSortedMap(this.getHotRankScores(id, field, start, start + count - 1, true));
	}

	public Map<HotRankMember, Double> getHotRankScoresDesc(long id, String field) {
		return this.getSortedMap(this.getHotRankScores(id, field));
	}

	public List<HotRankMember> getHotRanksDesc(long id, String field) {
		return this.getSortedList(this.getHotRankScores(id, field));
	}

	public List<HotRankMember> getHotRanksDesc(long id, String field, int page, int count) {
		int start = (page - 1) * count;
		return this.getSortedList(this.getHotRankScores(id, field, start, start + count - 1, true));
	}

	/**
	 * Re-sorts with SortItem, ascending, then reverses, so the highest score comes first and equal
	 * scores put the larger comment id first.
	 */
	private List<HotRankMember> getSortedList(Map<HotRankMember, Double> map) {
		List<SortItem> sortList = new ArrayList<SortItem>(map.size());
		for (Map.Entry<HotRankMember, Double> entry : map.entrySet()) {
			sortList.add(new SortItem(entry.getKey(), entry.getValue().doubleValue()));
		}
		Collections.sort(sortList);
		Collections.reverse(sortList);
		List<HotRankMember> result = new ArrayList<HotRankMember>(sortList.size());
		for (SortItem item : sortList) {
			result.add(item.getId());
		}
		return result;
	}

	/**
	 * Same ordering as getSortedList, but it keeps each score beside its member in an
	 * insertion-ordered map.
	 */
	private Map<HotRankMember, Double> getSortedMap(Map<HotRankMember, Double> map) {
		List<SortItem> sortList = new ArrayList<SortItem>(map.size());
		for (Map.Entry<HotRankMember, Double> entry : map.entrySet()) {
			sortList.add(new SortItem(entry.getKey(), entry.getValue().doubleValue()));
		}
		Collections.sort(sortList);
		Collections.reverse(sortList);
		Map<HotRankMember, Double> result = new LinkedHashMap<HotRankMember, Double>(sortList.size());
		for (SortItem item : sortList) {
			result.put(item.getId(), item.getScore());
		}
		return result;
	}

	/**
	 * Each member's bytes are turned into a String with the platform default charset before
	 * Util.convertLong parses them.
	 */
	private List<Long> convertList(Set<byte[]> byteSet) {
		if (CollectionUtils.isEmpty(byteSet)) {
			return Collections.emptyList();
		} else {
			List<Long> result = new ArrayList<Long>(byteSet.size());
			for (byte[] bytes : byteSet) {
				String item = new String(bytes);
				long value = Util.convertLong(item);
				result.add(Long.valueOf(value));
			}
			return result;
		}
	}

	private List<Double> getScoreList(Set<Tuple> tuples) {
		if (CollectionUtils.isEmpty(tuples)) {
			return Collections.emptyList();
		} else {
			List<Double> result = new ArrayList<Double>(tuples.size());
			for (Tuple tuple : tuples) {
				double item = tuple.getScore();
				result.add(Double.valueOf(item));
			}
			return result;
		}
	}

	/**
	 * Orders by score and then by the member's comment id, both ascending: equal scores of 3.0
	 * with comment ids 10 and 20 put 10 first.
	 */
	public static class SortItem implements Serializable, Comparable<SortItem> {
		private HotRankMember ids;
		private double score;

		public SortItem(HotRankMember ids, double score) {
			this.ids = ids;
			this.score = score;
		}

		@Override
		public int compareTo(SortItem item) {
			if (this.score != item.score) {
				return this.score - item.score < 0 ? -1 : 1;
			}
			return this.ids.getCid() < item.getId().getCid() ? -1
					: (this.ids.getCid() == item.getId().getCid() ? 0 : 1);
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
	 * Public and static, so other code can build the same key: status 123 with field "hot" gives
	 * "123.hot".
	 */
	public static String getKey(long statusId, String field) {
		return String.valueOf(statusId) + "." + field;
	}

	public ShardingSupport<JedisPort> getShardingSupport() {
		return this.shardingSupport;
	}

	public void setShardingSupport(ShardingSupport<JedisPort> shardingSupport) {
		this.shardingSupport = shardingSupport;
	}

	/**
	 * Passes a sample member's byte form through parseMember, then prints the result of a bitwise
	 * test on the value 1.
	 */
	public static void main(String[] args) {
		HotRankStorage hotRankStorage = new HotRankStorage();
		long uid = 1238736280L;
		long cid = 3641045105906759L;
		hotRankStorage.parseMember(new HotRankMember(cid, uid).toByte());
		byte a = 1;
		System.out.println(1 == (a & 1));
	}

	/**
	 * 将用户放入白名单
	 * 
	 * @param uid
	 * @return
	 */
	public boolean addFilteredUser(long uid) {
		// Every whitelist method uses the same set key on the shard chosen by hash 1.
		return this.addFilteredMember(uid, HotRankStorage.hotCommentsfilterSetKey, HotRankStorage.shardConstant);
	}

	public boolean existFilteredUser(long uid) {
		return this.existFilteredMember(uid, HotRankStorage.hotCommentsfilterSetKey, HotRankStorage.shardConstant);
	}

	public List<Long> getFilteredUsers() {
		return this.getFilteredMember(HotRankStorage.hotCommentsfilterSetKey, HotRankStorage.shardConstant);
	}

	/**
	 * 将用户从白名单中删除
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteFilteredUser(long uid) {
		return this.deleteFilteredMembers(HotRankStorage.hotCommentsfilterSetKey, HotRankStorage.shardConstant, uid);
	}

	/**
	 * 向filter set中添加成员
	 * 
	 * @param id
	 * @param key
	 * @param hashNum
	 * @return
	 */
	private boolean addFilteredMember(long id, String key, long hashNum) {
		// The id is stored as decimal text; SADD returns 1 only for a new member, so adding an id
		// that is already present returns false.
		JedisPort client = this.shardingSupport.getClient(hashNum);
		Long result = client.sadd(key, String.valueOf(id));
		return result.longValue() == 1;
	}

	/**
	 * 判断传入的id是否在filter set中
	 * 
	 * @param id
	 * @return
	 */
	private boolean existFilteredMember(long id, String key, long hashNum) {
		JedisPort client = this.shardingSupport.getClient(hashNum);
		// Compares against the same decimal text that addFilteredMember stores.
		return client.sismember(key, String.valueOf(id));

	}

	/**
	 * 返回filter set中所有的成员
	 * 
	 * @return
	 */
	private List<Long> getFilteredMember(String key, long hashNum) {
		JedisPort client = this.shardingSupport.getClient(hashNum);
		// Reads every member of the set; Redis sets are unordered, so the list order carries no
		// meaning.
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
	 * 从 filter set中删除某个成员
	 * 
	 * @param id
	 * @return
	 */
	private boolean deleteFilteredMembers(String key, long hashNum, long id) {
		JedisPort client = this.shardingSupport.getClient(hashNum);
		// SREM returns 1 only when the member was present, so deleting an absent id returns false.
		Long result = client.srem(key, String.valueOf(id));
		return result.longValue() == 1;
	}

	/**
	 * 将微博id放入热门评论过滤的黑名单中
	 * 
	 * @param id
	 *            微博 id
	 * @return
	 */
	public boolean addFilteredStatus(long id) {
		// Every blacklist method uses its own key on the shard chosen by hash 5, apart from the
		// whitelist.
		return this.addFilteredMember(id, HotRankStorage.HOT_CMT_FILTER_STATUS_KEY,
				HotRankStorage.HOT_CMT_FILTER_STAUTS_HASHNUM);
	}

	/**
	 * 查询某个微博是否在热门评论过滤的黑名单中
	 * 
	 * @param id
	 *            微博 id
	 * @return 在返回ture 否则返回false
	 */
	public boolean existFilteredStatus(long id) {
		return this.existFilteredMember(id, HotRankStorage.HOT_CMT_FILTER_STATUS_KEY,
				HotRankStorage.HOT_CMT_FILTER_STAUTS_HASHNUM);
	}

	/**
	 * 返回所有热门评论过滤的微博 id
	 * 
	 * @return 微博 id 的列表
	 */
	public List<Long> getFilteredStatus() {
		return this.getFilteredMember(HotRankStorage.HOT_CMT_FILTER_STATUS_KEY,
				HotRankStorage.HOT_CMT_FILTER_STAUTS_HASHNUM);
	}

	/**
	 * 将微博id从热门评论过滤的黑名单中删除
	 * 
	 * @param id
	 *            微博id
	 * @return 删除成功返回 true 否则返回false
	 */
	public boolean deleteFilteredStatus(long id) {
		return this.deleteFilteredMembers(HotRankStorage.HOT_CMT_FILTER_STATUS_KEY,
				HotRankStorage.HOT_CMT_FILTER_STAUTS_HASHNUM, id);
	}
}

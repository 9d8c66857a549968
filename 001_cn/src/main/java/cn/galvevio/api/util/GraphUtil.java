/*
 * Turns maps of followed ids to add times into UserAttentions and PageAttentions records ordered
 * newest first. Both rely on sortMapByValue, which compares times after scaling millisecond values
 * down to seconds. The other helpers validate ids and convert between long arrays, string lists,
 * id sets and comma-separated integer sets, and three switches are registered under fixed keys
 * when the class loads.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.user.PageAttentions;
import cn.galvevio.api.user.UserAttentions;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class GraphUtil {
	public static final long MAX_UID = 1000000000000000L;
	
	/**
	 * Threshold above which a stored time is treated as milliseconds rather than seconds when
	 * sorting.
	 */
	public static final long MAX_TIMESTAMP = 10000000000L;
	
	public static final Switcher checkFriendsDegradation = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("graph.checkfriendsdegradation.switcher", false);
	public static final Switcher checkFollowersDegradation = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("graph.checkfollowersdegradation.switcher", false);
	public static final Switcher checkFollowersSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("graph.checkfollowers.switcher", false);
	
	/**
	 * Get user followings from map, combined with attention timestamp.
	 * 
	 * 按关注时间排序
	 * @param uid
	 * @param attentions
	 * @return
	 */
	public static UserAttentions wrapAnUserAttentionsWithMap(long uid,
			Map<Long, Long> attentions) {
		// A null map yields the shared invalid sentinel, which differs from the zero-count record
		// built for an empty map.
		if (null == attentions) {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		}
		
		UserAttentions ua = null;
		if (attentions.isEmpty()) {
			ua = new UserAttentions(uid, new long[0], new long[0], 0);
			ua.setLastAddtime(0L);
			return ua;
		}
		
		ua = new UserAttentions();

		ua.setUid(uid);
		ua.setCount(attentions.size());
		long[] toUids = new long[attentions.size()];
		long[] addTimes = new long[attentions.size()];

		int i = 0;
		// Descending order puts the newest follow first, which lets index 0 supply the last add
		// time; for {7=100, 9=300} this gives toUids [9, 7], addTimes [300, 100] and last add time
		// 300.
		List<Entry<Long, Long>> list = sortMapByValue(attentions, true);
		for (Entry<Long, Long> e : list) {
			toUids[i] = e.getKey();
			// The raw value is stored, so a millisecond time stays in milliseconds even though it
			// was compared in seconds.
			addTimes[i] = e.getValue();
			i++;
		}

		ua.setAttentions(toUids);
		ua.setAddTimes(addTimes);
		ua.setLastAddtime(addTimes[0]);

		return ua;
	}
	
	/**
	 * 按关注时间排序
	 * 
	 * @param id
	 *            primary id
	 * @param attentions
	 *            each element list contains type and addTime, <to_uid, <type,
	 *            addtime>>
	 */
	public static PageAttentions wrapAnPageAttentionsWithMap(long id,
			Map<Long, List<Long>> attentions) {
		if (null == attentions)
			return PageAttentions.INVALID_REINFORCED_PAGE_ATTENTIONS;
		if (attentions.isEmpty())
			return new PageAttentions(0L, new long[0], new int[0], new long[0],
					0, 0L);

		long[] toIds = ArrayUtil.toLongArr(attentions.keySet());
		int[] types = new int[toIds.length];
		long[] addtimes = new long[toIds.length];
		for (int i = 0; i < toIds.length; i++) {
			List<Long> typeAddtimeList = attentions.get(toIds[i]);
			// The first list element is the type, narrowed to int through its string form, so a
			// value outside int range throws NumberFormatException; the second element is the add
			// time.
			types[i] = Integer.parseInt(String.valueOf(typeAddtimeList.get(0)));
			addtimes[i] = typeAddtimeList.get(1);
		}

		// 编号用户与三个属性之间的映射
		Map<Long, Integer> toIdIndexMap = new HashMap<Long, Integer>(
				toIds.length);
		// The index map lets each type follow its id once the ids are reordered by add time.
		Map<Long, Long> toIdAddtimeMap = new HashMap<Long, Long>(toIds.length);
		for (int i = 0; i < toIds.length; i++) {
			toIdIndexMap.put(toIds[i], i);
			toIdAddtimeMap.put(toIds[i], addtimes[i]);
		}

		// 有序id列表
		List<Entry<Long, Long>> list = sortMapByValue(toIdAddtimeMap, true);
		long[] retIds = new long[toIds.length];
		int[] retTypes = new int[toIds.length];
		long[] retAddtimes = new long[toIds.length];
		int i = 0;
		for (Entry<Long, Long> entry : list) {
			retIds[i] = entry.getKey();
			retAddtimes[i] = entry.getValue();
			retTypes[i] = types[toIdIndexMap.get(entry.getKey())];
			i++;
		}

		// The last add time is taken from the first sorted entry, the newest one.
		return new PageAttentions(id, retIds, retTypes, retAddtimes,
				retIds.length, retAddtimes[0]);
	}
	
	
	public static List<Entry<Long, Long>> sortMapByValue(Map<Long, Long> value,
			final boolean reverse) {
		// Entries are copied into a new list, so sorting never reorders the map itself.
		List<Entry<Long, Long>> list = new LinkedList<Entry<Long, Long>>(value
				.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<Long, Long>>() {

			@Override
			public int compare(Entry<Long, Long> o1, Entry<Long, Long> o2) {
				
				int multi = 1;
				if (reverse) multi = -1;
				
				// 超过MAX_TIMESTAMP的时间按毫秒处理，换算为秒后比较
				long attTime1 = o1.getValue();
				// Times above MAX_TIMESTAMP are divided by 1000 first, so 1500000000000 in
				// milliseconds and 1500000000 in seconds compare as equal.
				if (attTime1 > MAX_TIMESTAMP) attTime1 = attTime1 / 1000;
				
				
				long attTime2 = o2.getValue();
				if (attTime2 > MAX_TIMESTAMP) attTime2 = attTime2 / 1000;
				
				long result = attTime1 - attTime2;
				if (result == 0) return 0;
				
				// Only the sign of the long difference is returned, so a large gap is never
				// truncated into a wrong int; equal times return 0 and, since Collections.sort is
				// stable, keep their map iteration order.
				return result > 0 ? multi : -1 * multi;
			}
		});

		return list;
	}
	
	public static <K> List<Entry<K, Integer>> sortMapByIntegerValue(
			Map<K, Integer> value, final boolean reverse) {
		List<Entry<K, Integer>> list = new LinkedList<Entry<K, Integer>>(value
				.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<K, Integer>>() {

			@Override
			public int compare(Entry<K, Integer> o1, Entry<K, Integer> o2) {
				int multi = 1;
				if (reverse) multi = -1;
				// Integer.compare gives ascending order and reverse flips it; a null value fails
				// on unboxing.
				return multi * Integer.compare(o1.getValue(), o2.getValue());
			}
		});

		return list;
	}
	
	public static boolean isUid(long uid){
		// Both bounds are exclusive, so 0 and MAX_UID itself are rejected.
		if (uid > 0 && uid < MAX_UID)
			return true;
		return false;
	}
	
	public static Set<Long> getRealIds(long[] uids){
		if (uids == null || uids.length == 0) return new HashSet<Long>(0);
		Set<Long> result = new HashSet<Long>(uids.length);
		for (long uid : uids) {
			// Zero and negative ids are dropped, and duplicates collapse in the set.
			if (uid > 0) result.add(uid);
		}
		return result;
	}
	
	public static List<String> toStringList(long[] uids) {

		if (uids == null) return new ArrayList<String>(0);
		List<String> result = new ArrayList<String>(uids.length);
		for (long uid : uids) {
			result.add(String.valueOf(uid));
		}
		return result;
	}
	
	public static long[] toLongArr(List<String> uidList) {

		if (uidList == null) return new long[0];
		long[] result = new long[uidList.size()];
		int i = 0;
		for (String uidString : uidList) {
			// Each string must be a plain decimal long; anything else throws
			// NumberFormatException.
			result[i++] = Long.valueOf(uidString);
		}
		return result;
	}
	
	public static Set<Integer> toIntSet(String str) {
		Set<Integer> result = new HashSet<Integer>();
		if (str == null) return result;
		// Pieces are not trimmed, so "1, 2" fails on the space, while duplicate values simply
		// collapse.
		String[] arr = str.split(",");
		for (String value : arr) {
			result.add(Integer.parseInt(value));
		}
		return result;
	}
	
}

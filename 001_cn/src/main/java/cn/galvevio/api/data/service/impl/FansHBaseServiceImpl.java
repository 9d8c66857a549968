/*
 * Reads a user's fan list from a key-list store through involveKeyListService.range, under the row
 * key from HbaseUtil.getHBaseRowKey(uid). Each column key is decoded with ByteBuffer as two
 * big-endian longs: Long.MAX_VALUE minus the add time, then the fan uid, so a later add time gives
 * a smaller leading value. getFans is an unbounded call to getFansBetweenKeys, and getFansByKey
 * pages onward from a given add time and uid. getFansByRegTime sizes a time window from the
 * follower count in aggregateCounterService. Both services come in through setters and must be set
 * before these methods run.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.keylist.KeyListService;
import cn.galvevio.api.data.keylist.KeyListServiceImpl;
import cn.galvevio.api.data.keylist.KeyListStorageRPCService;
import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.service.FansHBaseService;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.HbaseUtil;
import cn.galvevio.api.commons.util.JsonUtil;

import com.google.common.collect.Lists;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

public class FansHBaseServiceImpl implements FansHBaseService {
	/**
	 * Used as the uid half of the window bound keys in getFansByRegTime.
	 */
	public static final long PADDING_UID = 0;
	public static final long ONE_DAY_MS = 24*60*60*1000;
	/**
	 * Seven days is 604,800,000 ms, which is within int range, so int arithmetic does not overflow
	 * here.
	 */
	public static final long ONE_WEEK_MS = 24*60*60*1000*7;
	/**
	 * The L forces long arithmetic, because 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE
	 * of 2,147,483,647.
	 */
	public static final long ONE_MONTH_MS = 24L*60*60*1000*30;
	
	public static final int FIVE_THOUSAND = 5000;
	public static final int TEN_THOUSAND = 10000;
	public static final int ONE_MILLION = 1000*1000;
	public static final int TEN_MILLION = ONE_MILLION*10;
	
	private KeyListService involveKeyListService;
	private AggregateCounterService aggregateCounterService;

	
	public void setInvolveKeyListService(KeyListService involveKeyListService) {
		this.involveKeyListService = involveKeyListService;
	}

	public void setAggregateCounterService(AggregateCounterService aggregateCounterService){
		this.aggregateCounterService = aggregateCounterService;
	}
	
	/**
	 * 获得用户的粉丝列表
	 * 
	 */
	@Override
	public UserAttentions getFans(long uid, int cursor, int count) {
		ApiLogger.info("get fans fromhbase : fromuid = " + uid);
		// The null bounds leave the range open at both ends; cursor and count pass through
		// unchanged.
		return getFansBetweenKeys(uid, null, null, cursor, count);
	}

	@Override
	public UserAttentions getFansByKey(long uid, long lastUid, long lastAddTime, int cursor, int count) {
		byte[] rowKey = HbaseUtil.getHBaseRowKey(uid);
		List<Map.Entry<byte[], byte[]>> list = null;
		// The start key is built the same way as the stored keys: the inverted lastAddTime, then
		// lastUid.
		byte[] min = HbaseUtil.getByte(Long.MAX_VALUE - lastAddTime, lastUid);
		// Asks for one extra entry: on a first page it shows whether more follow, and on later
		// pages it makes up for the dropped leading entry.
		list = involveKeyListService.range(rowKey, min, null, 0, count + 1);
		if (CollectionUtils.isEmpty(list)) {
			return new UserAttentions(uid, null, 0, 0L);
		}

		LinkedList<Long> uidList = Lists.newLinkedList();
		LinkedList<Long> addTimes = Lists.newLinkedList();
		for (Map.Entry<byte[], byte[]> element : list) {
			ByteBuffer bbf = ByteBuffer.wrap(element.getKey());
			// Undoes the inversion to recover the add time; the second getLong then reads the fan
			// uid from bytes 8 to 15.
			addTimes.add(Long.MAX_VALUE - bbf.getLong()); // len=8
			uidList.add(bbf.getLong()); // len=8
		}

		// lastUid 0 marks a first page, which trims the extra trailing entry when all count+1 came
		// back; a later page drops its first entry, the one at the previous page's last key.
		// Example: with count 20, 21 entries leave 20 either way, while 15 entries on a later page
		// leave 14.
		if (lastUid == 0) {
			if (addTimes.size() == count + 1) {
				uidList.removeLast();
				addTimes.removeLast();
			}
		} else {
			uidList.removeFirst();
			addTimes.removeFirst();
		}

		UserAttentions ua = new UserAttentions();
		ua.setUid(uid);
		ua.setAttentions(ArrayUtil.toLongArr(uidList));
		ua.setAddTimes(ArrayUtil.toLongArr(addTimes));

		// This is the continuation point for the next call; it is 0 when fewer than count entries
		// remain, so the 14 entries above give 0.
		ua.setLastAddtime(CollectionUtils.isEmpty(addTimes) || addTimes.size() < count ? 0 : addTimes.getLast());
		ua.setCount(uidList.size());
		return ua;
	}

	@Override
	public UserAttentions getFansBetweenKeys(long uid, byte[] low, byte[] high, int cursor, int count) {
		byte[] rowKey = HbaseUtil.getHBaseRowKey(uid);
		List<Map.Entry<byte[], byte[]>> list = null;
		// cursor is handed to range as its offset, and either key bound may be null.
		list = involveKeyListService.range(rowKey, low, high, cursor, count);

		if (CollectionUtils.isEmpty(list)) {
			return new UserAttentions(uid, null, 0, 0L);
		}

		List<Long> uidList = Lists.newArrayListWithCapacity(list.size());
		List<Long> addtimes = Lists.newArrayListWithCapacity(list.size());

		for (Map.Entry<byte[], byte[]> element : list) {
			ByteBuffer bbf = ByteBuffer.wrap(element.getKey());
			addtimes.add(Long.MAX_VALUE - bbf.getLong());
			uidList.add(bbf.getLong());
		}

		UserAttentions ua = new UserAttentions();
		ua.setUid(uid);
		ua.setAttentions(ArrayUtil.toLongArr(uidList));
		ua.setAddTimes(ArrayUtil.toLongArr(addtimes));
		// A full page reports the add time of its count-th entry, for example index 49 when count
		// is 50; a short page reports 0.
		ua.setLastAddtime(CollectionUtils.isEmpty(addtimes) || addtimes.size() < count ? 0 : addtimes.get(count - 1));
		ua.setCount(uidList.size());
		return ua;
	}

	/**
	 * 根据注册时间获取uid的粉丝
	 * 
	 */
	@Override
	public long[] getFansByRegTime(long uid, long regTime, int count) {
		// More followers means a shorter window: 10,000,000 or more uses 1 day, 1,000,000 or more
		// 7 days, 10,000 or more 14 days, and 5,000 or more 30 days.
		int fansNum = aggregateCounterService.getFollowersCounter(uid);
		long timeSlice = ONE_DAY_MS;
		// 粉丝越多，时间片越小
		if (fansNum >= TEN_MILLION) {
			timeSlice = ONE_DAY_MS;
		} else if (fansNum >= ONE_MILLION) {
			timeSlice = 7 * ONE_DAY_MS;
		} else if (fansNum >= TEN_THOUSAND) {
			timeSlice = 14 * ONE_DAY_MS;
		} else if (fansNum >= FIVE_THOUSAND) {
			timeSlice = ONE_MONTH_MS;
		} else { // 少于5000，直接取全部
			// Under 5,000 followers the whole list fits in one read, which is reversed into the
			// same order the windowed path returns.
			UserAttentions ua = getFans(uid, 0, FIVE_THOUSAND);
			ArrayUtil.reverse(ua.getAttentions());
			return ua.getAttentions();
		}

		List<Long> followers = Lists.newArrayList();
		int fetchCount = 0;
		// Tries at most three consecutive windows after regTime, where window i covers add times
		// from regTime + i*slice to regTime + (i+1)*slice. Example: 2,000,000 followers gives 7
		// days, so the windows end 7, 14 and 21 days after regTime.
		for (int i = 0; i < 3; i++) {
			// Because times are stored inverted, the later end of the window gives the lower key.
			byte[] low = HbaseUtil.getByte(Long.MAX_VALUE - (regTime + (i+1) * timeSlice), PADDING_UID);
			byte[] high = HbaseUtil.getByte(Long.MAX_VALUE - (regTime + i * timeSlice), PADDING_UID);
			UserAttentions ua = getFansBetweenKeys(uid, low, high, 0, FIVE_THOUSAND);

			if (ua != null && ArrayUtils.isNotEmpty(ua.getAttentions())) {
				ArrayUtil.reverse(ua.getAttentions());
				followers.addAll(ArrayUtil.arrayToList(ua.getAttentions())); // 已顺排序
				fetchCount += ua.getAttentions().length;
				break; // 取到第一个非空时间片即停止
			}
		}

		// Trims the result to count; it is empty when all three windows were empty.
		return ArrayUtil.toLongArr(followers.subList(0, Math.min(fetchCount, count)));
	}

	// =================for test ======================
	public static void main(String[] args) {
		
		// A manual run: it builds a Motan RPC client for the key-list storage, wraps it in a
		// KeyListServiceImpl, and pages through one uid's fans, printing each page.
		RefererConfig<KeyListStorageRPCService> referer = new RefererConfig<KeyListStorageRPCService>();
		referer.setInterface(KeyListStorageRPCService.class);
		referer.setGroup("test-rpc");
		referer.setVersion("1.0");
		referer.setRequestTimeout(5000);
		referer.setDirectUrl("203.0.113.10:8886");
		ProtocolConfig protocol = new ProtocolConfig(); 
		protocol.setId("motan");
		protocol.setName("motan"); 
		protocol.setRequestTimeout(5000); 
		referer.setProtocol(protocol);
		KeyListStorageRPCService service = referer.getRef();
		
		KeyListServiceImpl keyListService = new KeyListServiceImpl("WB_GRAPH_FANS_WIDE");
		keyListService.setKeyListStorageRPCService(service);
		
		long uid = 2151001905L;
		byte[] rowKey = HbaseUtil.getHBaseRowKey(uid);
		List<Map.Entry<byte[], byte[]>> list = null;
		List<Long> uids = Lists.newArrayList();

		long addtime = System.currentTimeMillis();
		long lastid = 0;
		int count = 10;

		// Each round restarts the range at the key decoded from the previous page's last entry,
		// and the loop ends once a page is shorter than count.
		for(int i=0; ; i+=count) {
			long start = System.currentTimeMillis();
			byte[] min = HbaseUtil.getByte(Long.MAX_VALUE - addtime, lastid);

			list = keyListService.range(rowKey, min, null, 0, count);

			ByteBuffer bbf = ByteBuffer.wrap(list.get(list.size()-1).getKey());
			addtime = Long.MAX_VALUE - bbf.getLong();
			lastid = bbf.getLong();

			uids.clear();
			for(Map.Entry<byte[], byte[]> e : list) {
				ByteBuffer bb = ByteBuffer.wrap(e.getKey());
				// Skips the inverted add time to reach the uid.
				bb.getLong();
				uids.add(bb.getLong());
			}
			System.out.println("curPos=" + i + ",size=" + list.size() + ",cost=" + (System.currentTimeMillis() - start) + "ms");
			
			System.out.println("uids=" + JsonUtil.toJson(uids));
			System.out.println("addtime=" + addtime + ",lastuid=" + lastid);
			
			if(CollectionUtils.isEmpty(list) || list.size() < count) {
				
				break;
			}
		}
	}
}

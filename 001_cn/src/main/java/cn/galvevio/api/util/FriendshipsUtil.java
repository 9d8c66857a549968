/*
 * Converts friendship data between in-memory models and flat big-endian ByteBuffer byte arrays for
 * caching, and renders user and object records as JSON or XML strings. Each serializer has a
 * matching parser that reads fields in exactly the order and widths it wrote them, so a change to
 * one side of a pair needs the same change on the other. Most formats begin with a write timestamp
 * that the parser compares against FRIENDSHIPS_CACHE_TIME, a half-month window or a stored expiry,
 * returning null for stale entries. Parsers often treat a null input differently from an expired
 * one, returning an empty model or a marker object instead of null. The remaining helpers filter
 * maps and translate object type codes through ObjectTypeMapping.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.SecondTimer;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.PageInfo;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.model.RecentAttentionModel;
import cn.galvevio.api.data.model.RecentAttentionsMcModel;
import cn.galvevio.api.data.model.UserRemarks;
import cn.galvevio.api.data.util.ObjectTypeMapping;
import cn.galvevio.api.user.PageAttentions;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 关系常用类
 */
public final class FriendshipsUtil {

	/**
	 * 一个月的缓存时间
	 */
	public static final long FRIENDSHIPS_CACHE_TIME = 60 * 60 * 24 * 30;

	/**
	 * 缓存半个月
	 */
	public static final long FOREMOST_FOLLOWER_UTMOST_CACHE_TIME = 60 * 60 * 24 * 30 / 2;

	/**
	 * 粉丝缓存第一级容量
	 */
	private static final int FOLLOWERS_LEVEL_1_CACHE = 420;

	/**
	 * 粉丝缓存第二级容量
	 */
	private static final int FOLLOWERS_LEVEL_2_CACHE = 5100;

	/**
	 * 从缓存中读出的数据转换为关系对象
	 * 
	 * @param value
	 * @return
	 */
	public static UserAttentions parseFromBytes(byte[] value) {
		// A null input yields an empty model with count 0 and uid 0, which callers can tell apart
		// from the null returned for an expired entry.
		UserAttentions attention = new UserAttentions();
		if (value == null) {
			attention.setCount(0);
			attention.setUid(0L);
			return attention;
		}

		// Reads the layout written by toBytes(UserAttentions): store time, uid, lastAddtime,
		// count, count uids, then optionally count add times; all times are in seconds.
		long now = SecondTimer.currentTimeSeconds();
		ByteBuffer bb = ByteBuffer.wrap(value);
		long storeTime = bb.getLong();
		// Entries older than 2,592,000 seconds are treated as absent; e.g. stored at 1,000,000 and
		// read at 3,600,000 gives 2,600,000, which is over the limit, so null is returned.
		if (now - storeTime > FRIENDSHIPS_CACHE_TIME) {
			return null;
		}

		long uid = bb.getLong();
		long lastAddtime = bb.getLong();
		int count = bb.getInt();

		long[] attentions;
		// A count of zero or less gives an empty uid array.
		if(count > 0) {
			attentions = new long[count];
			for (int i = 0; i < count; i++) {
				attentions[i] = bb.getLong();
			}
		} else {
			attentions = new long[0];
		}
		
		// The add-time block is optional because toBytes writes it only when addTimes was
		// non-null; leftover bytes signal it is present, otherwise addTimes is left unset on the
		// model.
		if (bb.hasRemaining()) {
			long[] addTimes = new long[count];
			for (int i = 0; i < count; i++) {
				addTimes[i] = bb.getLong();
			}
			attention.setAddTimes(addTimes);
		}

		attention.setAttentions(attentions);
		attention.setCount(count);
		attention.setUid(uid);
		attention.setLastAddtime(lastAddtime);

		return attention;
	}
	
	/**
	 * 将用户备注对象转换为字节数组
	 * @param remarks
	 * @return
	 */
	public static byte[] remarksToBytes(UserRemarks remarks){
		if(null == remarks) return null;
		long fromUid = remarks.getFromUid();
		int count = remarks.getCount();
		long[] toUids = remarks.getToUids();
		String[] rmarks = remarks.getRemarks();
		
		// Buffer size is computed from the already-truncated bytes so it matches what is written:
		// 20 header bytes plus 8 + 1 + n per remark.
		int capacity = 20;// 时间戳(8字节)+fromUid(8字节)+记录数(4字节)
		// Entries are keyed by toUid, so write order follows HashMap iteration rather than input
		// order, and a repeated toUid keeps only its last remark.
		Map<Long,byte[]> bRmarks = new HashMap<Long,byte[]>();
		byte[] singlRemark = null;
		for(int i = 0; i != toUids.length;++i){
			try {
				long toUid = toUids[i];
				String rk = rmarks[i];
				singlRemark = rk.getBytes("UTF-8");
				// One length byte can record only 0 to 255, so longer encodings are cut; the
				// backward scan skips UTF-8 continuation bytes (top bits 10) so the cut lands on a
				// character boundary. Example: a 3-byte character at indexes 253 to 255 moves n to
				// 253, keeping bytes 0 to 252.
				if (singlRemark.length > 255) {
					int n = 255;
					while (n > 0 && (singlRemark[n] & 0xC0) == 0x80) n--;
					singlRemark = Arrays.copyOf(singlRemark, n);
				}
				bRmarks.put(toUid, singlRemark);
				capacity += 8 + 1 + singlRemark.length;// toUid(8字节)+备注长度(1字节)+备注内容(n字节)
			} catch (UnsupportedEncodingException e) {
				//吃掉异常
			}
		}
		// Header order is timestamp, fromUid, count, then each toUid, length byte and remark
		// bytes, as parseUserRemarksFromBytes expects.
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		bb.putLong(SecondTimer.currentTimeSeconds());//时间戳
		bb.putLong(fromUid);//源用户ID
		bb.putInt(count);// 记录数
		for(Map.Entry<Long,byte[]> e : bRmarks.entrySet()){
			bb.putLong(e.getKey());// toUid
			// Lengths 128 to 255 become negative as a Java byte; the parser masks with 0xFF to
			// recover them.
			bb.put((byte)e.getValue().length);//备注长度
			bb.put(e.getValue());
		}
		return bb.array();
	}

	/**
	 * 备注信息反解序列化操作
	 * @param value
	 * @return
	 */
	public static UserRemarks parseUserRemarksFromBytes(byte[] value) {
		// Null input returns the INVALID_USER_REMARKS marker while expired data returns null, so
		// callers can tell a missing entry from a stale one.
		if(null == value) return UserRemarks.INVALID_USER_REMARKS;
		long nowTime = SecondTimer.currentTimeSeconds();
		ByteBuffer bb = ByteBuffer.wrap(value);
		long cacheTime = bb.getLong();
		if(nowTime-cacheTime > FRIENDSHIPS_CACHE_TIME){
			return null;
		}
		long fromUid = bb.getLong();
		int count = bb.getInt();
		long[] toUids = new long[count];
		String[] remarks = new String[count];
		String remark = null;
		for(int i = 0; i != count;++i){
			long toUid = bb.getLong();
			// The length is one unsigned byte, matching the single byte written by remarksToBytes.
			int length = bb.get() & 0xFF;
			byte[] bRemark = new byte[length];
			bb.get(bRemark);
			try {
				remark = new String(bRemark, "UTF-8");
				toUids[i] = toUid;
				remarks[i] = remark;
			} catch (UnsupportedEncodingException e) {
				//吃掉异常
			}
		}
		UserRemarks ur = new UserRemarks(fromUid, toUids, remarks, count);
		return ur;
	}

	/**
	 * 关注序列化操作(必须始终保持关注用户数组中的成员和加关注时间数组中的成员一一对应）
	 * 
	 * @param attention
	 * @return
	 */
	public static byte[] toBytes(UserAttentions attention) {
		if (attention == null)
			return null;

		long[] attentions = attention.getAttentions();
		long[] addTimes = attention.getAddTimes();
		// Add times are sized from attentions.length, one per uid, so addTimes must be at least as
		// long as attentions. Example: 3 uids with add times need 28 + 24 + 24 = 76 bytes.
		int supplement = 0;
		if (null != addTimes) {
			supplement = attentions.length * 8;
		}
		// long(8)+long(8)+long(8)+Integer(4)+(attentions.length*long(8))+(addTimes.length*long(8))
		int capacity = 24 + 4 + attentions.length * 8 + supplement;

		ByteBuffer bb = ByteBuffer.allocate(capacity);
		long now = SecondTimer.currentTimeSeconds();
		bb.putLong(now);
		bb.putLong(attention.getUid());
		bb.putLong(attention.getLastAddtime());
		// The stored count comes from getCount, and parseFromBytes reads that many uids, so it
		// must equal attentions.length for the optional add-time block to be found.
		bb.putInt(attention.getCount());

		for (int i = 0; i < attentions.length; i++) {
			bb.putLong(attentions[i]);
		}

		if (null != addTimes) {
			for (int i = 0; i < attentions.length; i++) {
				bb.putLong(addTimes[i]);
			}
		}

		return bb.array();
	}

	/**
	 * Same header as the UserAttentions form, followed by uids, one int type per entry, then
	 * optional add times. Example: 2 uids with types and add times need 28 + 16 + 8 + 16 = 68
	 * bytes.
	 */
	public static byte[] toBytes(PageAttentions attention) {
		if (attention == null)
			return null;

		long[] attentions = attention.getAttentions();
		int[] types = attention.getTypes();
		long[] addTimes = attention.getAddTimes();
		int supplement = 0;

		if (null != addTimes) {
			supplement = attentions.length * 8;
		}

		// long(8)+long(8)+long(8)+Integer(4)+(attentions.length*long(8))+(addTimes.length
		// * long(8))+(types.length*Int(4))
		int capacity = 24 + 4 + attentions.length * 8 + supplement
				+ types.length * 4;

		ByteBuffer bb = ByteBuffer.allocate(capacity);
		long now = SecondTimer.currentTimeSeconds();
		bb.putLong(now);
		bb.putLong(attention.getUid());
		bb.putLong(attention.getLastAddtime());
		bb.putInt(attention.getCount());

		for (int i = 0; i < attentions.length; i++) {
			bb.putLong(attentions[i]);
		}

		// Types come before add times so that parsePageFromBytes can use the remaining bytes after
		// the types to detect the optional add-time block.
		for (int i = 0; i < types.length; i++) {
			bb.putInt(types[i]);
		}

		if (null != addTimes) {
			for (int i = 0; i < attentions.length; i++) {
				bb.putLong(addTimes[i]);
			}
		}

		return bb.array();
	}

	/**
	 * 序列化关注
	 * 
	 * @param attention
	 * @return
	 */
	public static byte[] toAttBytes(UserAttentions attention) {
		// int(4)+attention*long(8)*2+long(8)
		if (attention == null || attention.getAttentions() == null
				|| attention.getAddTimes() == null)
			return null;
		// This format has no timestamp or uid: count, uids, add times, lastAddtime, read back by
		// parseAttsFromBytes. Count is taken from the array length rather than getCount. Example:
		// 2 uids give 4 + 32 + 8 = 44 bytes.
		int count = attention.getAttentions().length;
		long[] attentions = attention.getAttentions();
		long[] addTimes = attention.getAddTimes();

		ByteBuffer bb = ByteBuffer
				.allocate(4 + attentions.length * 8 * 2 + 8);
		bb.putInt(count);
		for (int i = 0; i < attentions.length; i++) {
			bb.putLong(attentions[i]);
		}
		for (int i = 0; i < attentions.length; i++) {
			bb.putLong(addTimes[i]);
		}
		bb.putLong(attention.getLastAddtime());
		
		return bb.array();
	}

	public static UserAttentions parseAttsFromBytes(byte[] value) {
		UserAttentions attention = new UserAttentions();
		// A null input yields a model with zero-length arrays and lastAddtime 0; this format is
		// never checked for expiry.
		if (value == null) {
			attention.setCount(0);
			attention.setAttentions(new long[0]);
			attention.setAddTimes(new long[0]);
			attention.setLastAddtime(0L);
			return attention;
		}

		ByteBuffer bb = ByteBuffer.wrap(value);
		int count = bb.getInt();
		long[] attentions = new long[count];
		long[] addtimes = new long[count];
		for (int i = 0; i < count; i++) {
			attentions[i] = bb.getLong();
		}

		for (int i = 0; i < count; i++) {
			addtimes[i] = bb.getLong();
		}

		long lastAddtime = bb.getLong();
		attention.setCount(count);
		attention.setAttentions(attentions);
		attention.setAddTimes(addtimes);
		attention.setLastAddtime(lastAddtime);

		return attention;
	}

	/**
	 * 载体的反解序列化操作
	 * @param value
	 * @return
	 */
	public static UserFriendShipCarrier parseCarrierFromBytes(byte[] value) {
		if(null == value) return null;
		ByteBuffer bb = ByteBuffer.wrap(value);
		long cacheTime = bb.getLong();
		long expireTime = bb.getLong();
		long nowTime = SecondTimer.currentTimeSeconds();
		// The expiry window is stored in each entry rather than taken from a constant; e.g. cached
		// at 1000 with expireTime 600, a read at 1700 gives 700 > 600 and returns null.
		if (nowTime - cacheTime > expireTime) {
			return null;
		}

		// Header order must match carrierToBytes: cacheTime, expireTime, capacity, factor,
		// fromUid, type byte, count.
		int carrierUpmostCapacity = bb.getInt();
		double factor = bb.getDouble();// 最终的数组容量计算因子

		long fromUid = bb.getLong();
		byte type = bb.get();// 链接方向记录
		int count = bb.getInt();
		
		//读取关系数据
		UserFriendShipCarrier.CarrierType carrierType = UserFriendShipCarrier.CarrierType.getValueRepresentCarrierType(type);
		UserFriendShipAttributes[] toUids = new UserFriendShipAttributes[count];
		UserFriendShipAttributes attribute = null;
		// Each record is 29 bytes: uid, relation byte, IP, app id, add time.
		for(int i = 0;i != count;++i){
			long uid = bb.getLong();
			byte att = bb.get();
			long ip = bb.getLong();// 加关注IP
			int appid = bb.getInt();// 加关注源
			long addtime = bb.getLong();// 加关注时间
			attribute = new UserFriendShipAttributes(uid,UserFriendShipAttributes.FriendShipType.getValueRepresentFriendShipType(att), ip, appid, addtime);
			toUids[i] = attribute;
		}

		UserFriendShipCarrier carrier = new UserFriendShipCarrier(fromUid, carrierType, count, toUids,cacheTime,expireTime,carrierUpmostCapacity,factor);
		return carrier;
	}

	/**
	 * 链接对象序列化
	 * @param carrier
	 * @return
	 */
	public static byte[] carrierToBytes(UserFriendShipCarrier carrier){
		// [我的数据(long:8)+数据量类型(byte:1)+数据量(int:4)+cacheTime(long:8)+expireTime(long:8)+carrierUpmostCapacity(int:4)+factor(double:8)]+ToUids[toUid(long:8)+toUid属性(byte:1)+IP(long:8)+AppId(int:4)+AddTime(long:8)]
		int allocateSize = 8+1+4+8+8+4+8;
		// The header is 41 bytes, and the record count is capped at the carrier's upmost capacity;
		// e.g. count 500 with capacity 300 writes 300 records, 41 + 29 * 300 = 8741 bytes.
		int count = 0;
		if(null != carrier.getToUidsAttributes()){
			count = carrier.getCount() > carrier.getCarrierUpmostCapacity() ? carrier.getCarrierUpmostCapacity() : carrier.getCount();
			
			allocateSize +=(8+1+8+4+8)*count;
		}else{
			// With no attributes, room for one placeholder record is reserved while count is
			// written as 0, so the parser reads no records and ignores the placeholder.
			allocateSize +=(8+1+8+4+8);
		}
		
		ByteBuffer bb = ByteBuffer.allocate(allocateSize);
		// A carrier that already has a cache time keeps it, so its expiry window is not restarted;
		// zero or less uses the current time.
		if(carrier.getCacheTime() > 0){
			bb.putLong(carrier.getCacheTime());//缓存时间
		}else{
			bb.putLong(SecondTimer.currentTimeSeconds());
		}
		
		bb.putLong(carrier.getExpireTime());//过期时间
		bb.putInt(carrier.getCarrierUpmostCapacity());//载体容量上限
		bb.putDouble(carrier.getFactor());//容量计算系数因子
		bb.putLong(carrier.getFromUid());// 我的数据
		bb.put(carrier.getType().getValue());// 数据量类型
		bb.putInt(count);// 数据量
		if(null != carrier.getToUidsAttributes()){
			UserFriendShipAttributes[] toUidsAttributes = carrier.getToUidsAttributes();
			// The loop uses the capped count, so toUidsAttributes must hold at least that many
			// elements.
			for(int i = 0;i != count;++i){
				bb.putLong(toUidsAttributes[i].getUid());//别人UID
				bb.put(toUidsAttributes[i].getAttribute().getValue());//用户关系
				bb.putLong(toUidsAttributes[i].getIp());//IP
			    bb.putInt(toUidsAttributes[i].getAppId());//appid
			    bb.putLong(toUidsAttributes[i].getAddTime());//加关注时间
			}
		}else{
			bb.putLong(0L);
			bb.put((byte) 0);
			bb.putLong(0L);
			bb.putInt(1);
			bb.putLong(0L);
		}
		return bb.array();
	}

	/**
	 * 序列化最新粉丝
	 * @return
	 */
	public static final byte[] fansForeMostToBytes(AttentionResult<long[]> fansForeMost){
		if(null == fansForeMost) return null;
		long[] uids = fansForeMost.getAttentions();
		if(null == uids) return null;
		//cacheTime(long:8)+数量(int:4)+数组数据(long:8)
		long cacheTime = System.currentTimeMillis();
		int count = uids.length;
		// Example: 10 uids need 8 + 4 + 80 = 92 bytes.
		int capacity = 8+4+8*count;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		// Unlike the other formats this timestamp is in milliseconds, which
		// parseFansForeMostFromBytes accounts for.
		bb.putLong(cacheTime);
		bb.putInt(count);
		for(long uid:uids){
			bb.putLong(uid);
		}
		return bb.array();
	}
	
	/**
	 * 粉丝最新反解序列化操作
	 * @param bFansForeMost
	 * @return
	 */
	public static final AttentionResult<long[]> parseFansForeMostFromBytes(byte[] bFansForeMost){
		if(null == bFansForeMost) return null;
		ByteBuffer bb = ByteBuffer.wrap(bFansForeMost);
		//cacheTime(long:8)+数量(int:4)+数组数据(long:8)
		long cacheTime = bb.getLong();
		long now = System.currentTimeMillis();
		// cacheTime为毫秒, 缓存时间常量为秒
		if(now -cacheTime > FOREMOST_FOLLOWER_UTMOST_CACHE_TIME * 1000L){
			return null;
		}
		// Within the 1,296,000,000 ms window the uids are returned with CURSOR_NO_RECORD as the
		// cursor and the stored count as the total.
		int count = bb.getInt();
		long[] uids = new long[count];
		for(int i = 0; i != count;++i){
			uids[i] = bb.getLong();
		}
		return new AttentionResult<long[]>(uids, Constants.CURSOR_NO_RECORD, count);
	}

	public static byte[] toFollowersBytes(UserAttentions followersList) {
		if (followersList == null || followersList.getAttentions() == null)
			return null;
		long[] followers = followersList.getAttentions();

		// The buffer has a fixed 400 or 5100 slots, so its size steps instead of growing with the
		// list, and followers beyond the slot count are dropped. Example: 450 followers use 5100
		// slots, 16 + 40,800 = 40,816 bytes; 10 followers use 3216 bytes with trailing zeros.
		int paddedCount = 400;
		if (followers.length > 400) {
			paddedCount = 5100;
		}

		ByteBuffer data = ByteBuffer.allocate(16 + 8 * paddedCount);
		// A leading int tag of 3 is written, which parseFollowersFromBytes requires; the 16-byte
		// header is tag, uid and written count.
		data.putInt(3);
		data.putLong(followersList.getUid());
		int indexCounter = Math.min(followers.length, paddedCount);
		data.putInt(indexCounter);
		for (int i = 0; i != indexCounter; ++i) {
			data.putLong(followers[i]);
		}
		return data.array();
	}

	/**
	 * 从缓存中读取粉丝信息并且做错误检验,调用方需做空指针校验
	 * 
	 * @param data
	 *            缓存中读取的byte数组
	 * @return
	 */
	public static UserAttentions parseFollowersFromBytes(byte[] data) {
		if (data == null)
			return null;

		ByteBuffer bb = ByteBuffer.wrap(data);
		int version = bb.getInt();
		// Any other tag is logged with its value and null is returned.
		if (version != 3) {
			ApiLogger
					.warn(new FriendshipStatLogItem.Builder(
							FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
							"parseFollowersFromBytes",
							FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(
							"Invalid Serialization Data").detail(
							Pair.of("version", version)).build());
			return null;
		}

		long id = bb.getLong();
		int count = bb.getInt();

		long[] followers;
		if (count > 0) {
			// At most 5100 uids are read.
			int indexCount = Math.min(count, FOLLOWERS_LEVEL_2_CACHE);
			followers = new long[indexCount];
			for (int i = 0; i != indexCount; ++i) {
				followers[i] = bb.getLong();
			}
		} else {
			// A negative stored count is normalized to 0.
			count = 0;
			followers = new long[0];
		}

		// This format holds no timestamp, so it is never expired here; add times are null and
		// lastAddtime is a fixed constant.
		UserAttentions followerList = new UserAttentions(id, followers, null,
				count, 1250208000L);
		return followerList;
	}

	@Deprecated
	public static byte[] toFollowerAttentionBytes(UserAttentions followersList) {
		if (followersList == null || followersList.getAttentions() == null)
			return null;
		long[] followers = followersList.getAttentions();

		// Uses 420 or 5100 slots after a 28-byte header of timestamp, uid, lastAddtime and count;
		// e.g. 500 followers use 5100 slots, 28 + 40,800 = 40,828 bytes.
		int paddedCount;
		if (followers.length > FOLLOWERS_LEVEL_1_CACHE) {
			paddedCount = FOLLOWERS_LEVEL_2_CACHE;
		} else {
			paddedCount = FOLLOWERS_LEVEL_1_CACHE;
		}

		// head: long(8) uid(8) last_add(8) count(4)
		// body: num * uid(8)
		ByteBuffer data = ByteBuffer.allocate(8 + 8 + 8 + 4 + (paddedCount * 8));
		long currentSecond = SecondTimer.currentTimeSeconds();

		data.putLong(currentSecond);
		data.putLong(followersList.getUid());
		data.putLong(followersList.getLastAddtime());
		// The header stores getCount even though the body holds at most paddedCount uids.
		data.putInt(followersList.getCount());

		int indexCounter;
		if (followers.length >= paddedCount) {
			indexCounter = paddedCount;
		} else {
			indexCounter = followers.length;
		}
		for (int i = 0; i != indexCounter; ++i) {
			data.putLong(followers[i]);
		}

		return data.array();
	}

	@Deprecated
	public static UserAttentions parseFollowerAttentionFromBytes(byte[] data) {
		if (data == null)
			return null;

		ByteBuffer bb = ByteBuffer.wrap(data);
		long cachedSecond = bb.getLong();
		long currentSecond = SecondTimer.currentTimeSeconds();
		// Same 30-day expiry as the other seconds-based formats.
		if (currentSecond - cachedSecond > FRIENDSHIPS_CACHE_TIME) {
			return null;
		}

		long id = bb.getLong();
		long latestOpSecond = bb.getLong();
		int count = bb.getInt();

		long[] followers;
		if (count > 0) {
			// Reads at most 5100 uids, but the model receives the stored count, so getCount can
			// exceed the array length.
			if (count > FOLLOWERS_LEVEL_2_CACHE) {
				followers = new long[FOLLOWERS_LEVEL_2_CACHE];
			} else {
				followers = new long[count];
			}
			int indexCounter;
			if (count >= FOLLOWERS_LEVEL_2_CACHE) {
				indexCounter = FOLLOWERS_LEVEL_2_CACHE;
			} else {
				indexCounter = count;
			}
			for (int i = 0; i != indexCounter; ++i) {
				followers[i] = bb.getLong();
			}

		} else {
			followers = new long[0];
		}

		UserAttentions followerList = new UserAttentions(id, followers, null,
				count, latestOpSecond);
		return followerList;
	}

	/**
	 * 近期关注的用户列表序列化
	 * 
	 * @param fromUid
	 * @param recentAttention
	 * @return
	 */
	public static byte[] recentAttentionToBytes(long fromUid,
			Map<Long, RecentAttentionModel> recentAttention) {
		// A null or empty map gives null, the same as the parser returns for no data.
		if (recentAttention == null || recentAttention.size() <= 0)
			return null;

		int count = recentAttention.size();
		long[] attentions = new long[count];
		long[] addTimes = new long[count];
		int[] vTypes = new int[count];
		int i = 0;
		// Order follows the map's value iteration; the three arrays stay aligned by index i.
		for(RecentAttentionModel entry : recentAttention.values()) {
			attentions[i] = entry.getFriendUid();
			addTimes[i] = entry.getAddTime();
			vTypes[i] = entry.getVerifiedType();
			i++;
		}

		// long(8)+int(4)+(attentions.length*long(8))+(addTimes.length*long(8))+(vTypes.length*int(4))
		int capacity = 12 + count * 8 * 2 + count * 4;

		ByteBuffer bb = ByteBuffer.allocate(capacity);
		bb.putLong(fromUid);
		bb.putInt(count);

		for (i = 0; i < count; i++) {
			bb.putLong(attentions[i]);
		}

		for (i = 0; i < count; i++) {
			bb.putLong(addTimes[i]);
		}

		for (i = 0; i < count; i++) {
			bb.putInt(vTypes[i]);
		}

		return bb.array();
	}

	/**
	 * 近期关注用户的反序列化
	 * 
	 * @param value
	 * @return
	 */
	public static RecentAttentionsMcModel parseRecentAttentionFromBytes(byte[] value) {
		if (value == null)
			return null;

		ByteBuffer bb = ByteBuffer.wrap(value);
		long uid = bb.getLong();
		int count = bb.getInt();
		// A count of zero or less returns null, like a null input; this format has no expiry
		// check.
		if (count > 0) {
			long[] attentions = new long[count];
			for (int i = 0; i < count; i++) {
				attentions[i] = bb.getLong();
			}
			long[] addTimes = new long[count];
			for (int i = 0; i < count; i++) {
				addTimes[i] = bb.getLong();
			}
			int vTypes[] = new int[count];
			for (int i = 0; i < count; i++) {
				vTypes[i] = bb.getInt();
			}

			RecentAttentionsMcModel recentAttention = new RecentAttentionsMcModel();
			recentAttention.setUid(uid);
			recentAttention.setCount(count);
			recentAttention.setAttentions(attentions);
			recentAttention.setAddTimes(addTimes);
			recentAttention.setVerifiedTypes(vTypes);
			return recentAttention;
		}

		return null;
	}

	/**
	 * 从缓存中读出的数据转换为关系对象
	 * 
	 * @param value
	 * @return
	 */
	public static PageAttentions parsePageFromBytes(byte[] value) {
		PageAttentions attention = new PageAttentions();
		// A null input yields a model with only count 0 and uid 0 set.
		if (value == null) {
			attention.setCount(0);
			attention.setUid(0l);
			return attention;
		}

		long now = SecondTimer.currentTimeSeconds();
		ByteBuffer bb = ByteBuffer.wrap(value);

		long storeTime = bb.getLong();
		if (now - storeTime > FRIENDSHIPS_CACHE_TIME) {
			return null;
		}

		long uid = bb.getLong();
		long lastAddtime = bb.getLong();
		int count = bb.getInt();

		long[] attentions;
		int[] types;
		if (count > 0) {
			attentions = new long[count];
			for (int i = 0; i < count; i++) {
				attentions[i] = bb.getLong();
			}

			// Types are read directly after the uids, matching toBytes(PageAttentions).
			types = new int[count];
			for (int i = 0; i < count; i++) {
				types[i] = bb.getInt();
			}
		} else {
			attentions = new long[0];
			types = new int[0];
		}

		long[] addTimes;
		// Unlike parseFromBytes, a missing add-time block leaves an empty array rather than
		// leaving addTimes unset.
		if (bb.hasRemaining()) {
			addTimes = new long[count];
			for (int i = 0; i < count; i++) {
				addTimes[i] = bb.getLong();
			}
		} else {
			addTimes = new long[0];
		}

		attention.setAttentions(attentions);
		attention.setTypes(types);
		attention.setAddTimes(addTimes);
		attention.setCount(count);
		attention.setUid(uid);
		attention.setLastAddtime(lastAddtime);

		return attention;
	}

	/**
	 * 转换一个object为sinauser
	 * 
	 * @param json
	 * @param following
	 * @param htmlEscape
	 * @return
	 */
	public static JsonBuilder objectToSinaUser(JsonBuilder json,
			boolean following, boolean htmlEscape, String remark) {
		try {
			// Optional fields are copied only when present, so PageInfo keeps its own defaults for
			// absent ones.
			JsonWrapper objectJson = new JsonWrapper(json.toString()); // 原始json数据
			PageInfo page = new PageInfo();
			page.id = objectJson.getLong("uuid");
			page.idstr = objectJson.getString("object_id");

			if (objectJson.getString("object_type") != null)
				page.object_type = objectJson.getString("object_type");

			JsonWrapper object = objectJson.getNode("object");
			if ((object.getString("display_name")) != null)
				page.screen_name = object.getString("display_name");

			if ((object.getNode("image") != null)
					&& (object.getNode("image").getString("url") != null))
				page.avatar = object.getNode("image").getString("url");

			if ((object.getString("url")) != null) {
				page.url = object.getString("url");
			}
			
			if (object.getString("summary") != null)
				page.description = object.getString("summary");
			
			if (object.getString("create_at") != null)
				page.created_at = object.getString("create_at");

			page.following = following;
			
			page.status = new JsonBuilder().flip().toString();
			
			return page.toJsonV4(false, htmlEscape, remark);

		} catch (Exception e) {

			// Any failure, including a missing "object" node, is logged with the raw JSON and
			// rethrown as a parameter error.
			ApiLogger.warn(String.format(
					"object json string illegal, jsonstring=%s", json));

			throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR,
					"object json string illegal");
		}
	}

	/**
	 * sinauser转成json
	 * 
	 * @param users
	 * @param returnType json
	 * @return 支持xml和json两种格式
	 */
	public static Map<Long, String> users2string(
			Map<Long, SinaUser> users, String returnType,
			boolean trimStatus, boolean htmlEscape) {
		Map<Long, String> retMap = new HashMap<Long, String>();
		if (users == null || users.size() == 0)
			return retMap;
		
		// Any return type other than the JSON constant produces XML. Null users are skipped, and
		// output is keyed by user.id.
		boolean returnJson = Constants.RETURN_TYPE_JSON.equals(returnType);
		if (returnJson)
		{
			for (SinaUser user: users.values())
			{
				if (user != null)
				{
					retMap.put(user.id, user.toJsonV4(trimStatus, htmlEscape));
				}
			}
		}
		else
		{
			for (SinaUser user: users.values())
			{
				if (user != null)
				{
					retMap.put(user.id, user.toXml());
				}
			}
		}
		return retMap;
	}
	
	/**
	 * 去掉value为0的key
	 * 
	 * @param map
	 * @return
	 */
	public static Map<String, Long> trimEmptyValue(Map<String, Long> map) {
		if (map == null || map.size() == 0)
			return map;
		// Removal goes through the iterator so the map can be changed during iteration; the same
		// map instance is returned, and null or empty input comes back unchanged.
		Iterator<Map.Entry<String, Long>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Long> entry = iterator.next();
			if (entry.getValue() == null || entry.getValue() == 0)
				iterator.remove();
		}
		return map;
	}
	
	/**
	 * object模型的type转换
	 * @param type
	 * @return
	 */
	public static int getObjectType(String type)
	{
		// Blank input maps to 0 and "topic" to 1 directly; for other names the mapping result has
		// 0 replaced by 255 and 1 by 15.
		if (StringUtils.isBlank(type)) {
			return 0;
		}
		if (type.equals("topic")) {
			return 1;
		}
		
		int retType = ObjectTypeMapping.getObjectType(type);
		
		if (retType == 0)
		{
			retType = 255;
		} else if (retType == 1) {
			retType = 15;
		}
		
		return retType;
	}
	
	/**
	 * object的type转换
	 * @param type
	 * @return
	 */
	public static String getObjectType(int type)
	{
		// Undoes the swap in the String overload, 0 with 255 and 1 with 15, before the lookup;
		// e.g. 15 becomes 1 and is then looked up. 256 returns "unknown_type" without a lookup.
		if (type == 0)
		{
			type = 255;
		} else if (type == 255) {
			type = 0;
		} else if (type == 1) { 
			type = 15;
		} else if (type == 15 ) {
			type = 1;
		} else if (type == 256) {
			return "unknown_type";
		}
		
		String typeStr = ObjectTypeMapping.getObjectType(type);
	
		return typeStr;
	}
}

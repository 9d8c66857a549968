/*
 * Encodes group indexes, groups, id lists and group members into big-endian byte arrays for a
 * cache and decodes them back. Each encoder has a matching parser that must read the same fields
 * in the same order and widths. Every such record starts with an 8-byte write time in seconds, and
 * parsers return null once it is older than FRIENDSHIPS_CACHE_TIME. For null input they return a
 * type-specific default instead, so callers can tell expired from absent. Strings are written as a
 * 4-byte length followed by UTF-8 bytes.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.SecondTimer;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.GroupInfo.Group;
import cn.galvevio.api.data.model.GroupInfo.Group.GroupStatus;
import cn.galvevio.api.data.model.GroupInfo.GroupIndex;
import cn.galvevio.api.data.model.GroupMember;
import cn.galvevio.api.data.model.GroupMember.Member;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GroupUtil {
	
	/**
	 * 转换GroupIndex对象到字节流
	 * 
	 * @param index
	 * @return
	 */
	public static byte[] groupIndexToBytes(GroupIndex index) {
		if (null == index) {
			return null;
		}
		int count = index.getCount();
		// The header is 8 bytes of time plus 4 of count, then 20 bytes per entry (gid 8, status 4,
		// pic 8); for count 2 that is 12 + 40 = 52 bytes.
		int capacity = 8 + count * 8 + count * 4 + 8 * count + 4;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		long now = SecondTimer.currentTimeSeconds();
		long[] gids = index.getGroupIds();
		long[] pics = index.getPics();
		GroupStatus[] statuses = index.getStatuses();
		
		// 缓存时间和条数
		bb.putLong(now);
		bb.putInt(count);
		
		// The three arrays must hold at least count elements; entries are interleaved, not stored
		// array by array.
		for (int i = 0; i != count; i++) {
			bb.putLong(gids[i]); // gid
			bb.putInt(statuses[i].getValue()); // status
			bb.putLong(pics[i]); // pic
		}
		// The buffer is filled exactly, so the whole backing array is the encoded record.
		return bb.array();
	}

	/**
	 * 转换字节流为GroupIndex对象
	 * 
	 * @param value
	 * @return
	 */
	public static GroupIndex parseGroupIndexFromBytes(byte[] value) {
		if (null == value) {
			return GroupIndex.DEFAULT_INVALID_GROUP_INDEX;
		}
		long now = SecondTimer.currentTimeSeconds();
		ByteBuffer bb = ByteBuffer.wrap(value);
		long cacheTime = bb.getLong();
		
		// 缓存过期则舍弃
		if (now - cacheTime > GroupUtil.FRIENDSHIPS_CACHE_TIME) {
			return null;
		}
		int count = bb.getInt();
		long[] pics = new long[count];
		long[] gids = new long[count];
		GroupStatus[] statuses = new GroupStatus[count];
		for (int i = 0; i != count; i++) {
			gids[i] = bb.getLong();
			// Status goes back through its int value, so the codes written by getValue must map
			// back through getValueRepresentGroupStatus.
			statuses[i] = GroupStatus.getValueRepresentGroupStatus(bb.getInt());
			pics[i] = bb.getLong();
		}
		return new GroupIndex(gids, statuses, pics, count);
	}
	
	/**
	 * 转换Group对象到字节流
	 * 
	 * @param group
	 * @return
	 */
	public static byte[] groupToBytes(Group group) {
		if (null == group) {
			return null;
		}
		long cacheTime = SecondTimer.currentTimeSeconds();
		long gid = group.id;
		long fromUid = group.uid;
		long pic = group.picId;
		long addTime = group.addTime;
		int display = group.display;
		int status = group.status;
		String name = group.name;
		String des = group.description;
		String[] tags = group.tags;
		
		int capacity = 60; // 缓存时间：8， gid:8， fromUid:8，pic:8,addtime:8,display:4,status:4 nameLength:4 desLength:4 tagsCount:4
		
		byte[] nameBytes = null;
		int nameLength = 0;
		// 名字
		if (null != name) {
			try {
				nameBytes = name.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {}
			nameLength = nameBytes.length;
		}
		
		byte[] desBytes = null;
		int desLength = 0;
		// 描述
		if (null != des) {
			try {
				desBytes = des.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {}
			desLength = desBytes.length;
		}
		
		// 标签
		List<byte[]> tagsBytes = null;
		int tagsCount = 0;
		int tagsLength = 0;
		if (null != tags) {
			tagsCount = tags.length;
			tagsBytes = new ArrayList<byte[]>(tagsCount);
			byte[] temp = null;
			for (String tag : tags) {
				try {
					temp = tag.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {}
				// Each tag costs a 4-byte length prefix plus its bytes.
				tagsLength += (temp.length + 4); // tagLength:4
				tagsBytes.add(temp);
			}
		}
		
		
		// The 60-byte fixed part grows by the UTF-8 lengths; for name "ab", no description and
		// tags ["x"], capacity becomes 60 + 2 + 0 + 5 = 67.
		capacity += nameLength + desLength + tagsLength;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		bb.putLong(cacheTime); // cache_time
		bb.putLong(gid); //gid
		bb.putLong(fromUid); //fromUid
		bb.putLong(pic); // pic
		bb.putLong(addTime); // addtime
		bb.putInt(display); // display
		bb.putInt(status); // status
		// 名字
		bb.putInt(nameLength);
		// A missing name is written as length 0 with no bytes, which the parser reads back as an
		// empty string, not null.
		if (null != nameBytes) {
			bb.put(nameBytes);
		}
		// 描述
		bb.putInt(desLength);
		if (null != desBytes) {
			bb.put(desBytes);
		}
		// 标签
		bb.putInt(tagsCount);
		if (null != tagsBytes) {
			for (byte[] b : tagsBytes) {
				bb.putInt(b.length);
				bb.put(b);
			}
		}
		return bb.array();
	}

	/**
	 * 转换字节流到Group对象
	 * 
	 * @param value
	 * @return
	 */
	public static Group parseGroupFromBytes(byte[] value) {
		if (null == value) {
			return Group.DEFAULT_INVALID_GROUP;
		}
		long now = SecondTimer.currentTimeSeconds();
		ByteBuffer bb = ByteBuffer.wrap(value);
		long cacheTime = bb.getLong();
		// 缓存过期则抛弃
		if (now - cacheTime > GroupUtil.FRIENDSHIPS_CACHE_TIME){
			return null;
		}
		long gid = bb.getLong();
		long fromUid = bb.getLong();
		long pic = bb.getLong();
		long addTime = bb.getLong();
		int display = bb.getInt();
		int status = bb.getInt();
		int nameLength = bb.getInt();
		// Each length read sizes the next read; a record shorter than its lengths claim makes
		// bb.get throw BufferUnderflowException.
		byte[] nameBytes = new byte[nameLength];
		String name = null;
		try {
			bb.get(nameBytes);
			name = new String(nameBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		int desLength = bb.getInt();
		byte[] desBytes = new byte[desLength];
		String des = null;
		try {
			bb.get(desBytes);
			des = new String(desBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		int tagsCount = bb.getInt();
		String[] tags = null;
		
		// A zero tag count leaves tags null, so an empty tag array comes back as null.
		if (tagsCount > 0) {
			tags = new String[tagsCount];
			byte[] temp = null;
			for (int i = 0; i != tagsCount; i++) {
				try {
					int l = bb.getInt();
					temp = new byte[l];
					bb.get(temp);
					tags[i] = new String(temp, "UTF-8");
				} catch (UnsupportedEncodingException e) {}
			}
		}
		
		return new Group(gid, fromUid, name, display, status, des, tags, pic, addTime);
	}
	
	/**
	 * 转换UnGroup对象到字节流
	 * 
	 * @param unGroup
	 * @return
	 */
	public static byte[] unGroupToBytes(AttentionResult<long[]> unGroup) {
		// Ungrouped ids share the grouped-list format, so either parser reads either record.
		return groupListedToBytes(unGroup);
	}

	/**
	 * 转换字节流到UnGroup对象
	 * 
	 * @param value
	 * @return
	 */
	public static AttentionResult<long[]> parseUnGroupFromBytes(byte[] value) {
		return parseGroupListedFromBytes(value);
	}
	
	/**
	 * 转换GroupListed对象到字节流
	 * 
	 * @param listed
	 * @return
	 */
	public static byte[] groupListedToBytes(AttentionResult<long[]> listed) {
		if (null == listed) {
			return null;
		}
		long[] ids = listed.getAttentions();
		// Eight bytes of time and 4 of count come first, then 8 per id; three ids take 36 bytes.
		int capacity = 12 + 8 * ids.length; // 缓存时间:8 ids长度:4
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		long now = SecondTimer.currentTimeSeconds();
		bb.putLong(now); // cache_time 缓存时间
		bb.putInt(ids.length); // 条数
		for (long l : ids) {
			bb.putLong(l);
		}
		return bb.array();
	}
	
	/**
	 * 转换字节流到GroupListed对象
	 * 
	 * @param value
	 * @return
	 */
	public static AttentionResult<long[]> parseGroupListedFromBytes(byte[] value) {
		// 缓存为空，则返回空结果
		if (null == value) {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
		ByteBuffer bb = ByteBuffer.wrap(value);
		long now = SecondTimer.currentTimeSeconds();
		long cacheTime = bb.getLong();
		// 缓存时间过期的抛弃
		if (now - cacheTime > GroupUtil.FRIENDSHIPS_CACHE_TIME){
			return null;
		}
		int count = bb.getInt();
		long[] ids = new long[count];
		for (int i = 0; i != count; i++) {
			ids[i] = bb.getLong();
		}
		
		AttentionResult<long[]> result = new AttentionResult<long[]>(ids, 0, count);
		return result;
	}
	
	
	/**
	 * 转换微群喜欢数到字节流
	 * 
	 * @param counter
	 * @return
	 */
	public static byte[] groupLikeToBytes(int counter) {
		// The counter is written bare with no time header, so the expiring parsers here must not
		// read it.
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(counter);
		return bb.array();
	}
	
	/**
	 * 转换GroupMember对象到字节流
	 * 
	 * @param member
	 * @return
	 */
	public static byte[] groupMemberToBytes(GroupMember member) {
		if (null == member) {
			return null;
		}
		Member[] members = member.getGroupMembers();
		int count = 0;
		if (null != members) {
			count = members.length;
		}
		// The fixed part is time, uid and group id (8 bytes each) plus a 4-byte count. Each member
		// then adds 8 for its uid and, below, 4 plus its UTF-8 reason length, so one member with
		// reason "hi" gives 28 + 8 + 6 = 42.
		int capacity = 28 + 8 * count;
		
		List<byte[]> reasonsBytes = null;
		if (count > 0) {
			reasonsBytes = new ArrayList<byte[]>(count);
			byte[] temp = null;
			for (Member s : members) {
				try {
					// Reasons are encoded up front so their lengths are known before the buffer is
					// allocated.
					temp = s.getReason().getBytes("UTF-8");
					capacity += (4 + temp.length);
					reasonsBytes.add(temp);
				} catch (UnsupportedEncodingException e){}
			}
		}
		
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		long now = SecondTimer.currentTimeSeconds();
		bb.putLong(now); // cache_time 缓存时间
		bb.putLong(member.uid);
		bb.putLong(member.groupId);
		bb.putInt(count); // 条数
		
		for (int i = 0; i != count; i++) {
			bb.putLong(members[i].getToUid());
			// reasonsBytes is filled in member order, so index i matches members[i].
			byte[] b = reasonsBytes.get(i);
			bb.putInt(b.length);
			bb.put(b);
		}
		return bb.array();
	}
	
	/**
	 * 转换字节流到GroupMember对象
	 * 
	 * @param value
	 * @return
	 */
	public static GroupMember parseGroupMemberFromBytes(byte[] value) {
		if (null == value) {
			return GroupMember.DEFAULT_INVALID_GROUP_MEMBER;
		}
		long now = SecondTimer.currentTimeSeconds();
		ByteBuffer bb = ByteBuffer.wrap(value);
		long cacheTime = bb.getLong();
		if (now - cacheTime > GroupUtil.FRIENDSHIPS_CACHE_TIME){
			return null;
		}
		long fromUid = bb.getLong();
		long groupId = bb.getLong();
		int count = bb.getInt();
		// A zero count gives an empty member array rather than null.
		Member[] members = new Member[count];
		if (count > 0) {
			byte[] temp = null;
			long member;
			int length;
			String reason = null;
			for (int i = 0; i != count; i++) {
				member = bb.getLong();
				length = bb.getInt();
				temp = new byte[length];
				bb.get(temp);
				try {
					reason = new String(temp, "UTF-8");
				} catch (UnsupportedEncodingException e) {}
				members[i] = new Member(member, reason);
			}
		}
		return new GroupMember(fromUid, groupId, members);
	}
	
	/**
	 * Thirty days in seconds, the maximum age before the parsers discard a cached record.
	 */
	public static final long FRIENDSHIPS_CACHE_TIME = 2592000L; // 缓存时间30 * 24 * 3600
}

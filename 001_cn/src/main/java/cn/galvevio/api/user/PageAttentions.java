/*
 * Carries one page of a user's followed ids, with a parallel type per id. It can also hold an add
 * time per id, the page's record count and the user's latest add time. The constructors differ
 * only in which of these they fill, and fields left out stay null or 0. Getters and setters hand
 * over the arrays themselves, while clone copies each array so the copy shares none with the
 * source.
 */
package cn.galvevio.api.user;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 该类包装了用户某一页的关注id和对应的种类，其中种类
 * 包括普通关注和智能过滤
 */
public class PageAttentions implements Serializable, Cloneable {

	private static final long serialVersionUID = 8604764608978330537L;

	/**
	 * uid.
	 */
	private long id;

	/**
	 * 关注id.
	 */
	private long[] attentions;

	/**
	 * 关注id类型.
	 */
	private int[] types;
	/**
	 * 该用户最近加好友的时间.
	 */
	private long lastAddtime;

	/**
	 * 返回记录数.
	 */
	private int count;
	
	/**
	 * 创建时间信息.
	 */
	private long[] addTimes;

	/**
	 * Shared empty page with uid 0, empty id and type arrays, count 0 and latest add time 0; its
	 * addTimes stays null. INVALID_REINFORCED_PAGE_ATTENTIONS differs only by holding an empty
	 * addTimes array.
	 */
	public static PageAttentions INVALID_PAGEATTENTIONS = new PageAttentions(0L, new long[] {}, new int[] {}, 0, 0L);
	public static PageAttentions INVALID_REINFORCED_PAGE_ATTENTIONS = new PageAttentions(0L, new long[] {}, new int[] {}, new long[] {}, 0, 0L);
	
	/**
	 * 不利用信息的构造函数.
	 */
	public PageAttentions() {

	}

	/**
	 * 带类型的构造函数.
	 */
	public PageAttentions(long id, long[] attentions, int[] types, int count) {
		super();
		this.id = id;
		this.attentions = attentions;
		this.types = types;

		// With this constructor addTimes stays null and lastAddtime stays 0.
		this.count = count;
	}
	
	/**
	 * 带类型和创建时间的构造函数.
	 * 
	 * @param id
	 * @param attentions
	 * @param types
	 * @param addTimes Unix时间戳
	 * @param count
	 */
	public PageAttentions(long id, long[] attentions, int[] types, long[] addTimes, int count) {
		super();
		this.id = id;
		this.attentions = attentions;
		this.types = types;

		this.addTimes = addTimes;
		
		this.count = count;
	}

	/**
	 * 带最近加好友时间的构造函数.
	 */
	public PageAttentions(long id, long[] attentions, int[] types, int count, long lastAddtime) {
		super();
		this.id = id;
		this.attentions = attentions;
		this.types = types;
		this.count = count;
		this.lastAddtime = lastAddtime;

	}

	public PageAttentions(long id, long[] attentions, int[] types, long[] addTimes, int count, long lastAddTime) {
		super();
		this.id = id;
		this.attentions = attentions;
		this.types = types;
		this.addTimes = addTimes;
		
		this.count = count;
		this.lastAddtime = lastAddTime;

	}
	
	/**
	 * 得到id.
	 */
	public long getUid() {
		return id;
	}

	/**
	 * 设置id.
	 */
	public void setUid(long id) {
		this.id = id;
	}

	/**
	 * 得到关注列表.
	 */
	public long[] getAttentions() {
		// Returns the stored array, not a copy, so writes by the caller change this object.
		return attentions;
	}

	/**
	 * 设置关注列表.
	 */
	public void setAttentions(long[] attentions) {
		this.attentions = attentions;
	}

	/**
	 * 得到最新好友的添加时间.
	 */
	public long getLastAddtime() {
		return lastAddtime;
	}

	/**
	 * 设置最新好友的添加时间.
	 */
	public void setLastAddtime(long lastAddtime) {
		this.lastAddtime = lastAddtime;
	}

	/**
	 * 得到返回记录条数.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置返回记录条数.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 得到关注类型.
	 */
	public int[] getTypes() {
		return types;
	}

	/**
	 * 设置关注类型.
	 */
	public void setTypes(int[] types) {
		this.types = types;
	}
	
	/**
	 * 得到关注创建时间.
	 */
	public long[] getAddTimes() {
		return addTimes;
	}

	/**
	 * 设置关注创建时间.
	 */
	public void setAddTimes(long[] addTimes) {
		this.addTimes = addTimes;
	}

	@Override
	public Object clone() {
		// Copies each non-null array with Arrays.copyOf and keeps null as null, so changing the
		// clone's arrays leaves this object unchanged. The primitive fields are copied by value.
		return new PageAttentions(
				this.id,
				null != attentions ? Arrays.copyOf(attentions, attentions.length) : null, 
				null != types ? Arrays.copyOf(types, types.length) : null, 
				null != addTimes ? Arrays.copyOf(addTimes, addTimes.length) : null, 
				this.count, 
				this.lastAddtime);
	}
	
	@Override
	public String toString() {
		StringBuilder string = new StringBuilder();
		// Arrays are printed element by element through Arrays.toString, which prints null for an
		// unset array such as addTimes.
		string.append(getClass().getSimpleName()).append("=").append("{")
				.append("@id=").append(this.id).append(", ")
				.append("@count=").append(this.count).append(", ")
				.append("@types=").append(Arrays.toString(this.types)).append(", ")
				.append("@lastAddTime=").append(this.lastAddtime).append(", ")
				.append("@attentions=").append(Arrays.toString(this.attentions)).append("], ")
				.append("@addTimes=").append(Arrays.toString(this.addTimes)).append("}");
		return string.toString();
	}
}

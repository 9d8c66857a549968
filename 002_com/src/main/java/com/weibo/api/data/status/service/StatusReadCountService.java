package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.StatusReadCountContext;

import java.util.Map;

/**
 * 微博阅读计数服务
 * 
 * 
 */
public interface StatusReadCountService {

	/**
	 * 获取微博阅读计数
	 * 
	 * @param sid 微博ID
	 * @return 阅读数，负值表示无数据
	 */
	public int get(long sid);
	
	/**
	 * 批量获取微博阅读计数
	 * 
	 * @param sids 微博ID数组
	 * @return 阅读数，负值表示无数据
	 */	
	public Map<Long, Integer> gets(long[] sids);
	
	/**
	 * 提升微博阅读计数
	 * @param uid 读取微博用户ID
	 * @param sid 微博ID
	 * @param type 计数类型
	 * @return 提升后的计数值
	 */
	public int read(long uid, long sid, ShaType type);
	
	/**
	 * 批量提升微博阅读计数
	 * 
	 * @param uid 读取微博用户ID
	 * @param sids 微博ID数组
	 * @param owner_uids 微博所有者ID数组
	 * @return 微博ID对应的阅读计数
	 */
	public Map<Long, Integer> reads(long uid, long[] sids, long[] owner_uids);
	
	/**
	 * 批量提升微博阅读计数 
	 * @param uid 读取微博用户ID
	 * @param sids 微博ID数组
	 * @param owner_uids 微博所有者ID数组
	 * @param ctx 计数服务上下文
	 * @return 微博ID对应的阅读计数
	 */
	public Map<Long, Integer> reads(long uid, long[] sids, long[] owner_uids, StatusReadCountContext ctx);
	
	
	/**
	 * 设置微博阅读计数增量
	 * 
	 * @param sid 微博ID
	 * @param value 增量
	 * @return 计数增量
	 */
	public int incr(long sid, int value);
	
	
	/**
	 * 微博阅读计数类型对应SHA方法后缀
	 * 
	 */
	public static enum ShaType { 
		/** 近期阅读数 */
		HOT("readb"),
		/** 历史阅读数 */
		COLD("reada");

		/**
		 * Suffix of the SHA method; HOT maps to "readb" and COLD to "reada", which is not
		 * alphabetical.
		 */
		private String value;

		ShaType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * False only for null; keep it in step with the constants.
		 */
		public static boolean isValid(ShaType type) {
			return type == HOT || type == COLD;
		}
	};

	

}

/*
 * Converts Traditional Chinese text to Simplified through ICU, using one Transliterator per
 * thread.
 */
package cn.galvevio.api.commons.util;

import com.ibm.icu.text.Transliterator;

/**
 * 简繁体转换（ICU 的 Traditional-Simplified 转换）
 */
public class SimTraConvertUtil {

	/**
	 * 转换的目标字形
	 */
	public enum TargetType {
		/**
		 * 转为简体
		 */
		simplify("Traditional-Simplified");

		private final String transliteratorId;

		TargetType(String transliteratorId) {
			this.transliteratorId = transliteratorId;
		}
	}

	/**
	 * Transliterator 不保证线程安全，每个线程各用一个
	 */
	private static final ThreadLocal<Transliterator> TO_SIMPLIFIED = new ThreadLocal<Transliterator>() {
		@Override
		protected Transliterator initialValue() {
			return Transliterator.getInstance(TargetType.simplify.transliteratorId);
		}
	};

	/**
	 * 把 text 转为目标字形，非中文字符不变；text 为 null 返回 null
	 */
	public static String conver(String text, TargetType targetType) {
		if (text == null || text.length() == 0 || targetType == null) {
			return text;
		}
		// simplify is the only target, so any non-null targetType uses the per-thread
		// Traditional-Simplified transliterator.
		return TO_SIMPLIFIED.get().transliterate(text);
	}
}

package cn.galvevio.api.commons;

/**
 * 公用常量
 */
public class CommonConst {

	/** 空的long数组，返回“没有id”时共用，不要修改其内容 */
	public static final long[] EMPTY_LONG_ARRAY = new long[0];
}

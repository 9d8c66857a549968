/*
 * Int results of a scribe Log call; ScribeAppender clears its pending entries only on OK.
 */
package cn.norvanor.common.scribe;

public class ResultCode {
	public final static int OK = 0;		// 成功
	public final static int TRY_LATER = 1; // 需要重试
}

/*
 * Unchecked exception thrown when an id cannot be generated; it carries only a message.
 */
package cn.galvevio.api.commons.util;

/**
 * 生成id失败：当前秒的序号已用完，或时钟回退过多。
 */
public class IdCreateFalseException extends RuntimeException {

	private static final long serialVersionUID = -2546728431563914405L;

	public IdCreateFalseException(String message) {
		super(message);
	}
}

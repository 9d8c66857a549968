/*
 * Wraps an ExcepFactor, such as a UserExcepFactor constant, in a WeiboApiException, optionally
 * adding an extra message. Each constructor only calls super.
 */
package cn.galvevio.api.user.exception;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

public class UserException extends WeiboApiException {

	private static final long serialVersionUID = -3270588872744244805L;

	public UserException() {
		super();
	}

	public UserException(final ExcepFactor factor) {
		super(factor);
	}

	public UserException(final ExcepFactor factor, final String errmsg) {
		super(factor, errmsg);
	}
}

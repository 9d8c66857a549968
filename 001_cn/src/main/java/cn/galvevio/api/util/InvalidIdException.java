package cn.galvevio.api.util;

/**
 * An id (mid, aid) outside the range its layout allows.
 */
public class InvalidIdException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only, no cause. Unchecked, so callers need not declare it.
	 */
	public InvalidIdException(String message) {
		super(message);
	}
}

/*
 * Checked exception declared by every StatusCounterDao method; its four constructors just pass a
 * message, a cause, both or neither on to Exception.
 */
package cn.galvevio.api.data.dao;

public class StatusCounterDaoException extends Exception {

    private static final long serialVersionUID = 2691420953312835343L;

    public StatusCounterDaoException() {
    }

    public StatusCounterDaoException(String message) {
        super(message);
    }

    public StatusCounterDaoException(String message, Throwable cause) {
        super(message, cause);
    }

    public StatusCounterDaoException(Throwable cause) {
        super(cause);
    }

}

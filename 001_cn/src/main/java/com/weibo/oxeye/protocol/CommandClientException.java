/*
 * Checked exception thrown by sendCommand when a command cannot be delivered or answered.
 */
package com.weibo.oxeye.protocol;

/**
 * 命令未能送达或没有得到结果
 */
public class CommandClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandClientException(String message) {
        super(message);
    }
}

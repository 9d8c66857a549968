/*
 * Interface for a line-based command channel: connect, send a CommandMessage and wait for its
 * ResultMessage, and accept pushed commands through handlers.
 */
package com.weibo.oxeye.protocol;

/**
 * 命令协议的客户端：发命令等结果，并处理对端推来的命令
 */
public interface CommandClient {

    void connect(String host, int port);

    boolean isOk();

    ResultMessage sendCommand(CommandMessage cmd) throws CommandClientException;

    void registerCommandHandler(CommandHandler handler);

    void addConnectionListener(ConnectionListener listener);

    void close();
}

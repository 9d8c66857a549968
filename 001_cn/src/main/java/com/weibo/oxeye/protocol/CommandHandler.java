/*
 * Interface for handling one named command from the peer and replying through a writer.
 */
package com.weibo.oxeye.protocol;

import java.io.PrintWriter;

import org.jboss.netty.channel.Channel;

/**
 * 处理对端推来的某个名字的命令
 */
public interface CommandHandler {

    String getCommandName();

    /**
     * @param writer 写入的文本发回对端
     */
    void handle(Channel ch, CommandMessage cmd, PrintWriter writer);
}

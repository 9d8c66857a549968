/*
 * Encodes and decodes the remove command, whose sole argument is a connection id. Its result type
 * is Void, so the result methods carry nothing and return null.
 */
package com.weibo.oxeye.disco.codec;

import com.weibo.oxeye.disco.DiscoCommand;
import com.weibo.oxeye.disco.MessageCodec;
import com.weibo.oxeye.protocol.CommandMessage;
import com.weibo.oxeye.protocol.ResultMessage;

/**
 * implementation of {@link MessageCodec} for
 * {@link DiscoCommand#REMOVE} command
 * 
 * @see MessageCodec
 * @see DiscoCommand
 */
public class RemoveMessageCodec implements MessageCodec<String, Void> {

    public CommandMessage commandEncode(String connId) {
        CommandMessage cmd = new CommandMessage(DiscoCommand.REMOVE.name(), connId);
        return cmd;
    }

    public String commandDecode(CommandMessage commandMessage) {
        String[] paras = commandMessage.getArgs();
        // Decoding needs exactly one argument; an empty or longer argument list returns null,
        // which callers must treat as a malformed command.
        if (paras.length != 1) {
            return null;
        }
        String connId = paras[0];
        return connId;
    }

    public ResultMessage resultEncode(Void result) {
        return null;
    }

    public Void resultDecode(ResultMessage resultMessage) {
        return null;
    }
}

/*
 * Converts the getback command between a single connection id and a CommandMessage whose only
 * argument is that id. The command carries no reply payload, so both result methods return null.
 */
package com.weibo.oxeye.disco.codec;

import com.weibo.oxeye.disco.DiscoCommand;
import com.weibo.oxeye.disco.MessageCodec;
import com.weibo.oxeye.protocol.CommandMessage;
import com.weibo.oxeye.protocol.ResultMessage;

/**
 * implementation of {@link MessageCodec} for
 * {@link DiscoCommand#GETBACK} command
 * 
 * @see MessageCodec
 * @see DiscoCommand
 */
public class GetbackMessageCodec implements MessageCodec<String, Void> {

    public CommandMessage commandEncode(String connId) {
        CommandMessage cmd = new CommandMessage(DiscoCommand.GETBACK.name(), connId);
        return cmd;
    }

    public String commandDecode(CommandMessage commandMessage) {
        String[] paras = commandMessage.getArgs();
        // Any other argument count, including none, yields null instead of guessing which argument
        // is the id.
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

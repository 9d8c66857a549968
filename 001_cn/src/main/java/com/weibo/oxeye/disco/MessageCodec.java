package com.weibo.oxeye.disco;

import com.weibo.oxeye.protocol.CommandMessage;
import com.weibo.oxeye.protocol.ResultMessage;

/**
 * interface for encoding and decoding protocol message of Disco Service
 * 
 * @param <C> the command square bracket type
 * @param <R> the result square bracket type
 */
public interface MessageCodec<C, R> {

    /**
     * encode a type-security object to protocol command message
     * 
     * @param arg the command square bracket type variable
     * @return protocol command message
     */
    public CommandMessage commandEncode(C arg);

    /**
     * decode a command message to corresponding object
     * 
     * @param cmd protocol command message
     * @return the command square bracket type variable
     */
    public C commandDecode(CommandMessage cmd);

    /**
     * encode a type-security object to protocol result message
     * 
     * @param result the result square bracket type variable
     * @return protocol result message
     */
    public ResultMessage resultEncode(R result);

    /**
     * decode a result message to corresponding variable
     * 
     * @param msg protocol result message
     * @return the result square bracket type variable
     */
    public R resultDecode(ResultMessage msg);
}

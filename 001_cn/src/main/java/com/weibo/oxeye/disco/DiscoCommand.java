/*
 * Defines the fixed set of disco commands as static constants. Each one pairs the wire name, which
 * codecs put first in a CommandMessage, with the codec that converts the typed argument and result
 * to and from protocol messages. Callers such as DiscoConnection pick a constant, encode with its
 * codec, send the message, then decode the reply with the same codec.
 */
package com.weibo.oxeye.disco;

import com.weibo.oxeye.disco.codec.GetbackMessageCodec;
import com.weibo.oxeye.disco.codec.LookupMessageCodec;
import com.weibo.oxeye.disco.codec.RegisterMessageCodec;
import com.weibo.oxeye.disco.codec.RemoveMessageCodec;
import com.weibo.oxeye.disco.codec.UpdateMessageCodec;

import java.util.List;

/**
 * enumeration of predefined commands for disco service
 * 
 * @param <ARG> the argument type
 * @param <RET> the returned data type
 */
public class DiscoCommand<ARG, RET> {

    public static DiscoCommand<String, Void> GETBACK = new DiscoCommand<String, Void>(
            "getback", new GetbackMessageCodec());

    public static DiscoCommand<AppInfo, List<AppInfo>> LOOKUP = new DiscoCommand<AppInfo, List<AppInfo>>(
            "lookup", new LookupMessageCodec());

    public static DiscoCommand<AppInfo, Void> REGISTER = new DiscoCommand<AppInfo, Void>(
            "register", new RegisterMessageCodec());

    public static DiscoCommand<String, Void> REMOVE = new DiscoCommand<String, Void>(
            "remove", new RemoveMessageCodec());

    public static DiscoCommand<AppInfo, Void> UPDATE = new DiscoCommand<AppInfo, Void>(
            "update", new UpdateMessageCodec());

    private String name;
    private MessageCodec<ARG, RET> codec;

    /**
     * Private, so the five constants are the only instances and each codec's type parameters stay
     * matched to its command name.
     */
    private DiscoCommand(String name, MessageCodec<ARG, RET> codec) {
        this.name = name;
        this.codec = codec;
    }

    public MessageCodec<ARG, RET> getMessageCodec() {
        return codec;
    }

    public String name() {
        return name;
    }

}

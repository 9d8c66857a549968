/*
 * Routes one raw queue message. It parses the message as JSON, reads its "type", and passes it
 * through an optional forwarder before and after a required handler. On any failure it stores the
 * raw text through an error writer, or logs it, and then rethrows.
 */
package com.weibo.api.commons.mcq;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.mcq.McqBaseWriter;
import cn.galvevio.api.mcq.MsgHandler;
import cn.galvevio.api.mcq.forward.ForwardMsg;
import cn.galvevio.api.mcq.forward.MsgForwarder;

public class DefaultMcqRouter implements McqRouter {

    private MsgForwarder beforeMsgForwarder;

    private MsgForwarder afterMsgForwarder;

    private McqBaseWriter errorMsgWriter;

    private MsgHandler msgHandler;

    /**
     * msg must be a String; the cast sits outside the try, so a wrong type throws before
     * saveErrorMsg can run. A handler result of -1 means abort and becomes a RuntimeException. Any
     * other value returns true.
     */
    public boolean handle(String key, Object msg) {
        String msgStr = (String) msg;
        int result = -1;
        try {
            JsonWrapper msgJson = new JsonWrapper(msgStr);
            String type = msgJson.get("type");
            // The same ForwardMsg goes to both forwarders, so the after-forwarder sees exactly
            // what the before-forwarder saw.
            ForwardMsg fwdMsg = new ForwardMsg(type, msgStr);
            if (beforeMsgForwarder != null) {
                beforeMsgForwarder.forward(fwdMsg);
            }
            result = msgHandler.handleMsq(key, msgStr, msgJson);
            if (afterMsgForwarder != null) {
                afterMsgForwarder.forward(fwdMsg);
            }
        } catch (Exception e) {
            result = 0;
            saveErrorMsg(key, msgStr);
            throw new RuntimeException(e);

        }
        if (result == -1) {
            throw new RuntimeException("McqHandler Abort msg");
        }

        return true;
    }

    /**
     * Null messages are dropped. With no error writer set, the message is only logged together
     * with its key.
     */
    protected void saveErrorMsg(String key, String msg) {
        if (msg == null) {
            return;
        }

        if (errorMsgWriter == null) {
            ApiLogger.error("key : " + key + " process false and ignore msg:" + msg);
            return;
        }

        errorMsgWriter.writeMsg(msg);
    }

    public void setBeforeMsgForwarder(MsgForwarder beforeMsgForwarder) {
        this.beforeMsgForwarder = beforeMsgForwarder;
    }

    public void setAfterMsgForwarder(MsgForwarder afterMsgForwarder) {
        this.afterMsgForwarder = afterMsgForwarder;
    }

    public void setErrorMsgWriter(McqBaseWriter errorMsgWriter) {
        this.errorMsgWriter = errorMsgWriter;
    }

    public void setMsgHandler(MsgHandler msgHandler) {
        this.msgHandler = msgHandler;
    }
}

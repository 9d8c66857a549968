/*
 * Handles the disco UPDATE command by decoding it into an AppInfo with that command's own codec
 * and handing it to the CommandDelegate to update service addresses.
 */
package com.weibo.oxeye.client.handler;

import com.weibo.oxeye.client.CommandDelegate;
import com.weibo.oxeye.disco.AppInfo;
import com.weibo.oxeye.disco.DiscoCommand;
import com.weibo.oxeye.protocol.CommandHandler;
import com.weibo.oxeye.protocol.CommandMessage;

import java.io.PrintWriter;

import org.jboss.netty.channel.Channel;

public class UpdateCommandHandler implements CommandHandler{

    private CommandDelegate delegate;
    
    public UpdateCommandHandler(CommandDelegate delegate){
        this.delegate = delegate;
    }

    @Override
    public String getCommandName() {
        return DiscoCommand.UPDATE.name();
    }

    @Override
    public void handle(Channel ch, CommandMessage cmd, PrintWriter writer) {

        final AppInfo appInfo = DiscoCommand.UPDATE.getMessageCodec().commandDecode(cmd);
        // Nothing is written back to the writer or channel; the delegate applies the update.
        delegate.updateServiceAddress(appInfo);
    }

}

/*
 * Builds a ConsoleSwitcherController whose ResourceCommandHandler reads and sets switchers through
 * the given accessor and whose console uses the given port; start must still be called on the
 * result to open the socket.
 */
package com.weibo.api.harmonia.switcher.impl.console;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherController;

public class ConsoleSwitcherControllerFactory {

    public static SwitcherController getSwitcherController(SwitcherAccessor accessor, int port) {
        ResourceCommandHandler resourceCommandHandler = new ResourceCommandHandler();
        resourceCommandHandler.setAccessor(accessor);

        ConsoleSwitcherController switcherController = new ConsoleSwitcherController();
        switcherController.setCommandHandler(resourceCommandHandler);
        switcherController.setPort(port);
        return switcherController;
    }
}

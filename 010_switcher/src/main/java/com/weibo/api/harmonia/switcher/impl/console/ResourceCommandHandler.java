/*
 * Turns one console line of the form operation, type, name into a call on a SwitcherAccessor and a
 * reply string: show reads a switcher, while on and off set it to OPEN or CLOSED and then read it
 * back. A reply is the name followed by true when the switcher is OPEN and false otherwise.
 * Malformed lines and unknown operations get an empty string, and a wrong type or an accessor
 * error gets a failure message.
 */
package com.weibo.api.harmonia.switcher.impl.console;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherState;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *handle command below
 *
 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 *show resource resourceName
 *on  resource resourceName
 *off resource resourceName
 *  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 */
public class ResourceCommandHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceCommandHandler.class);
    private SwitcherAccessor accessor;

    public String handle(String command) {
        // Splits on runs of whitespace, and tokens after the third are ignored; for example "on
        // resource cache" yields operation on, type resource and name cache.
        String[] commandComponents = command.split("\\s+");
        if (commandComponents.length < 3) {
            LOGGER.debug("invalid command {}", command);
            // A line with fewer than three tokens, such as "show cache", gets an empty reply
            // rather than a failure message, because that message needs the third token.
            return "";
        }
        final String type = commandComponents[1];
        final String resource = commandComponents[2];
        if (!StringUtils.equalsIgnoreCase("resource", type)) {
            LOGGER.debug("unsupported type {}", command);
            return commandFailMessage(commandComponents);
        }

        try {
            return operateSwitcher(resource, commandComponents[0]);
        } catch (IllegalAccessException e) {
            LOGGER.warn("failed to execute command {}", command, e);
            return commandFailMessage(commandComponents);
        }
    }

    /**
     * execute operation on accessor
     *
     * @param switcher  resource name
     * @param operation supposed operation
     * @return result message
     * @throws IllegalAccessException if the accessor fails
     */
    private String operateSwitcher(String switcher, String operation) throws IllegalAccessException {
        if (StringUtils.equalsIgnoreCase(operation, "show")) {
            return getSwitcherStateMessage(switcher);
        } else if (StringUtils.equalsIgnoreCase(operation, "on")) {
            return setSwitcherValue(switcher, true);
        } else if (StringUtils.equalsIgnoreCase(operation, "off")) {
            return setSwitcherValue(switcher, false);
        } else {
            LOGGER.debug("unsupported operation {}", operation);
        }
        // Unknown operations fall through to an empty reply, the same as a too-short line.
        return "";
    }

    private String getSwitcherStateMessage(String switcher) throws IllegalAccessException {
        SwitcherState state = accessor.showSwitcher(switcher);
        return switcher + " " + (state == SwitcherState.OPEN);
    }

    private String setSwitcherValue(String switcher, boolean value) throws IllegalAccessException {
        accessor.setSwitcher(switcher, value ? SwitcherState.OPEN : SwitcherState.CLOSED);
        // Reads the state back instead of echoing the requested value, so "on resource cache"
        // replies "cache true" only if the accessor now reports OPEN.
        return getSwitcherStateMessage(switcher);
    }

    /**
     * failed command reply message
     *
     * @param commandComponents original command after splitting
     * @return result message
     */
    private String commandFailMessage(String[] commandComponents) {
        // Index 2 exists here because handle has already turned away lines with fewer than three
        // tokens; for example the reply "Failed to 'on' on cache".
        return "Failed to '" + commandComponents[0] + "' on " + commandComponents[2];
    }

    /******************* getter setter *******************/

    public void setAccessor(SwitcherAccessor accessor) {
        this.accessor = accessor;
    }
}

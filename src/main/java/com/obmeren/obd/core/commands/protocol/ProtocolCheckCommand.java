/*
 * Takes any command text and inherits run, so an error reply comes back as an
 * UnsupportedProtocolException.
 */
package com.obmeren.obd.core.commands.protocol;

import com.obmeren.obd.core.commands.ObdCommand;

/**
 * Sends a request that only a car on the set protocol answers.
 */
public class ProtocolCheckCommand extends ObdCommand {

    public ProtocolCheckCommand(String command) {
        super(command);
    }
}

/*
 * Sends ATZ, and passes when the adapter replies up to its prompt with no error word.
 */
package com.obmeren.obd.core.commands.protocol;

import com.obmeren.obd.core.commands.ObdCommand;

/**
 * Resets the adapter (ATZ) to check that a new socket talks to it.
 */
public class SocketCheckCommand extends ObdCommand {

    public SocketCheckCommand() {
        super("ATZ");
    }
}

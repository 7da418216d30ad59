/*
 * Builds the command from the protocol's adapter number, so ISO_9141_2 sends ATSP3. The inherited
 * run sends it.
 */
package com.obmeren.obd.core.commands.protocol;

import com.obmeren.obd.core.commands.ObdCommand;
import com.obmeren.obd.core.enums.ObdProtocol;

/**
 * Sets the adapter's protocol: ATSP and the protocol's number.
 */
public class ProtocolCommand extends ObdCommand {

    public ProtocolCommand(ObdProtocol protocol) {
        super("ATSP" + protocol.getNumber());
    }
}

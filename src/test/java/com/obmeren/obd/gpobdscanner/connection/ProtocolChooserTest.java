/*
 * Checks ProtocolChooser.chooseProtocol against a local Elm327 set to a given car protocol. For
 * protocol 3 it finds the protocol after reporting indexes 0 to 2, leaves the adapter on that
 * protocol, and logs the choice. When the car speaks none of the protocols, it reports all nine
 * indexes and returns false. It also checks that an IOException gets through when a reply stops
 * before the prompt.
 */
package com.obmeren.obd.gpobdscanner.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmeren.obd.core.commands.protocol.ProtocolCheckCommand;
import com.obmeren.obd.elm327.Elm327;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolChooserTest {

    /**
     * Starts an adapter on its own thread and connects a loopback socket to its port; the caller
     * closes the socket, here with try-with-resources.
     */
    private static Socket plugInto(int carProtocol) throws IOException {
        Elm327 adapter = new Elm327(0, carProtocol);
        new Thread(adapter).start();
        return new Socket(InetAddress.getLoopbackAddress(), adapter.getPort());
    }

    @Test
    public void choosesTheCarsProtocolAndLeavesTheAdapterOnIt() throws Exception {
        // Car protocol 3 is ISO_9141_2, the third value, so the chooser stops after index 2.
        try (Socket socket = plugInto(3)) {
            List<Integer> progress = new ArrayList<>();
            assertTrue(ProtocolChooser.chooseProtocol(socket.getInputStream(), socket.getOutputStream(), progress::add, "ecu"));
            assertEquals(Arrays.asList(0, 1, 2), progress);
            // answered only while the adapter is still on protocol 3
            new ProtocolCheckCommand("0100").run(socket.getInputStream(), socket.getOutputStream());
        }
        // The analytics line shows the event name as the key and the protocol's readable name as
        // its value.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("PROTOCOL_CHOOSER_64 {ecu=ISO 9141-2}"));
    }

    @Test
    public void findsNoneWhenTheCarSpeaksNoneOfThem() throws Exception {
        // Protocol 0 matches no ObdProtocol number, so every protocol is tried and none is found.
        try (Socket socket = plugInto(0)) {
            List<Integer> progress = new ArrayList<>();
            assertFalse(ProtocolChooser.chooseProtocol(socket.getInputStream(), socket.getOutputStream(), progress::add, "ecu"));
            assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), progress);
        }
    }

    @Test(expected = IOException.class)
    public void replyCutOffBeforeThePromptThrows() throws Exception {
        // The reply has no '>', so the first command's read reaches end of stream and ObdCommand
        // throws IOException, which chooseProtocol passes on.
        ProtocolChooser.chooseProtocol(new ByteArrayInputStream("OK\r".getBytes()), new ByteArrayOutputStream(), progress -> { }, "ecu");
    }
}

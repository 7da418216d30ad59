package com.obmeren.obd.gpobdscanner.connection;

import com.obmeren.obd.core.analytics.Analytics;
import com.obmeren.obd.core.analytics.AnalyticsEvent;
import com.obmeren.obd.core.commands.protocol.ProtocolCheckCommand;
import com.obmeren.obd.core.commands.protocol.ProtocolCommand;
import com.obmeren.obd.core.enums.ObdProtocol;
import com.obmeren.obd.core.exceptions.UnsupportedProtocolException;
import com.obmeren.obd.gpobdscanner.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Tries to automatically select the right communication protocol.
 */
public class ProtocolChooser {

    /**
     * Provides a callback to report progress while trying to choose protocol.
     */
    public interface ProgressListener {

        void onProgress(int progress) throws InterruptedException;

    }

    /**
     * Tries to find a protocol that is supported by the car.
     *
     * @param inputStream  obd device input stream
     * @param outputStream obd device output stream
     * @param progress     provides a callback for progress reporting
     * @return return true when protocol was found, false when not
     * @throws IOException          on IO err
     * @throws InterruptedException if listener throws
     */
    public static boolean chooseProtocol(InputStream inputStream, OutputStream outputStream, final ProgressListener progress, String eventName) throws IOException, InterruptedException {
        // Protocols are tried in ObdProtocol declaration order and the first that answers wins, so
        // reordering the enum changes which protocol gets selected.
        boolean result = false;
        ObdProtocol protocol;
        for (int i = 0; i < ObdProtocol.values().length; i++) {
            // Progress is the zero-based index of the protocol about to be tried.
            progress.onProgress(i);
            protocol = ObdProtocol.values()[i];
            Logger.debug("ProtocolChooser", "Try OBD protocol: " + protocol.toString());
            try {
                //try protocol
                new ProtocolCommand(protocol).run(inputStream, outputStream);
                //make dummy command
                new ProtocolCheckCommand("0100").run(inputStream, outputStream);
                //got respond, it's a right protocol
                Analytics.logEvent(new AnalyticsEvent("PROTOCOL_CHOOSER_64").put(eventName, protocol.toString()));
                result = true;
                break;
            } catch (UnsupportedProtocolException e) {
                Logger.debug("ProtocolChooser", "Unsupported protocol: " + protocol.toString(), e);
            }
        }
        return result;
    }

}

/*
 * Exercises ConnectionFactory.connect for both connection types under Robolectric. Wi-Fi tests
 * point the settings at a local Elm327 or at a port that was just closed. Bluetooth tests toggle
 * the shadow adapter, store a device address and feed the shadow socket's streams. They then check
 * which socket is kept, whether a failed one is closed, and which progress values were reported
 * along the way.
 */
package com.obmeren.obd.gpobdscanner.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obmeren.obd.core.commands.protocol.SocketCheckCommand;
import com.obmeren.obd.elm327.Elm327;
import com.obmeren.obd.gpobdscanner.exception.BluetoothNotSelectedException;
import com.obmeren.obd.gpobdscanner.exception.BluetoothOffException;
import com.obmeren.obd.gpobdscanner.exception.WifiConnectException;
import com.obmeren.obd.gpobdscanner.service.ObdConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFactoryTest {

    /**
     * secureSocket uses this value both as the stored device choice and to get the device whose
     * socket it prepares.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each call of the progress listener appends its value, so the list shows the stages reported,
     * in order.
     */
    private final List<Integer> progress = new ArrayList<>();

    /**
     * Returns the editor uncommitted, so callers can add more keys before a single commit.
     */
    private SharedPreferences.Editor settings(String connectionType) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("connection_type_preference", connectionType);
    }

    private void useWifi(int port) {
        settings("wifi").putString("wifi_ip_preference", "127.0.0.1").putString("wifi_port_preference", Integer.toString(port)).commit();
    }

    @Test
    public void wifiConnectsToTheAdapter() throws Exception {
        Elm327 adapter = new Elm327(0, 3);
        new Thread(adapter).start();
        useWifi(adapter.getPort());
        ObdConnection connection = ConnectionFactory.connect(context, progress::add);
        // Running ATZ through the returned streams shows that the connection really reaches the
        // adapter.
        new SocketCheckCommand().run(connection.getInputStream(), connection.getOutputStream());
        connection.close();
        // The Wi-Fi path reports stages 1 and then 2 before the connection is returned.
        assertEquals(Arrays.asList(1, 2), progress);
    }

    @Test(expected = WifiConnectException.class)
    public void wifiToAClosedPortThrows() throws Exception {
        // Binding to port 0 takes a free port from the system, and closing it at once leaves a
        // port on which nothing listens.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        useWifi(closed.getLocalPort());
        ConnectionFactory.connect(context, progress::add);
    }

    @Test(expected = BluetoothOffException.class)
    public void bluetoothOffThrows() throws Exception {
        // Both a disabled adapter and a stored device address are set up, so the test expects the
        // adapter-off check to win.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        settings("bluetooth").putString("bluetooth_list_preference", ADDRESS).commit();
        ConnectionFactory.connect(context, progress::add);
    }

    @Test(expected = BluetoothNotSelectedException.class)
    public void bluetoothWithNoDeviceChosenThrows() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // No device address is stored in this test, so the enabled adapter meets an unset device
        // choice.
        ConnectionFactory.connect(context, progress::add);
    }

    /**
     * Enables the adapter, stores the address and creates the RFCOMM socket with the well-known
     * Serial Port Profile UUID. The tests rely on the shadow device handing the factory this same
     * socket.
     */
    private BluetoothSocket secureSocket() throws Exception {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetoothAdapter).setEnabled(true);
        settings("bluetooth").putString("bluetooth_list_preference", ADDRESS).commit();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(ADDRESS);
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void bluetoothTakesTheSecureSocketThatAnswersTheCheck() throws Exception {
        BluetoothSocket socket = secureSocket();
        // The fed reply ends with the prompt, so the ATZ check can finish; without the '>' it
        // would not.
        shadowOf(socket).getInputStreamFeeder().write("ATZ\r\rELM327 v1.5\r\r>".getBytes());

        ObdConnection connection = ConnectionFactory.connect(context, progress::add);

        // Only stage 1 is seen, because the secure socket passed the check and no later stage ran.
        assertEquals(Collections.singletonList(1), progress);
        byte[] sent = new byte[4];
        // The sink holds what the check wrote: ATZ plus a carriage return, exactly four bytes.
        shadowOf(socket).getOutputStreamSink().read(sent);
        assertEquals("ATZ\r", new String(sent));
        assertEquals(socket.getInputStream(), connection.getInputStream());
    }

    @Test
    public void bluetoothClosesTheSecureSocketThatFailsTheCheck() throws Exception {
        BluetoothSocket socket = secureSocket();
        // Closing the feeder ends the input, so the ATZ read reaches end of stream and ObdCommand
        // throws IOException inside the factory.
        shadowOf(socket).getInputStreamFeeder().close();
        try {
            // Stops the connect when the insecure stage begins.
            ConnectionFactory.connect(context, progress -> {
                // The lambda can throw this checked exception only because onProgress declares one
                // that covers it, and connect passes it on to the catch below.
                if (progress == 2) throw new InterruptedException();
            });
        } catch (InterruptedException expected) {
        }
        // A failed check leaves the secure socket closed before the factory moves on to the next
        // stage.
        assertFalse(socket.isConnected());
    }
}

package com.obmeren.obd.gpobdscanner.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obmeren.obd.core.analytics.Analytics;
import com.obmeren.obd.core.analytics.AnalyticsEvent;
import com.obmeren.obd.gpobdscanner.activity.SettingsActivity;
import com.obmeren.obd.gpobdscanner.exception.BluetoothNotSelectedException;
import com.obmeren.obd.gpobdscanner.exception.BluetoothOffException;
import com.obmeren.obd.gpobdscanner.exception.BluetoothSocketException;
import com.obmeren.obd.gpobdscanner.exception.WifiConnectException;
import com.obmeren.obd.gpobdscanner.util.Logger;
import com.obmeren.obd.gpobdscanner.service.ObdConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Class that holds connection methods
 */
public class ConnectionFactory {

    /**
     * Provides a callback to report progress while trying to connect.
     */
    public interface ProgressListener {

        void onProgress(int progress) throws InterruptedException;

    }

    /**
     * Connects to OBD2 device
     *
     * @param context  Context
     * @param listener Provides a callback for progress reporting
     * @return obd connection for further usage
     * @throws InterruptedException if listener throws this or socket connecting has been interrupted
     */
    public static ObdConnection connect(Context context, final ProgressListener listener) throws InterruptedException {
        // The type must be exactly "bluetooth" or "wifi"; any other value throws an unchecked
        // IllegalArgumentException. Neither helper returns null; both throw on failure.
        ObdConnection connection = null;
        String type = SettingsActivity.getConnectionType(context);
        if (type.equals("bluetooth")) {
            BluetoothSocket socket = connectBluetooth(context, listener);
            connection = new ObdConnection(socket);
        } else if (type.equals("wifi")) {
            Socket socket = connectWifi(context, listener);
            connection = new ObdConnection(socket);
        } else {
            throw new IllegalArgumentException("unknown connection type");
        }
        return connection;
    }

    /**
     * Connect to OBD2 device via Bluetooth
     *
     * @param context  Context
     * @param listener Provides a callback for progress reporting
     * @return bluetooth socket for further usage
     * @throws InterruptedException if listener throws this or socket connection has been interrupted
     */
    private static BluetoothSocket connectBluetooth(Context context, final ProgressListener listener)
            throws InterruptedException {
        Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("start_bt_connection", "start"));
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which is treated the same as Bluetooth
        // being switched off.
        if ((bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled())) {
            Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("start_bt_connection", "bluetooth is off"));
            throw new BluetoothOffException("Bluetooth is off");
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is the hardware address passed to getRemoteDevice. An empty string
        // counts the same as no selection.
        String remoteDevice = pref.getString("bluetooth_list_preference", null);
        if ((remoteDevice == null) || (remoteDevice.isEmpty())) {
            Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("start_bt_connection", "bt device is not selected"));
            throw new BluetoothNotSelectedException("No Bluetooth device has been selected.");
        }
        //obtain a bluetooth device
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(remoteDevice);
        Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("bt_device_name", device.getName()));
        // We need to stop discovery mode
        Logger.debug("ConnectivityManager", "Stopping Bluetooth discovery.");
        // Discovery is cancelled before connecting because an ongoing scan slows down or disturbs
        // RFCOMM connects.
        bluetoothAdapter.cancelDiscovery();
        Logger.debug("ConnectivityManager", "Starting bluetooth connection..");
        //reporting
        Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("start_bt_connection", "got bt device"));
        // Progress is forwarded unchanged, so the caller sees the connector's values: 1, 2, then 3
        // to 32.
        BluetoothConnector.ProgressListener callback = new BluetoothConnector.ProgressListener() {
            @Override
            public void onProgress(int progress) throws InterruptedException {
                listener.onProgress(progress);
            }
        };
        BluetoothSocket socket = null;
        try {
            socket = BluetoothConnector.connect(device, callback);
            // This is called only after a successful connect. On failure the exception skips it.
            BluetoothConnector.shutdown();
        } catch (InterruptedException e) {
            // The interrupt stays a checked InterruptedException, but the original cause is not
            // kept. Every other failure becomes a BluetoothSocketException carrying only the
            // message.
            throw new InterruptedException();
        } catch (Exception e) {
            Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("start_bt_connection", "getting bt socket error: " + e.getClass().getSimpleName()));
            throw new BluetoothSocketException(e.getMessage());
        }
        Analytics.logEvent(new AnalyticsEvent("TRY_GET_BT_64").put("start_bt_connection", "got bt socket"));
        return socket;
    }

    /**
     * Connect to OBD2 device via TCP/IP
     *
     * @param context  Context
     * @param progress Provides a callback for progress reporting
     * @return tcp socket for further usage
     * @throws InterruptedException if listener throws this or socket connection has been interrupted
     */
    private static Socket connectWifi(Context context, ProgressListener progress) throws InterruptedException {
        Logger.debug("ConnectivityManager", "Starting Wi-Fi connection..");
        Analytics.logEvent(new AnalyticsEvent("TRY_GET_WIFI_64").put("wifi_connection", "start"));
        // Wi-Fi reports 1 before connecting and 2 after the socket is connected.
        progress.onProgress(1);
        Socket socket = null;
        String ip = SettingsActivity.getWifiIp(context);
        String port = SettingsActivity.getWifiPort(context);
        try {
            Logger.info("ConnectivityManager", "Try ip: " + ip);
            socket = new Socket();
            // Binding to null picks any local address and a free ephemeral port.
            socket.bind(null);
            // The connect times out after 5000 ms. A non-numeric port throws a
            // NumberFormatException, which the IOException handler does not catch.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 5000);
            Logger.debug("ConnectivityManager", "Wi-Fi connected");
            Analytics.logEvent(new AnalyticsEvent("TRY_GET_WIFI_64").put("wifi_connection", "got socket"));
        } catch (IOException e) {
            Logger.error("ConnectivityManager", "Exception is caught!");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            Analytics.logEvent(new AnalyticsEvent("TRY_GET_WIFI_64").put("wifi_connection", "IOException"));
            throw new WifiConnectException("Cannot connect to wifi device");
        }
        progress.onProgress(2);
        return socket;
    }

}

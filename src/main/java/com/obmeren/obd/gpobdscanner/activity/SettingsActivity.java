/*
 * Builds the preference screen from an XML resource and fills the Bluetooth device list with the
 * phone's paired devices. The static getters read the same default shared preferences and fall
 * back to string resources when a key is unset. So other code, such as the connection setup, can
 * read the settings without this screen ever being opened.
 */
package com.obmeren.obd.gpobdscanner.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.obmeren.obd.development.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets how the app reaches the adapter: the connection type, the paired Bluetooth device, and the Wi-Fi adapter's IP and port.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The paired devices are shown by name and stored by address, which ConnectionFactory reads.
        List<String> names = new ArrayList<>();
        List<String> addresses = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth. The list then stays empty
        // instead of failing.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                names.add(device.getName());
                addresses.add(device.getAddress());
            }
        }
        ListPreference devices = (ListPreference) findPreference("bluetooth_list_preference");
        // Names and addresses are added in one pass, so index i of the entries and of the entry
        // values is the same device.
        devices.setEntries(names.toArray(new CharSequence[0]));
        devices.setEntryValues(addresses.toArray(new CharSequence[0]));
    }

    public static String getConnectionType(Context context) {
        return readPreference(context, "connection_type_preference", R.string.connection_type_default);
    }

    public static String getWifiIp(Context context) {
        return readPreference(context, "wifi_ip_preference", R.string.wifi_ip_default);
    }

    public static String getWifiPort(Context context) {
        return readPreference(context, "wifi_port_preference", R.string.wifi_port_default);
    }

    private static String readPreference(Context context, String key, int defaultValue) {
        // The default is a string resource id that is resolved on every call, and a stored value
        // always takes precedence over it.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(defaultValue));
    }
}

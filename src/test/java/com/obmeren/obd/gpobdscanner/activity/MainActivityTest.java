/*
 * Drives MainActivity and SettingsActivity under Robolectric. It checks the start screen's
 * animations and buttons, and that Exit finishes the activity. It also checks that choosing ECU
 * against a local Elm327 reached over Wi-Fi ends with the protocol named in the status line.
 * Finally, it checks that Settings lists paired devices and that the static getters return default
 * or stored values.
 */
package com.obmeren.obd.gpobdscanner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeren.obd.core.enums.ObdProtocol;
import com.obmeren.obd.development.R;
import com.obmeren.obd.elm327.Elm327;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLogoAndTextsSlidingInAndOpensMenuAndSettings() {
        // Only create has run before the animation checks, so the assertions see the animations
        // that onCreate sets, before the rest of the lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        ImageView logo = activity.findViewById(R.id.iv_logo);
        TextView name = activity.findViewById(R.id.tv_app_name);
        assertNotNull(logo.getDrawable());
        assertEquals("OBD2 Scanner", name.getText().toString());
        assertNotNull(logo.getAnimation());
        assertNotNull(name.getAnimation());
        assertNotNull(activity.findViewById(R.id.tv_status).getAnimation());
        controller.start().resume().visible();

        activity.findViewById(R.id.btn_menu).performClick();
        // Six rows: ECU, Full report, Rate app, User guide, About app and Exit, as
        // DialogFactoryTest lists them.
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        activity.findViewById(R.id.btn_settings).performClick();
        // The shadow records the settings intent instead of starting it, so only the target class
        // name is checked.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitInMainMenuFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_menu).performClick();
        // Position 5 is Exit, the last of the six rows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ecuInMainMenuShowsTheProtocolFound() throws Exception {
        // The second argument is the car's protocol number. 3 is ISO_9141_2, the protocol the
        // status must name.
        Elm327 adapter = new Elm327(0, 3);
        new Thread(adapter).start();
        // commit writes synchronously, so ConnectionFactory reads these Wi-Fi values when the menu
        // click starts the worker thread.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("connection_type_preference", "wifi")
                .putString("wifi_ip_preference", "127.0.0.1")
                .putString("wifi_port_preference", Integer.toString(adapter.getPort())).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_menu).performClick();
        // Position 0 is ECU, which starts findProtocol on a background thread.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        TextView status = activity.findViewById(R.id.tv_status);
        String found = activity.getString(R.string.status_protocol_found, ObdProtocol.ISO_9141_2);
        // The worker posts status changes through runOnUiThread, so the loop idles the main looper
        // to run them. It waits up to 100 times 50 ms, five seconds in all, for the found text.
        for (int i = 0; i < 100 && !found.contentEquals(status.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On a timeout the last status shown stays in place, so a failure message from the
        // connection shows up in the assertion output.
        assertEquals(found, status.getText().toString());
    }

    @Test
    public void settingsListPairedDevicesAndStoreTheConnection() {
        // The bonded device gets a name and is registered before the activity starts, because
        // onCreate reads the bonded set only once.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("OBDII");
        shadowOf(bluetoothAdapter).setBondedDevices(Collections.singleton(device));
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        ListPreference devices = (ListPreference) activity.findPreference("bluetooth_list_preference");
        assertArrayEquals(new CharSequence[]{"OBDII"}, devices.getEntries());
        assertArrayEquals(new CharSequence[]{"00:11:22:33:44:55"}, devices.getEntryValues());

        // Nothing has been set for these keys in this test, so the values come from the defaults:
        // bluetooth and port 35000.
        assertEquals("bluetooth", SettingsActivity.getConnectionType(activity));
        assertEquals("35000", SettingsActivity.getWifiPort(activity));
        ((ListPreference) activity.findPreference("connection_type_preference")).setValue("wifi");
        ((EditTextPreference) activity.findPreference("wifi_ip_preference")).setText("127.0.0.1");
        // Setting values through the screen's preferences stores them, so the static getters see
        // the new values at once.
        assertEquals("wifi", SettingsActivity.getConnectionType(activity));
        assertEquals("127.0.0.1", SettingsActivity.getWifiIp(activity));
    }
}

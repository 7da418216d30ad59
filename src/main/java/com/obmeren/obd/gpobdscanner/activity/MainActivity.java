/*
 * Shows the start screen, slides its logo and texts in, and routes the choices made in the main
 * menu. Exit finishes the activity. Every other item that reaches the listener starts
 * findProtocol. On a worker thread, findProtocol opens a connection through ConnectionFactory,
 * runs ProtocolChooser over its streams, and posts each progress step to the status line via
 * runOnUiThread. The connection is closed whatever the chooser does, and any exception ends up as
 * its message in the status line.
 */
package com.obmeren.obd.gpobdscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmeren.obd.core.enums.ObdProtocol;
import com.obmeren.obd.development.R;
import com.obmeren.obd.gpobdscanner.animation.ViewSlider;
import com.obmeren.obd.gpobdscanner.connection.ConnectionFactory;
import com.obmeren.obd.gpobdscanner.connection.ProtocolChooser;
import com.obmeren.obd.gpobdscanner.dialog.DialogFactory;
import com.obmeren.obd.gpobdscanner.service.ObdConnection;

/**
 * The app's start: the logo, the name, a status line and the Menu and Settings buttons.
 */
public class MainActivity extends Activity implements DialogFactory.OnMenuSelectedListener {

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.tv_status);

        // The logo and both text views get their slide-in animations already in onCreate, which
        // MainActivityTest checks right after create.
        ViewSlider slider = new ViewSlider();
        slider.slideInFromLeft(findViewById(R.id.iv_logo));
        slider.slideTextViews(findViewById(R.id.tv_app_name), status);

        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is also the listener, so a chosen item comes back through
                // onMenuItemSelected.
                DialogFactory.showMainMenu(MainActivity.this, MainActivity.this);
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
        if (menuItemId == R.id.main_menu_exit) {
            finish();
        } else {
            // The ECU item gives the event name ecu and any other non-exit item gives full_report.
            // The chooser uses that name as the key of its analytics attribute, as in ecu=ISO
            // 9141-2.
            findProtocol(menuItemId == R.id.main_menu_ecu ? "ecu" : "full_report");
        }
    }

    /**
     * Connects to the adapter and chooses the car's protocol on a background thread; the ECU and
     * report screens begin from here.
     */
    private void findProtocol(final String eventName) {
        // Connecting and probing block on socket reads, so they run on a worker thread, and views
        // are changed only through showStatus.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ObdConnection connection = ConnectionFactory.connect(MainActivity.this, new ConnectionFactory.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // Connection progress arrives on the worker thread and is posted to
                            // the UI by showStatus.
                            showStatus(getString(R.string.status_connecting, progress));
                        }
                    });
                    // The protocol tried last is the one found, as the chooser stops at it.
                    final ObdProtocol[] tried = new ObdProtocol[1];
                    // A one-element array lets the anonymous listener store a value that this
                    // method reads afterwards, because a captured local must stay effectively
                    // final.
                    try {
                        boolean found = ProtocolChooser.chooseProtocol(connection.getInputStream(), connection.getOutputStream(), new ProtocolChooser.ProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                // Progress is an index into values(), so 0 is SAE_J1850_PWM
                                // (number 1). For a car speaking ISO 9141-2, the last index
                                // reported is 2.
                                tried[0] = ObdProtocol.values()[progress];
                                showStatus(getString(R.string.status_trying_protocol, tried[0]));
                            }
                        }, eventName);
                        // Only a found protocol is named; when nothing is found, the fixed
                        // no-protocol text is shown instead.
                        showStatus(found ? getString(R.string.status_protocol_found, tried[0]) : getString(R.string.status_no_protocol));
                    } finally {
                        // Closing in finally releases the socket even when the chooser throws, and
                        // a failure to close also ends in the catch below.
                        connection.close();
                    }
                } catch (Exception e) {
                    // Every failure, from the connection exceptions to an adapter error reply,
                    // ends as the status text. Nothing is rethrown, so the thread simply ends.
                    showStatus(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Callable from any thread, because it posts the change to the UI thread, where views may be
     * changed.
     */
    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }
}

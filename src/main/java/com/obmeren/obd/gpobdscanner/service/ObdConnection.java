/*
 * Wraps exactly one of a Bluetooth socket or a plain socket, and forwards stream access and
 * closing to whichever one is set. Each constructor sets the other field to null. Every method
 * tests socket first and otherwise uses the Bluetooth socket, so callers never need to know which
 * transport is in use.
 */
package com.obmeren.obd.gpobdscanner.service;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connected OBD2 adapter, over Bluetooth or Wi-Fi.
 */
public class ObdConnection {

    private final BluetoothSocket bluetoothSocket;
    private final Socket socket;

    public ObdConnection(BluetoothSocket socket) {
        this.bluetoothSocket = socket;
        this.socket = null;
    }

    public ObdConnection(Socket socket) {
        this.bluetoothSocket = null;
        this.socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket != null ? socket.getInputStream() : bluetoothSocket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket != null ? socket.getOutputStream() : bluetoothSocket.getOutputStream();
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        } else {
            bluetoothSocket.close();
        }
    }
}

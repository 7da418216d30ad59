/*
 * Unchecked; it carries only the message it is given, which the status line shows.
 */
package com.obmeren.obd.gpobdscanner.exception;

/**
 * Thrown when no Bluetooth device is chosen.
 */
public class BluetoothNotSelectedException extends RuntimeException {

    public BluetoothNotSelectedException(String message) {
        super(message);
    }
}

/*
 * Unchecked; its message is what MainActivity shows in the status line.
 */
package com.obmeren.obd.gpobdscanner.exception;

/**
 * Thrown when Bluetooth is off or missing.
 */
public class BluetoothOffException extends RuntimeException {

    public BluetoothOffException(String message) {
        super(message);
    }
}

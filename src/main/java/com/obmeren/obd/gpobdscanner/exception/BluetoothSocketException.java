/*
 * Unchecked runtime exception that holds only the message passed to RuntimeException.
 */
package com.obmeren.obd.gpobdscanner.exception;

/**
 * Thrown when no Bluetooth socket to the adapter could be opened.
 */
public class BluetoothSocketException extends RuntimeException {

    public BluetoothSocketException(String message) {
        super(message);
    }
}

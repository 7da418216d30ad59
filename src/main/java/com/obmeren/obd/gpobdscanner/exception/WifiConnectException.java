/*
 * Unchecked; ConnectionFactoryTest expects it when nothing listens on the port.
 */
package com.obmeren.obd.gpobdscanner.exception;

/**
 * Thrown when the Wi-Fi adapter can't be reached.
 */
public class WifiConnectException extends RuntimeException {

    public WifiConnectException(String message) {
        super(message);
    }
}

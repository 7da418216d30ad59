/*
 * Carries the adapter's trimmed reply as its message. It is unchecked, so callers need no throws
 * clause.
 */
package com.obmeren.obd.core.exceptions;

/**
 * Thrown when the adapter answers a command with an error, as it does for a protocol the car doesn't speak.
 */
public class UnsupportedProtocolException extends RuntimeException {

    public UnsupportedProtocolException(String reply) {
        super(reply);
    }
}

/*
 * Writes a command followed by a carriage return and flushes it. It then reads the reply one byte
 * at a time until the '>' prompt, and fails if the reply contains any of the adapter's error
 * words. Subclasses only supply the command text, and run does all of the exchange. The prompt is
 * consumed, so the next command starts reading after it.
 */
package com.obmeren.obd.core.commands;

import com.obmeren.obd.core.exceptions.UnsupportedProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A command sent to the ELM327 adapter; the reply is read up to the adapter's '>' prompt.
 */
public abstract class ObdCommand {

    private static final String[] ERRORS = {"UNABLE TO CONNECT", "NO DATA", "ERROR", "STOPPED", "?"};

    private final String command;

    protected ObdCommand(String command) {
        this.command = command;
    }

    /**
     * @throws IOException                  if the stream ends before the prompt
     * @throws UnsupportedProtocolException if the adapter answers with an error
     */
    public void run(InputStream in, OutputStream out) throws IOException {
        out.write((command + "\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        StringBuilder reply = new StringBuilder();
        int b;
        // The prompt is dropped, not kept in the reply. Each byte becomes one char, which holds
        // for ASCII text.
        while ((b = in.read()) != '>') {
            if (b == -1) {
                throw new IOException("Stream ended before the prompt: " + reply);
            }
            reply.append((char) b);
        }
        // Matching is by substring anywhere in the reply, so a reply that only contains one of
        // these words, or a '?', still counts as an error.
        for (String error : ERRORS) {
            if (reply.indexOf(error) >= 0) {
                throw new UnsupportedProtocolException(reply.toString().trim());
            }
        }
    }
}

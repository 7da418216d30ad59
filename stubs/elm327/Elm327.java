/*
 * Stand-in for the ELM327 OBD2 adapter, plugged into a car that speaks one protocol; it listens on 127.0.0.1.
 * Run: java stubs/elm327/Elm327.java PORT PROTOCOL
 */
package com.obmeren.obd.elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Elm327 implements Runnable {

    private final ServerSocket server;
    private final int carProtocol;
    private int protocol;

    public Elm327(int port, int carProtocol) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.carProtocol = carProtocol;
    }

    public static void main(String[] args) throws IOException {
        Elm327 adapter = new Elm327(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("ELM327 on 127.0.0.1:" + adapter.getPort() + ", car on protocol " + args[1]);
        adapter.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Serves one connection after another until the server socket is closed.
     */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // the connection or the server closed
            }
        }
    }

    /**
     * Answers each carriage-return-ended command until the stream ends.
     */
    private void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder command = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            if (b != '\r') {
                command.append((char) b);
                continue;
            }
            // No echo is sent here, unlike a real ELM327, which echoes each command until it
            // receives ATE0.
            out.write((answer(command.toString().replace(" ", "").toUpperCase()) + "\r\r>").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            command.setLength(0);
        }
    }

    private String answer(String command) {
        if (command.equals("ATZ")) {
            return "ELM327 v1.5";
        }
        // Hex protocols A to C get "?" here, and 0 is kept as a literal protocol rather than the
        // real adapter's automatic search.
        if (command.matches("ATSP\\d")) {
            protocol = command.charAt(4) - '0';
            return "OK";
        }
        if (command.equals("0100")) {
            // The car's supported PIDs 01 to 20.
            return protocol == carProtocol ? "41 00 BE 3E B8 11" : "UNABLE TO CONNECT";
        }
        return "?";
    }
}

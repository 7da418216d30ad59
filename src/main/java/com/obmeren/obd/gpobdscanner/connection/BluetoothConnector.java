/*
 * Opens an RFCOMM socket to a Bluetooth device in up to three stages: a secure socket on the SPP
 * service record, then an insecure one, then channels 1 to 30 through a reflective
 * createRfcommSocket call. A stage accepts a socket only if a SocketCheckCommand, run on the
 * shared static executor, finishes without an IOException before a fixed wait ends. Each stage
 * that fails closes its socket and falls through to the next stage. Progress goes to the listener
 * as 1, then 2, then attempt plus 2 during the channel scan. An interrupt from sleeping or from
 * the listener ends the whole attempt and reaches the caller.
 */
package com.obmeren.obd.gpobdscanner.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.obmeren.obd.core.analytics.Analytics;
import com.obmeren.obd.core.analytics.AnalyticsEvent;
import com.obmeren.obd.core.commands.protocol.SocketCheckCommand;
import com.obmeren.obd.gpobdscanner.util.Logger;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Use this class to initiate and receive {@link BluetoothSocket}
 */
public class BluetoothConnector {

    private static final String TAG = BluetoothConnector.class.getName();
    /**
     * Replaced with a new cached pool at the start of every connect; it runs the socket-check
     * tasks of all three stages and is cleared by shutdown.
     */
    private static ExecutorService executor;

    //UUID for bluetooth connection
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID INSECURE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Provides a callback to report progress while socket trying to connect.
     */
    public interface ProgressListener {

        /**
         * Throwing InterruptedException from here aborts connect, which passes it on to its
         * caller.
         */
        void onProgress(int progress) throws InterruptedException;

    }

    /**
     * Initiates an understandable Bluetooth connection with the specified device. Retry 30 times in case of {@link BluetoothSocket#connect()} failure
     *
     * @param device   Bluetooth device to connect to
     * @param listener Provides a callback for progress reporting
     * @return Connected Bluetooth socket.
     * @throws IOException          if secure and fallback connection fails also
     * @throws InterruptedException if {@link ProgressListener} throws {@link InterruptedException}
     *                              or the calling thread is interrupted
     */
    public static BluetoothSocket connect(BluetoothDevice device, ProgressListener listener) throws IOException, InterruptedException {
        Logger.debug(TAG, "Starting Bluetooth connection..");
        executor = Executors.newCachedThreadPool();
        BluetoothSocket socket = null;
        listener.onProgress(1);

        try {
            Logger.debug(TAG, "secure connection: start");
            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "start"));
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or throws IOException; an IOException sends control to
            // the insecure stage.
            socket.connect();
            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "got socket before check"));
            Logger.debug(TAG, "secure connection: got socket before check");
            final BluetoothSocket connectedSocket = socket;
            Callable<Boolean> task = new Callable<Boolean>() {
                // Any IOException from the check reports false. Any other exception still counts
                // as a working socket and reports true.
                public Boolean checkSocket() {
                    Logger.debug(TAG, "secure connection: try read socket");
                    Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "start check"));
                    try {
                        new SocketCheckCommand().run(connectedSocket.getInputStream(), connectedSocket.getOutputStream());
                    } catch (IOException e) {
                        Logger.info(TAG, "secure connection: IS exception", e);
                        Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "IS exception"));
                        return false;
                    } catch (Exception e) {
                        Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "success check with exception"));
                        Logger.info(TAG, "secure connection: exception and success check", e);
                        return true;
                    }
                    Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "success check"));
                    Logger.debug(TAG, "secure connection: success check");
                    return true;
                }

                @Override
                public Boolean call() {
                    return checkSocket();
                }
            };
            Future<Boolean> future = executor.submit(task);
            // The check runs on the pool while this thread sleeps a fixed 6 seconds, so this stage
            // always takes at least that long even when the check returns at once. A check still
            // running after the wait is cancelled with an interrupt and treated as a frozen
            // stream.
            Thread.sleep(6000);

            if (!future.isDone()) {
                future.cancel(true);
                Logger.error(TAG, "secure connection: IS reading is frozen");
                throw new IOException("IS reading is frozen");
            }
            // isDone was true, so get returns without blocking. A false result from the check
            // becomes an IOException that moves on to the insecure stage.
            if (!future.get()) {
                throw new IOException("IS exception");
            }
            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", "got socket"));
            Logger.debug(TAG, "secure connection: got socket");
            // On success, socket holds the checked secure socket; the catch block is skipped and
            // that socket is returned at the end.
            executor.shutdownNow();
        } catch (IOException | InterruptedException | ExecutionException e) {
            // The secure socket is closed. An interrupt ends the connect; any other failure is
            // absorbed here so that the insecure stage runs. The executor stays open for them.
            close(socket);
            if (e instanceof InterruptedException) {
                executor.shutdownNow();
                throw (InterruptedException) e;
            }
            com.b.a.a_2.a(e);
            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_secure", e.getClass().getSimpleName()));
            Logger.info(TAG, "There was an error while establishing secure Bluetooth connection.", e);
            // Progress 2 marks the move to the insecure stage.
            listener.onProgress(2);
            try {
                Logger.debug(TAG, "insecure connection: start");
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "start"));
                // Same connect-then-check sequence as the secure stage, using the insecure factory
                // method with the same 6-second wait. Any non-interrupt failure here falls through
                // to the channel scan.
                socket = device.createInsecureRfcommSocketToServiceRecord(INSECURE_UUID);
                socket.connect();
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "got socket before check"));
                Logger.debug(TAG, "insecure connection: got socket before check");
                final BluetoothSocket connectedSocket = socket;
                Callable<Boolean> task = new Callable<Boolean>() {
                    public Boolean checkSocket() {
                        Logger.debug(TAG, "insecure connection: try read socket");
                        Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "start check"));
                        try {
                            new SocketCheckCommand().run(connectedSocket.getInputStream(), connectedSocket.getOutputStream());
                        } catch (IOException e) {
                            Logger.info(TAG, "insecure connection: IS exception", e);
                            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "IS exception"));
                            return false;
                        } catch (Exception e) {
                            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "success check with exception"));
                            Logger.info(TAG, "insecure connection: exception and success check", e);
                            return true;
                        }
                        Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "success check"));
                        Logger.debug(TAG, "insecure connection: success check");
                        return true;
                    }

                    @Override
                    public Boolean call() {
                        return checkSocket();
                    }
                };
                Future<Boolean> future = executor.submit(task);
                Thread.sleep(6000);
                if (!future.isDone()) {
                    future.cancel(true);
                    Logger.error(TAG, "insecure connection: IS reading is frozen");
                    throw new IOException("IS reading is frozen");
                }
                if (!future.get()) {
                    throw new IOException("IS exception");
                }
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", "got socket"));
                Logger.debug(TAG, "insecure connection: got socket");
                executor.shutdownNow();
            } catch (IOException | InterruptedException | ExecutionException e2) {
                close(socket);
                if (e2 instanceof InterruptedException) {
                    executor.shutdownNow();
                    throw (InterruptedException) e2;
                }
                com.b.a.a_2.a(e2);
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_insecure", e2.getClass().getSimpleName()));
                Logger.error(TAG, "There was an error while establishing insecure Bluetooth connection.");
                Logger.debug(TAG, "connection workaround: start");
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround", "start"));
                Class deviceClass = device.getClass();
                Class[] paramTypes = {int.class};
                Exception lastException = null;
                long attemptStart = System.currentTimeMillis();
                int port = -1;
                int attempt = 1;
                // Each pass reports progress attempt + 2 (3 to 32), pauses 500 ms, and tries one
                // channel. The loop ends only by a break on a verified socket or by a throw, so
                // the lines after it run only with port between 1 and 30.
                while (attempt <= 30) {
                    listener.onProgress(attempt + 2);
                    Logger.debug(TAG, "connection workaround: attempt " + attempt);
                    boolean gotSocket = false;
                    BluetoothSocket tmp = null;
                    try {
                        Thread.sleep(500);
                        // attemptStart is reset after the pause, so connectTime below covers the
                        // reflective call, the connect and the check, but not the 500 ms sleep.
                        attemptStart = System.currentTimeMillis();
                        // createRfcommSocket(int) is found by reflection on the device's runtime
                        // class and invoked with attempt as the RFCOMM channel, so channels are
                        // tried in order from 1.
                        tmp = (BluetoothSocket) deviceClass.getMethod("createRfcommSocket", paramTypes).invoke(device, attempt);
                        tmp.connect();
                        gotSocket = true;
                        Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround", "got socket in cycle"));
                        Logger.debug(TAG, "connection workaround: got socket in cycle");
                        final BluetoothSocket connectedSocket = tmp;
                        Callable<Boolean> task = new Callable<Boolean>() {
                            public Boolean checkSocket() {
                                Logger.debug(TAG, "connection workaround: try read socket");
                                try {
                                    new SocketCheckCommand().run(connectedSocket.getInputStream(), connectedSocket.getOutputStream());
                                } catch (IOException e) {
                                    Logger.info(TAG, "connection workaround: IS exception", e);
                                    Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround", "IS exception"));
                                    return false;
                                } catch (Exception e) {
                                    Logger.info(TAG, "connection workaround: exception", e);
                                    return true;
                                }
                                return true;
                            }

                            @Override
                            public Boolean call() {
                                return checkSocket();
                            }
                        };
                        Future<Boolean> future = executor.submit(task);
                        // Each channel gets a fixed 3-second wait for its check, shorter than the
                        // 6 seconds of the earlier stages.
                        Thread.sleep(3000);
                        if (!future.isDone()) {
                            future.cancel(true);
                            Logger.error(TAG, "connection workaround: IS reading is frozen");
                            throw new IOException("IS reading is frozen");
                        }
                        if (!future.get()) {
                            throw new IOException("IS exception");
                        }
                        // On success the socket is kept and the loop ends with port set to the
                        // working channel.
                        socket = tmp;
                        port = attempt;
                        break;
                    } catch (Exception ex) {
                        lastException = ex;
                        if (tmp != null) socket = tmp;
                        close(tmp);
                        if (ex instanceof InterruptedException) {
                            executor.shutdownNow();
                            throw (InterruptedException) ex;
                        }
                    }
                    // This runs when connect itself threw, or on the last channel. An exception
                    // was always caught on these paths, so lastException is non-null.
                    if (!gotSocket || attempt == 30) {
                        long connectTime = System.currentTimeMillis() - attemptStart;
                        Logger.error(TAG, attempt + " attempt, connection time " + connectTime);
                        // Early give-up: if channel 2 fails to connect after more than 2900 ms,
                        // for example 3100 ms, the scan stops with an IOException that carries the
                        // last message. A fast failure, for example 800 ms, goes on to channel 3.
                        // A check that fails after a good connect sets gotSocket, so it skips this
                        // test.
                        if (attempt == 2 && connectTime > 2900) {
                            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround", "Exception: long time " + lastException.getClass().getSimpleName()));
                            Logger.info(TAG, "Couldn't fallback while establishing Bluetooth connection.", lastException);
                            executor.shutdownNow();
                            throw new IOException(lastException.getMessage());
                        }
                        // A failure on channel 30, of any kind, ends the scan. The IOException
                        // thrown keeps only the message of lastException, not its type.
                        if (attempt == 30) {
                            Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround", "Exception: no port " + lastException.getClass().getSimpleName()));
                            Logger.info(TAG, "Couldn't fallback while establishing Bluetooth connection.", lastException);
                            executor.shutdownNow();
                            throw new IOException(lastException.getMessage());
                        }
                    }
                    attempt++;
                }
                executor.shutdownNow();
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround", "got socket"));
                // port is the channel whose socket passed the check.
                Analytics.logEvent(new AnalyticsEvent("BLUETOOTH_MANAGER_64").put("bt_connection_workaround_port", "port " + port));
                Logger.debug(TAG, "connection workaround: got socket, port=" + port);
            }
        }

        // Returns the socket from whichever stage succeeded first: secure, insecure or channel
        // scan. Every failure path throws instead of reaching here.
        return socket;
    }

    /**
     * Closes quietly: a null socket is ignored and an IOException from close is swallowed, so
     * cleanup on a failure path never hides the original error.
     */
    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stops any running checks and clears the field. It expects connect to have run first, since a
     * null executor here would throw a NullPointerException.
     */
    public static void shutdown() {
        executor.shutdownNow();
        executor = null;
    }

}

/*
 * Stand-in for the obfuscated crash reporter that BluetoothConnector calls; no registry serves it.
 * It writes the caught exception to the Android log.
 */
package com.b.a;

import android.util.Log;

public class a_2 {

    public static void a(Throwable throwable) {
        Log.w("CrashReport", throwable);
    }
}

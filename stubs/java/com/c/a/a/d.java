/*
 * Stand-in for the obfuscated rate-this-app library's store link; no registry serves it.
 */
package com.c.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class d {

    /**
     * The intent that opens the app's page in the store.
     */
    public static Intent a(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }
}

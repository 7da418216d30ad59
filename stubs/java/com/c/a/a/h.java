/*
 * Stand-in for the obfuscated rate-this-app library's prompt; no registry serves it.
 * The prompt opens the app's store page.
 */
package com.c.a.a;

import android.content.Context;

public class h {

    private final Context context;

    private h(Context context) {
        this.context = context;
    }

    public static h a(Context context) {
        return new h(context);
    }

    public void a(boolean show) {
        context.startActivity(d.a(context));
    }
}

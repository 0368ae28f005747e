// Stand-in for the Facebook SDK's entry class, under its obfuscated name; no registry serves the SDK.
// Only the member that MainActivity calls. The app needs nothing from the SDK's start-up, so this
// starts nothing.
package com.facebook;

import android.content.Context;

public final class h {
    private h() {
    }

    /** Starts the SDK for the given application context. */
    public static void a(Context context) {
    }
}

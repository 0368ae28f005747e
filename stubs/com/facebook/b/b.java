// Stand-in for the Messenger share SDK's share content, under its obfuscated name; no registry serves
// the SDK. Only the members that MainActivity and a.a call: what to share and of which type.
package com.facebook.b;

import android.net.Uri;

public final class b {
    final Uri uri;
    final String mimeType;

    private b(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    /** Starts share content for the given URI and MIME type. */
    public static b a(Uri uri, String mimeType) {
        return new b(uri, mimeType);
    }

    /** Finishes the content; it is complete as built. */
    public b e() {
        return this;
    }
}

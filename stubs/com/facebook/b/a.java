// Stand-in for the Messenger share SDK's sender, under its obfuscated name; no registry serves the SDK.
// Only the member that MainActivity calls: it hands the content to the Messenger app.
package com.facebook.b;

import android.app.Activity;
import android.content.Intent;

public final class a {
    private a() {
    }

    /** Starts Messenger for result with the content's URI as the stream, of the content's type. */
    public static void a(Activity activity, int requestCode, b content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage("com.facebook.orca")
                .setType(content.mimeType)
                .putExtra(Intent.EXTRA_STREAM, content.uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}

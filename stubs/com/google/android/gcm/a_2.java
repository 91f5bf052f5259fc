package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM helper library's clean-up call (obfuscated; the library's onDestroy). The
 * stand-in registers no receivers of its own, so there is nothing to release.
 */
public final class a_2 {
    private a_2() {
    }

    public static void b(Context context) {
    }
}

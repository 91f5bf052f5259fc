package com.welrenex.android.sdk;

import android.os.Bundle;

public interface BundleListener {
    abstract void onBundleReceived(Bundle status);
}

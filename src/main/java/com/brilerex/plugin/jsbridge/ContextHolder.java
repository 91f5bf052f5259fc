package com.brilerex.plugin.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * Holds a reference to a context. Pages call it as BookmarkAlert.showAlert(message) to show a
 * short message.
 */
public class ContextHolder {
    private Context context;
    
    public ContextHolder(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showAlert(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

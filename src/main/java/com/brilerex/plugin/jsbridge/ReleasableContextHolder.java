package com.brilerex.plugin.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * Holds a reference to a context that can be released by calling clear(). Pages call it as
 * externalBrowser.open(url) to open a link in the external browser; after clear() it does nothing.
 */
public class ReleasableContextHolder {
    private Context context;
    
    public ReleasableContextHolder(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void open(String url) {
        Context holder = context;
        if (holder != null) {
            holder.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    
    public void clear(){
    	context = null;
    }
}

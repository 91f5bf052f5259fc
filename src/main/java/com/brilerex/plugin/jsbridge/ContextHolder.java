package com.brilerex.plugin.jsbridge;

import android.content.Context;

/**
 * Holds a reference to a context.
 */
public class ContextHolder {
    private Context context;
    
    public ContextHolder(Context context) {
        this.context = context;
    }
}

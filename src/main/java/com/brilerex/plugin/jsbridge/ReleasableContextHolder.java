package com.brilerex.plugin.jsbridge;

import android.content.Context;

/**
 * Holds a reference to a context that can be released by calling clear().
 */
public class ReleasableContextHolder {
    private Context context;
    
    public ReleasableContextHolder(Context context) {
        this.context = context;
    }
    
    public void clear(){
    	context = null;
    }
}

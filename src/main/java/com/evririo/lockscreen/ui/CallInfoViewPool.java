/*
 * Keeps one process-wide list of CallInfoView instances, created on first use with four views
 * built from the first Context passed in. obtain hands back the view stored at an index, or builds
 * a new one and appends it when the index is past the end.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;

import java.util.ArrayList;

public class CallInfoViewPool {
    private static final int INITIAL_POOL_SIZE = 4;

    /**
     * Created lazily by getInstance; later calls ignore their Context.
     */
    private static CallInfoViewPool instance = null;
    private ArrayList<CallInfoView> views = null;

    private CallInfoViewPool(Context ctx) {
        views = new ArrayList<CallInfoView>(INITIAL_POOL_SIZE);
        for ( int i = 0; i < INITIAL_POOL_SIZE; i++ ) {
            views.add(new CallInfoView(ctx, 0));
        }
    }

    public static CallInfoViewPool getInstance(Context ctx) {
        if ( instance == null ) {

            instance = new CallInfoViewPool(ctx);
        }

        return instance;
    }

    public CallInfoView obtain(Context ctx, int index) {
        if ( index < 0 ) {
            throw new IllegalArgumentException("Index should be > 0");
        }

        // A new view is appended at position size(), so it is stored under the requested index
        // only when index equals the current size.
        if ( index < views.size() ) {
            return views.get(index);
        }
        CallInfoView view = new CallInfoView(ctx, 0);
        views.add(view);

        return view;
    }
}

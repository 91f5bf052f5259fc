/*
 * Combines two pre-draw listeners into one, so that a single ViewTreeObserver registration runs
 * both of them in order.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import android.view.ViewTreeObserver;

/**
 * The composite ViewTreeObserver.OnPreDrawListener
 */
final class CompositePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ViewTreeObserver.OnPreDrawListener first;
    final ViewTreeObserver.OnPreDrawListener second;

    CompositePreDrawListener(ViewTreeObserver.OnPreDrawListener first, ViewTreeObserver.OnPreDrawListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean onPreDraw() {
        // The && short-circuits: when first returns false, second is never called and the pending
        // draw is canceled.
        return first.onPreDraw() && second.onPreDraw();
    }
}

/*
 * Toggles edit mode on the pager's current page by message code, on the looper of the thread that
 * built the pager; SwipePager posts code 0 after a held hit.
 */
package com.evririo.lockscreen.ui;

import android.os.Handler;
import android.os.Message;

class PagerHandler extends Handler {
    final SwipePager owner;
    
    PagerHandler(SwipePager owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // 0 enters edit mode on the current page, 10 leaves it
        switch (msg.what) {
            case 10:
                owner.pages.get(owner.currentIndex).setEditMode(false);
                break;
            case 0:
                owner.pages.get(owner.currentIndex).setEditMode(true);
                break;
        }
    }
}

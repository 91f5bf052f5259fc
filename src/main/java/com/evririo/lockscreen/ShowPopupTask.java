/*
 * Runnable that shows the popup of the owner's activity when run.
 */
package com.evririo.lockscreen;

class ShowPopupTask implements Runnable {
    final PopupHolder owner;

    ShowPopupTask(PopupHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.popup.show();
    }
}

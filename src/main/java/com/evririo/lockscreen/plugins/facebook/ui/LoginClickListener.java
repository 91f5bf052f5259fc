/*
 * Selection handler for the login screen. onSelect casts the selected object to BaseWidget and
 * passes it to unlockPlugin, which calls unlock(0) on the view's plugin.
 */
package com.evririo.lockscreen.plugins.facebook.ui;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class LoginClickListener implements SelectionListener<BaseWidget> {

	final FacebookLoginView loginView;

	LoginClickListener(final FacebookLoginView loginView) {
		this.loginView = loginView;
	}

	public void unlockPlugin(final BaseWidget clickedObject) {
		loginView.plugin.unlock(0);
	}

	@Override
	public void onSelect(Object selectedObject) {
		unlockPlugin((BaseWidget)selectedObject);
	}
}

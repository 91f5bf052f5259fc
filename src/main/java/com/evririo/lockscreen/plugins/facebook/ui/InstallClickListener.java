/*
 * Selection handler for the install screen. onSelect casts the selected object to BaseWidget and
 * passes it to unlockPlugin, which calls unlock(0) on the view's plugin.
 */
package com.evririo.lockscreen.plugins.facebook.ui;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class InstallClickListener implements SelectionListener<BaseWidget> {

	final FacebookInstallView installView;

	InstallClickListener(final FacebookInstallView installView) {
		this.installView = installView;
	}

	public void unlockPlugin(final BaseWidget clickedObject) {
		installView.plugin.unlock(0);
	}

	@Override
	public void onSelect(Object selectedObject) {
		unlockPlugin((BaseWidget)selectedObject);
	}
}

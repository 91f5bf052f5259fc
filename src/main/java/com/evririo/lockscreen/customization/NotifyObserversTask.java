package com.evririo.lockscreen.customization;

import java.util.Map;

class NotifyObserversTask implements Runnable {
	final CustomizationManager manager;
	final Map newParams;
	final Map oldParams;

	NotifyObserversTask(CustomizationManager manager, Map newParams,
			Map oldParams) {
		this.manager = manager;
		this.newParams = newParams;
		this.oldParams = oldParams;

	}

	@Override
	public void run() {

		synchronized (manager.mObservers) {
			for (CustomizationManager.CustomizationListener observer : manager.mObservers) {
				observer.onCustomizationChanged(newParams, oldParams);
			}
		}

	}

}

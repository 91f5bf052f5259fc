package com.evririo.lockscreen.customization;

import android.content.SharedPreferences;

class SaveParamsTask implements Runnable {
	final CustomizationManager manager;

	SaveParamsTask(CustomizationManager manager) {
		this.manager = manager;

	}

	@Override
	public void run() {

		SharedPreferences.Editor prefEdit = manager.defaultPrefs.edit();

		prefEdit.putString("active_params", manager.activePrefsName);
        prefEdit.putString("passive_params", manager.passivePrefsName);

		prefEdit.commit();
	}

}

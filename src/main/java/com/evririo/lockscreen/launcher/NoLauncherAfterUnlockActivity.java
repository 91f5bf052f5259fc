/*
 * Activity with no UI of its own that settles which launcher to use. With several launchers it
 * shows a chooser dialog and finishes when that dialog is dismissed. With exactly one it sets that
 * launcher directly, and in every other case it finishes at once.
 */
package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class NoLauncherAfterUnlockActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	List<ResolveInfo> homes = HomeButtonWizardManager.getInstance().queryLauncherActivities(this, this.getPackageManager());
		// Example: with 3 matches the chooser is shown; with 1 the match is set directly; with 0
		// the activity just finishes.
		if (homes.size() > 1) {
			final AlertDialog dialog = HomeButtonWizardManager.getInstance().createChooserDialog(this);

			if (dialog != null) {
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				// The chooser cannot be cancelled or tapped away, so the activity finishes only
				// once the dialog is dismissed.
				dialog.setOnDismissListener(new FinishOnDismissListener(this));

				dialog.show();
			} else {
				finish();
			}

		} else {
			// With none (our own launcher is left out of the list) there is nothing to set.
			if (!homes.isEmpty()) {
				final ResolveInfo info = homes.get(0);
				HomeButtonWizardManager.getInstance().setLauncher(info, this);
			}
			finish();
		}
	}

}

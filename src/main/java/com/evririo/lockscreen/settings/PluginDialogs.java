/*
 * Offers and performs plugin deletion. showDeleteDialog opens a list dialog titled with the
 * plugin's name and holding a single delete entry; choosing it goes through DeleteClickListener to
 * deletePlugin.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;

import com.evririo.lockscreen.lib.R;

import java.util.ArrayList;

public class PluginDialogs {
    
    public static interface ChangeListener {
        public void onChange();
    }

    public static void showDeleteDialog(Activity activity, PluginSettingActivity.PluginItem plugin, ChangeListener changeListener) {
        ArrayList<CharSequence> actions = new ArrayList<CharSequence>();
        
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(plugin.getName());
        
        actions.add(activity.getString(R.string.pp_delete));
        adb.setItems(actions.toArray(new CharSequence[actions.size()] ), new DeleteClickListener(activity, plugin, changeListener));
        
        AlertDialog dialog = adb.create();
        dialog.show();
    }

    static void deletePlugin(Activity activity, PluginSettingActivity.PluginItem plugin, ChangeListener changeListener) {
        // The change listener is optional and is notified only after uninstall returns, so callers
        // can refresh their list with the plugin already gone.
        plugin.uninstall(activity);
            if (changeListener != null)
                changeListener.onChange();
        }
}

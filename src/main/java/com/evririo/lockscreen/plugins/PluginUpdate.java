/*
 * Carries a plugin state change to update listeners: the new state plus an icon and a name.
 */
package com.evririo.lockscreen.plugins;

import android.graphics.Bitmap;

public class PluginUpdate {
    public enum UpdateState {Progess, Value, NotAuthorized, None}
    
    private Bitmap icon;
    private String mName;
    private UpdateState state;
    
    public PluginUpdate(UpdateState updateState, Bitmap icon, String name) {
        this.state = updateState;
        this.icon = icon;
        this.mName = name;
    }
    
    public UpdateState getState() {
        return state;
    }
    
    @Override
   public boolean equals(Object obj) {
        if (obj != null) {
            // Equality looks only at the state, so two updates with the same state but different
            // icons or names are equal.
            if (this == obj || state == ((PluginUpdate) obj).getState()) {
                return true;
            }
        }
        return false;
   }
}

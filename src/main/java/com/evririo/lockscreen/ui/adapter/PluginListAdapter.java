/*
 * Holds the lock screen plugins together with a description list filled in the same order, and
 * hands the hosting activity and activity results to every plugin. After state changes it notifies
 * the registered listeners and then wakes the surface's draw thread so the new state gets drawn.
 * Plugins sit in a copy-on-write list, so each loop walks a snapshot, and a plugin added meanwhile
 * is only seen by later loops.
 */
package com.evririo.lockscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.surface.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginListAdapter extends ChildAdapter
{
    private Context mContext;
    private SurfaceView surfaceView;
    private CopyOnWriteArrayList<ILockScreenPlugin> plugins = new CopyOnWriteArrayList<ILockScreenPlugin>();
    private List<String> pluginNames = new ArrayList<String>();
    private LockerActivity.LayoutMode activityCallbacks;
    private Handler.Callback callback;

    public PluginListAdapter(Context context, SurfaceView surfaceView, Handler.Callback callback, LockerActivity.LayoutMode activityCallbacks)
    {
        this.surfaceView = surfaceView;
        mContext = context;
        this.callback = callback;
        this.activityCallbacks = activityCallbacks;

    }

    public void addPlugin(final ILockScreenPlugin plugin, String description)
    {
        if (plugin != null)
        {
            plugins.add(plugin);
            // Name and plugin are added together, and only for a non-null plugin, so index i of
            // pluginNames describes index i of plugins.
            pluginNames.add(description);
        }
    }

    public void attachActivity(Activity activity)
    {
        for (ILockScreenPlugin plugin : plugins)
        {
            plugin.registerActivity(activity);
            plugin.updatePluginState();
        }
        // One notification after the whole loop, so listeners and the draw thread run once, with
        // every plugin already updated.
        notifyDataSetChanged();
    }
    // ////////////////////////////////////////////////////////////////////
    // / Exposed interface
    // ////////////////////////////////////////////////////////////////////
    public List<ILockScreenPlugin> getPlugins()
    {
        // Create a defensive copy
        return new ArrayList<ILockScreenPlugin>(plugins);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        // Listeners run before the draw thread is woken, so the next frame sees whatever they
        // changed.
        surfaceView.wakeDrawThread();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ILockScreenPlugin plugin : plugins)
        {
            // Every plugin receives every result, whatever its requestCode.
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause()
    {
        
    }
}

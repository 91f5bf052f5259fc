/*
 * Keeps a list of data-change listeners and calls each one, in the order it was added, whenever
 * notifyDataSetChanged runs; subclasses call it after changing their data.
 */
package com.evririo.lockscreen.ui.adapter;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ChildAdapter
{
    private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>(1);

    public void addListener(DataChangeListener listener)
    {
        // contains compares with equals, so registering the same listener twice keeps one entry,
        // and that listener is notified once per change.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void notifyDataSetChanged()
    {
        // walk through the respective callbacks
        Log.d("ChildAdapter", "mListeners size: " + (listeners == null ? 0 : listeners.size()));
        for (DataChangeListener listener : listeners)
        {
            listener.onDataChanged();
        }
    }

    public interface DataChangeListener
    {
        public void onDataChanged();
    }
}

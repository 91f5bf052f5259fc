/*
 * Item-click handler for a row's thumbnail grid. It records which thumbnail the user picked for
 * that row and redraws the adapter, so the row's large image shows the picked photo.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final PhotosAdapter context;
    final int currentPosition;
    final int position;

    GridItemClickListener(PhotosAdapter context, int currentPosition, int position) {
        this.context = context;
        this.currentPosition = currentPosition;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
        // Tapping the thumbnail that is already shown does nothing, so no redraw is needed.
        if (clickPosition != currentPosition) {
            context.selectedIndices.put(position, clickPosition);
            context.notifyDataSetChanged();
        }
    }
    }

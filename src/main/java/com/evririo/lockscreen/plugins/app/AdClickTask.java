package com.evririo.lockscreen.plugins.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evririo.lockscreen.ui.gesture.SelectionListener;

/**
 * Opens the click URL of a promoted app when its row is selected.
 */
class AdClickTask implements SelectionListener<View> {

    final AppListAdapter adapter;
    final AppWallResponse.AppAd ad;

    AdClickTask(AppListAdapter adapter, AppWallResponse.AppAd ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public void onSelect(Object target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.mContext.startActivity(intent);
    }
}

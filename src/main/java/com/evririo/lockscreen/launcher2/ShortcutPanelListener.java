package com.evririo.lockscreen.launcher2;

import android.content.Intent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * Listener for the ring icons. index is the icon's position on the ring, which createPanel uses to
 * choose the arc layout.
 */
class ShortcutPanelListener implements BaseWidget.SelectionListener {
    final CategoryItem item;
    final int index;
    final PanelManager panel;

    ShortcutPanelListener(final PanelManager panel, final CategoryItem item, final int index){
        this.panel=panel;
        this.item=item;
        this.index=index;
    }
    @Override
    public void onSelected(BaseWidget overlay) {
        // Selecting opens the category's second-level panel on top of the host's overlay stack.
        SwipePage container = panel.createPanel(item.getItemId(), overlay, index);
        panel.panelHost.addOverlayItem(container);
    }

    @Override
    public void onClicked(BaseWidget overlay) {
        if(item.getIntent() != null){
            try{
                Intent intent=item.getIntent();
                // setFlags replaces any flags already set on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RatingManager.getInstance(panel.mActivity.getApplicationContext()).addEvent(panel.mActivity.getPackageName(),
                        panel.mActivity.getString(R.string.app_name),
                        3,
                        panel.resultCallback
                        );
                panel.mActivity.startActivity(intent);
                // The locker is hidden only after startActivity returns; any exception keeps it
                // visible.
                LockerActivity.setLockerVisible(false);
            } catch(final Exception ex){
                LockerActivity.setLockerVisible(true);
                ex.printStackTrace();
            }
        } else{
            // Without an intent, the overlay stack returns to its first entry.
            panel.panelHost.getChildStack().scrollToPage(0);
        }
    }
}

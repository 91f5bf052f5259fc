/*
 * Adapter for the shortcut category list. Each row shows the label string at its position and an
 * icon built from the category that CategoryPreferences returns for the same position. The label
 * array and the provider's positions must therefore stay in the same order, or a row's title and
 * icon will disagree.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.util.IconHelper;

public class ShortcutCategoryAdapter extends ArrayAdapter<String> {
    private Context mContext;
    CategoryPreferences shortcutProvider;

    public ShortcutCategoryAdapter(Context context, String[] objects,
                                   CategoryPreferences aShortcutProvider) {
        super(context, R.layout.ct_shortcut_category_item_layout, objects);
        mContext = context;
        this.shortcutProvider = aShortcutProvider;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; otherwise inflates a new one with attachToRoot
        // false, so the ListView attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ct_shortcut_category_item_layout,
                    parent, false);
        }
        final CategoryPreferences.PanelCategory category = shortcutProvider.getCategory(position);
        Drawable drawableLeft = IconHelper.getIconDrawable(mContext, category);

        TextView tvName = (TextView) convertView.findViewById(R.id.shortcut_title);
        tvName.setText(getItem(position));
        ImageView icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
        icon.setImageDrawable(drawableLeft);
        return convertView;
    }


}

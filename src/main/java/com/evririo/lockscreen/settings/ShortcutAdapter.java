/*
 * Turns a list of speed dial contacts into rows of the shortcut item layout, each showing a name,
 * a number and a photo. A null entry stands for a free slot and is drawn as the default
 * placeholder row, so one list can mix filled and empty slots.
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

import java.util.List;

/** ArrayAdapter for speed dial contacts items */
public class ShortcutAdapter extends ArrayAdapter<SpeedDialContact> {
    /** Context used for string lookups */
    private Context mContext;

    public ShortcutAdapter(Context context, List<SpeedDialContact> apps) {
        // Resource id 0 works because getView inflates its own layout. The context is also kept in
        // mContext for the placeholder strings.
        super(context, 0);
        mContext = context;

        // Null contacts are added too; ArrayAdapter accepts them, and getView renders them as
        // placeholders.
        for (SpeedDialContact contact : apps) {
            add(contact);
        }
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every branch below sets title, description and icon, so no old
        // content survives.
        if (null == convertView) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.ct_shortcut_item_layout, null);
        }

        final TextView title = (TextView) convertView.findViewById(R.id.shortcut_title);
        final TextView descr = (TextView) convertView.findViewById(R.id.shortcut_description);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);

        if (getItem(position) != null) {
            // Display speed dial entry details
            title.setText(getItem(position).getName());
            descr.setText(getItem(position).getNumber());

            Drawable drawable = getItem(position).getPhoto();

            // A contact without a photo falls back to the same add icon used for empty slots.
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            } else {
                icon.setImageResource(R.drawable.ct_pref_icon_add);
            }
        } else {
            // Empty slot: show the default placeholder entry
            title.setText(mContext.getString(R.string.contact_default));
            descr.setText(mContext.getString(R.string.contact_default_description));
            icon.setImageResource(R.drawable.ct_pref_icon_add);
        }

        return convertView;
    }
}

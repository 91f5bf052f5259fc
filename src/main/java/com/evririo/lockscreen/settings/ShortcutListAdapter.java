/*
 * Lists the shortcuts of one panel category. Each row shows the name, a position label and a
 * checkbox whose state follows the item's status. The constructor loads the position strings,
 * builds a ShortcutLoader on its own ShortcutDatabase and an options dialog, then fills itself
 * through update. Each bound row gets a ShortcutClickListener that reads this adapter's
 * shortcutDatabase, mContext and dialog. The database field stays null until setShortcutDatabase
 * is called, and status changes are not saved before then.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.dialog.ShortcutOptionsDialog;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.brilerex.plugin.urls.DeviceInfo;

public class ShortcutListAdapter extends ArrayAdapter<ShortcutItem> {
    private ShortcutLoader provider;
    private CategoryPreferences.PanelCategory category;
    Context mContext;

    ShortcutDatabase shortcutDatabase = null;

    ShortcutOptionsDialog dialog = null;

    /**
     * The array is static, so all adapters share these strings and each new constructor overwrites
     * them.
     */
    private static String[] positionLabels = new String[4];

    public ShortcutListAdapter(Context ctx, CategoryPreferences.PanelCategory category) {
        super(ctx, 0);

        positionLabels[0] = ctx.getString(R.string.first_position);
        positionLabels[1] = ctx.getString(R.string.second_position);
        positionLabels[2] = ctx.getString(R.string.third_position);
        positionLabels[3] = ctx.getString(R.string.another_position);

        this.mContext = ctx;
        this.category = category;
        this.provider = new ShortcutLoader(mContext,
                new ShortcutDatabase(mContext));

        this.dialog = new ShortcutOptionsDialog(mContext);

        update();
    }

    private String positionLabel(int position) {
        String posStr;
        // Orders 0 to 2 have their own labels; any other order, including a negative one, uses the
        // fourth, generic label.
        if (position >= 0 && position <= 2) {
            posStr = positionLabels[position];
        } else {
            posStr = positionLabels[3];
        }

        try {
            // Each label is a format string that takes the one-based position; for example, order
            // 4 uses the generic label with 5. If formatting throws, the fallback text uses the
            // same number.
            posStr = String.format(posStr, position + 1);
        } catch (Exception e) {
            e.printStackTrace();
            posStr = "Position : " + (position + 1);
        }

        return posStr;
    }
    public void setShortcutDatabase(ShortcutDatabase shortcutDatabase) {
        this.shortcutDatabase = shortcutDatabase;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.ct_shortcut_item_layout, null);
        }

        ShortcutItem item = getItem(position);

        final TextView title = (TextView) convertView.findViewById(R.id.shortcut_title);
        final TextView descr = (TextView) convertView.findViewById(R.id.shortcut_description);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.shortcut_enabled);
        final ImageView warnIcon = (ImageView) convertView.findViewById(R.id.warning_shortcut_indicator);

        title.setText(item.getName());
        descr.setText(positionLabel(item.getOrder()));

        /* Updating checkbox state */
        checkBox.setVisibility(View.GONE);
        checkBox.setEnabled(false);

        // Rows are recycled, so every case sets the visibility, enabled state and checked state of
        // both the checkbox and the warning icon.
        switch (item.getStatus()) {
        case Checked:
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            checkBox.setChecked(true);
            warnIcon.setEnabled(false);
            warnIcon.setVisibility(View.GONE);
            break;
        case Unchecked:
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            checkBox.setChecked(false);
            warnIcon.setEnabled(false);
            warnIcon.setVisibility(View.GONE);
            break;
        // Disabled rows keep an enabled, unchecked checkbox and show the warning icon. Tapping the
        // checkbox then opens a dialog instead of checking the shortcut.
        case Disabled:
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            checkBox.setChecked(false);
            warnIcon.setEnabled(true);
            warnIcon.setVisibility(View.VISIBLE);
            break;
        case None:
        default:
            checkBox.setVisibility(View.GONE);
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
            warnIcon.setEnabled(false);
            warnIcon.setVisibility(View.GONE);
            break;

        }

        // A new listener is attached on each bind and replaces the one left from the row's
        // previous item.
        checkBox.setOnClickListener(new ShortcutClickListener(this, item, checkBox, this));

        Drawable icn = getItem(position).getDrawable();

        if (icn != null) {
            icon.setImageDrawable(getItem(position).getDrawable());
        } else {
            icon.setImageResource(R.drawable.ct_pref_icon_add);
        }

        return convertView;
    }

    /**
     * Rebuilds the whole list from the loader for this adapter's category, replacing every item
     * object held before.
     */
    public void update() {
        clear();
        for (ShortcutItem i : this.provider.createShortcutList(category)) {
            // On these devices shortcut status is not shown
            if (DeviceInfo.isSamsungSpecialModel()) {
                // None hides the checkbox in getView, and the click listener only hides it again
                // for such rows.
                i.setStatus(ShortcutItem.ShortcutStatus.None);
            }
            add(i);
        }

        notifyDataSetChanged();
    }
}

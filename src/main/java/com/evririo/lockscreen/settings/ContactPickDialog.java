/*
 * Shows a title-less dialog that lists two contact options for a speed dial slot: a default entry
 * and a pick-a-contact entry. The constructor keeps the activity, the mode and the listener in
 * fields and fetches the stats tracker. onCreate reuses the app selection layout, replaces its
 * title text, removes its text field and fills the list from buildAdapter. Item clicks go to a
 * ContactPickItemClickListener that receives this dialog. A touch outside the dialog cancels it.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for selecting the speed dial action
 */
public class ContactPickDialog extends Dialog {
    /** Listener notified when an item is picked */
    interface PickListener {
        /** Execute this when user clicked on picked item */
        void onPicked();
    }

    /** Dialog mode */
    int mode;
    PickListener listener;

    /** Parent activity */
    Activity mActivity;

    /** Stats tracker */
    AnalyticsTracker statsTracker = null;

    /**
     * Constructs dialog for speed dial adding
     */
    public ContactPickDialog(Activity activity, int mode, PickListener listener) {
        super(activity);
        this.mode = mode;
        mActivity = activity;
        this.listener = listener;

        // The tracker is looked up with the dialog's own context, which exists as soon as the
        // super constructor has run.
        statsTracker = AnalyticsTracker.getInstance(getContext());
    }

    /**
     * Holds one row: a title, a description and a drawable resource id for the icon.
     */
    static private class ContactOption {
        public String title;
        public String mDescription;

        public int iconRes;
    }

    /** ArrayAdapter for contact options */
    static private class ContactOptionAdapter extends ArrayAdapter<ContactOption> {
        public ContactOptionAdapter(Context context, List<ContactOption> apps) {
            // Resource id 0 is usable only because getView below inflates its own layout instead
            // of relying on ArrayAdapter's default view creation.
            super(context, 0);

            clear();

            for (ContactOption i : apps) {
                add(i);
            }
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a null convertView causes a fresh inflation.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.ct_shortcut_item_layout, null);
            }

            final TextView title = (TextView) convertView.findViewById(R.id.shortcut_title);
            final TextView descr = (TextView) convertView.findViewById(R.id.shortcut_description);
            final ImageView icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);

            // Title, description and icon are set again on every call, so a recycled row never
            // keeps the content of its previous position.
            title.setText(getItem(position).title);
            descr.setText(getItem(position).mDescription);

            icon.setImageResource(getItem(position).iconRes);

            return convertView;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // Android requires the no-title feature to be requested before setContentView and throws
        // if content is already set, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ct_app_select_layout);

        EditText appNameEdit = (EditText) findViewById(R.id.app_name_edit);
        TextView titleView = (TextView) findViewById(R.id.shortcuts_customize_title);
        ListView appsList = (ListView) findViewById(R.id.apps_list);

        titleView.setText(mActivity.getString(R.string.contact_pick_dialog_description));
        // GONE takes the text field out of the layout entirely, not just out of sight, because
        // choosing a contact needs no name input.
        appNameEdit.setVisibility(View.GONE);

        appsList.setAdapter(buildAdapter());

        appsList.setOnItemClickListener(new ContactPickItemClickListener(this));
    }

    /**
     * Builds the fixed two-row list. Insertion order sets the positions: 0 is the default option
     * and 1 is the contact picker.
     */
    private ContactOptionAdapter buildAdapter() {
        final ContactOption defaultOption = new ContactOption();
        defaultOption.title = mActivity.getString(R.string.contact_default);
        defaultOption.mDescription = mActivity.getString(R.string.contact_default_description);
        defaultOption.iconRes = R.drawable.ct_pref_icon_add;

        final ContactOption pickOption = new ContactOption();
        pickOption.title = mActivity.getString(R.string.contact_pick);
        pickOption.mDescription = mActivity.getString(R.string.contact_pick_description);
        // The picker row uses a platform call icon, while the default row uses the app's add icon.
        pickOption.iconRes = android.R.drawable.ic_menu_call;

        final List<ContactOption> contList = new ArrayList<ContactOption>();
        contList.add(defaultOption);
        contList.add(pickOption);

        return new ContactOptionAdapter(getContext(), contList);
    }

}

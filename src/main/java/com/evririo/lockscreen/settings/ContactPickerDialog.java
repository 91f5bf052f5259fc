/*
 * A contact picker shown as a system-alert window. It lists phone-number rows from the contacts
 * provider sorted by display name, narrows them as the user types, and reports the tapped row's id
 * to a listener before dismissing. onCreate builds the adapter, makes this class its filter
 * provider through runQuery, and attaches a search watcher. bindView highlights the typed text in
 * each name. onStop releases the adapter's cursor and onStart re-queries from the current search
 * text, so a cursor is held only while the dialog is visible.
 */
package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;

import java.io.IOException;
import java.io.InputStream;

public class ContactPickerDialog extends Dialog  implements AdapterView.OnItemClickListener, FilterQueryProvider {

    /**
     * One object gets both callbacks: the constructor passes it to the superclass as the cancel
     * listener and also keeps it for selections.
     */
    public interface ContactSelectListener extends DialogInterface.OnCancelListener {
        public void onContactSelected(long contactId);
    }
    private ContactSelectListener listener;
    private EditText searchField;
    private ContactAdapter mAdapter;

    public ContactPickerDialog(Context context, boolean cancelable,
            ContactSelectListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        this.listener = cancelListener;
    }

    private Context mContext;
    /**
     * bindView reads these columns by index: 0 id, 1 name, 2 number, 3 photo. Both branches keep
     * this order; only column 3 differs, and before HONEYCOMB column 4 is the contact id.
     */
    private static String[] contactColumns;
    static {
        // PHOTO_THUMBNAIL_URI only exists from HONEYCOMB on. Older devices instead read the photo
        // id and contact id, and the adapter loads the bitmap itself through loadContactPhoto.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contactColumns = new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
            };
        }
        else {
            contactColumns = new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            };
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // TYPE_SYSTEM_ALERT lets the dialog draw above other application windows rather than inside
       // an activity.
       getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
       setCanceledOnTouchOutside(true);
       // requestWindowFeature must come before setContentView below, or the framework throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       Rect r = new Rect();
       this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
       LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       View customView = inflater.inflate(R.layout.ct_app_select_layout, null);
       // The minimum height is 90% of the visible frame: a 1000 px tall frame gives a 900 px
       // minimum.
       customView.setMinimumHeight((int)(r.height() * 0.9f));
       setContentView(customView);

        searchField = (EditText) findViewById(R.id.app_name_edit);

        TextView title = (TextView) findViewById(R.id.shortcuts_customize_title);
        ListView list = (ListView) findViewById(R.id.apps_list);

        title.setText(mContext.getString(R.string.contact_pick_dialog_description_only_contact));
        Cursor cursor = queryAll();
        ContactAdapter adapter = new ContactAdapter(mContext, cursor, false);
        list.setAdapter(adapter);
        mAdapter = adapter;
        // The adapter's filter now calls runQuery, so typed text becomes a fresh provider query
        // rather than an in-memory filter.
        adapter.setFilterQueryProvider(this);
        list.setEmptyView(findViewById(R.id.empty_list_item));
        
        searchField.addTextChangedListener(new ContactSearchWatcher(this, adapter));
    
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null cursor here normally means onStop cleared it. Rebuilding from the search text
        // keeps the list matching what is still typed in the field.
        if (mAdapter != null && mAdapter.getCursor() == null) {
            CharSequence text = searchField.getText();
            if (TextUtils.isEmpty(text)) {
                mAdapter.changeCursor(queryAll());
            } else {
                mAdapter.changeCursor(runQuery(text));
            }
        }
    }

    /**
     * Phone rows are queried rather than contacts, so a contact with two numbers appears twice,
     * once per number.
     */
    private Cursor queryAll() {
        return mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactColumns, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // changeCursor closes the old cursor, which releases the provider query while the
            // dialog is hidden.
            mAdapter.changeCursor(null);
        }
    }
    
    public class ContactAdapter extends CursorAdapter {
        private Context mContext;

        public ContactAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mContext = context;
        }
        
        /**
         * Tries the contact's own photo stream first, using the contact id. If that stream is
         * null, it reads the PHOTO blob from the data row whose id is photo_id. It returns null
         * when both attempts yield nothing.
         */
        public Bitmap loadContactPhoto(ContentResolver cr, long id, long photo_id) {
            
            Bitmap photo = null;
            
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
            if (is != null) {
                try {
                    photo = BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                Log.d("PHOTO","first try failed to load photo");
                byte[] photoBytes = null;
                
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photo_id);
                
                Cursor c = cr.query(photoUri, new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                try {
                    if (c.moveToFirst())
                        photoBytes = c.getBlob(0);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
                
                if (photoBytes != null)
                    photo = BitmapFactory.decodeByteArray(photoBytes,0,photoBytes.length);
                else
                    Log.d("PHOTO","second try also failed");
            }
            
            return photo;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView title = (TextView)view.findViewById(R.id.shortcut_title);
            TextView desc = (TextView)view.findViewById(R.id.shortcut_description);
            ImageView icon = (ImageView)view.findViewById(R.id.shortcut_icon);

            // Column indexes follow contactColumns, so reordering that array breaks these reads.
            long id = cursor.getLong(0);
            CharSequence name = cursor.getString(1);
            String number = cursor.getString(2);
            
            CharSequence text = searchField.getText();
            if (!TextUtils.isEmpty(text)) {
                // Matching ignores case and the span covers the typed length. For name "Anna Bell"
                // and text "bel", index is 5 and bytes 5 to 8 ("Bel") get the green background.
                int index = ((String) name).toLowerCase().indexOf(text.toString().toLowerCase());
                if (index >= 0) {
                    int highlightColor = mContext.getResources().getColor(R.color.pref_green_light);
                    Spannable spannable = new SpannableString(name);
                    spannable.setSpan(new BackgroundColorSpan(highlightColor), index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name = spannable;
                }
            }

            title.setText(name);
            desc.setText(number);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Both branches always set an image, so a recycled row never keeps the previous
                // contact's photo.
                String photo = cursor.getString(3);
                if (!TextUtils.isEmpty(photo)) {
                    icon.setImageURI(Uri.parse(photo));
                }
                else {                    
                    icon.setImageResource(R.drawable.ct_contacts_unknown);
                }                
            }
            else {
                // Here column 3 is the photo id and column 4 is the contact id. The photo is
                // decoded synchronously during binding.
                long photo = cursor.getLong(3);
                Bitmap bitmap = loadContactPhoto(mContext.getContentResolver(), cursor.getLong(4), photo);
                if (bitmap == null) {
                    icon.setImageResource(R.drawable.ct_contacts_unknown);
                }
                else {
                    icon.setImageBitmap(bitmap);
                }
            }
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself.
            return LayoutInflater.from(mContext).inflate(R.layout.ct_shortcut_item_layout , parent, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the adapter's item id, which is the tapped row's _id column. The dialog closes
        // whether or not a listener is set.
        if (listener != null)
            listener.onContactSelected(id);
        
        dismiss();
    }

    @Override
    public Cursor runQuery(CharSequence text) {
        // Wrapping the text in % makes LIKE match it anywhere, and the same pattern is tested
        // against both name and number: "55" matches the number "0155523". The pattern is passed
        // as a bound argument, not spliced into the SQL.
        String query = '%' + text.toString() + '%';
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactColumns,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[] {query, query},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        return cursor;
    }
}

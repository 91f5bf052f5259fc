/*
 * Builds up to four speed-dial entries. Slots saved in shared preferences are resolved through the
 * contacts Phone table. Empty slots are filled from the newest distinct call-log entries that are
 * not already saved. Photos are found by matching names against contact display names and are
 * decoded near the size of the theme's contact icon. equals treats two entries as the same caller
 * when one number contains the other, which drives all de-duplication, and compareTo orders newer
 * dates first.
 */
package com.evririo.lockscreen.settings;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.ui.CallInfoView.CallStatus;
import com.evririo.lockscreen.ui.util.BitmapHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SpeedDialContact implements Comparable{
	public String number;
    public CallStatus callType;
    public Drawable photo;
    /**
     * Call time from the call log; saved contacts get 0.
     */
    public long date;
    /**
     * For saved contacts this is the Phone row _ID; for call-log entries it is the call row _id.
     */
    public long contactId;
    
    private String mName;

	/**
	 * Fills each empty saved slot, in order, with the next recent call. For example, saved slots
	 * [A, null, B, null] with one recent call C give [A, C, B].
	 */
	public static List<SpeedDialContact> getSpeedDialList(Context context){
		List<SpeedDialContact> speedDials = loadSavedContacts(context);
		int count = countNulls(speedDials);
		List<SpeedDialContact> recentCalls = loadRecentCalls(context, count, speedDials);
		int position = 0;
		List<SpeedDialContact> result = new ArrayList<SpeedDialContact>();
		for (SpeedDialContact contact: speedDials){
			if (contact != null){
				result.add(contact);
			}else{
				// When there are fewer recent calls than empty slots, the leftover empty slots are
				// dropped, so the result can have fewer than four entries.
				if (position < recentCalls.size())
					if (!speedDials.contains(recentCalls.get(position))){
						result.add(recentCalls.get(position));
                        ++position;
					}
			}
		}
		return result;
	}
	

	public static List<SpeedDialContact> loadSavedContacts(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		List<SpeedDialContact> result = new ArrayList<SpeedDialContact>();
        String num;
		// Always yields four positions, keys contacts_number0 to contacts_number3. A missing or
		// empty value becomes null so later slots keep their positions; fromContactNumber can also
		// return null.
		for (int i = 0; i < 4; i++){
            num = pref.getString("contacts_number" + i, null);
            if (num != null && !num.equalsIgnoreCase(""))
			    result.add(fromContactNumber(context, num));
            else
                result.add(null);
		}
		return result;
	}

    static Bitmap decodeScaledPhoto(InputStream photoDataStream, int reqWidth, int reqHeight){
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass needs a stream that can be rewound and a positive target size.
            // When it is skipped, outWidth and outHeight stay 0, so no inSampleSize is set.
            if (photoDataStream != null && photoDataStream.markSupported() && reqWidth > 0 && reqHeight > 0) {
                options.inJustDecodeBounds = true;
                // Marks with the largest read limit so that reset can rewind after the bounds pass
                // has read the header.
                photoDataStream.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(photoDataStream, null, options);
                try {
                    photoDataStream.reset();
                } catch (IOException e) {
                    return null;
                }
            }

            // Ratios are rounded up. For example, a 300x200 photo with a target of 96 gives
            // heightRatio 3 and widthRatio 4, so inSampleSize becomes 4.
            int heightRatio = (int)Math.ceil(options.outHeight / (float)reqHeight);
            int widthRatio = (int)Math.ceil(options.outWidth / (float)reqWidth);
            // Sampling applies only when the photo is larger than the target in some dimension,
            // and the larger ratio wins.
            if (heightRatio > 1 || widthRatio > 1){
                if (heightRatio > widthRatio)
                    options.inSampleSize = heightRatio;
                else
                    options.inSampleSize = widthRatio;
            }

            options.inJustDecodeBounds = false;
            return BitmapHelper.decodeStream(photoDataStream, null, options);
    }
	
	public static ArrayList<SpeedDialContact> loadRecentCalls(Context context, int count, List<SpeedDialContact> speedDials){
		ArrayList<SpeedDialContact> result = new ArrayList<SpeedDialContact>();
		// A count of 0 returns an empty list without querying.
		if (count != 0)	{
			String[] projection = new String[] {
					"_id",
		            CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.NUMBER,
		            CallLog.Calls.TYPE,
		            CallLog.Calls.DATE,
		            CallLog.Calls._ID};

            Cursor callsCursor = null;

            try {
                // A filtered query is tried first. If it throws, the exception is swallowed; if it
                // throws or returns null, the unfiltered query below is used.
                callsCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI, projection,
                        "logtype = 100",
                        null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
            }
            catch (Exception e) {
            }

            if (callsCursor == null) {
                callsCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI, projection, null, null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
            }

            if (callsCursor != null) {
                // Collect distinct recent calls up to the requested count
			    for (boolean b = callsCursor.moveToFirst(); b; b =
						    callsCursor.moveToNext()) {
				    SpeedDialContact item = fromCallLog(callsCursor);
				    if (item != null)	{
						    // Entries equal to one already collected or to a saved slot are
						    // skipped, comparing by number containment.
						    if (!result.contains(item) && !speedDials.contains(item)){
							    result.add(item);
						    }
				    }
				    // Stops as soon as count distinct entries are collected.
				    if (result.size() >= count)	{
					    break;
				    }
			    }
			        callsCursor.close();
            }
            // Photos are loaded only for the entries returned.
            loadPhotos(context, result);
		}
		return result;
	}

    private static void loadPhoto(Context context, SpeedDialContact contact){
        ContentResolver cr = context.getContentResolver();
        // Lookup is by exact display name. The first matching contact's photo is used, and an
        // entry without a name keeps no photo.
        if (contact.getName() != null) {
            Cursor cursor = cr.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + "=?",
                    new String[]{contact.getName()},
                    null);
            if (cursor.moveToFirst()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                contact.photo = fetchContactPhoto(context, contactId);
            }
            cursor.close();
        }
    }

    public static void saveContactNumber(Context context, String number, int pos){
        // Any position of 0 or more is written, but loadSavedContacts reads back only positions 0
        // to 3. commit writes synchronously.
        if (pos < 0) throw new RuntimeException("pos can't be less then 0!");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString("contacts_number" + pos, number);
        e.commit();
    }

    private static void loadPhotos(Context context, ArrayList<SpeedDialContact> contacts){
        ContentResolver cr = context.getContentResolver();
        for (SpeedDialContact contact : contacts){
            if (contact.getName() != null) {
                Cursor cursor = cr.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        ContactsContract.Contacts.DISPLAY_NAME + "=?",
                        new String[]{contact.getName()},
                        null);
                if (cursor.moveToFirst()) {
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    contact.photo = fetchContactPhoto(context, contactId);
                }
                cursor.close();
            }
        }
    }

    /**
     * Target photo edge in pixels, shared by all calls. -1 means it is not yet computed; 0 makes
     * decodeScaledPhoto skip sampling.
     */
    private static Integer cachedPhotoSize = -1;

    private static Drawable fetchContactPhoto(Context context, long contactId){
        Drawable photo = null;
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(),
                photoUri);

        // Computed once: the light theme's contact icon width first, then the dark theme's,
        // otherwise 0.
        if (cachedPhotoSize == -1)
        {
            if (LockscreenApp.getLightTheme().getContactIcon() != null)
                cachedPhotoSize = LockscreenApp.getLightTheme().getContactIcon().getIntrinsicWidth();
            else if (LockscreenApp.getDarkTheme().getContactIcon() != null)
                cachedPhotoSize = LockscreenApp.getDarkTheme().getContactIcon().getIntrinsicWidth();
            else
                cachedPhotoSize = 0;
        }

        Bitmap avatar = decodeScaledPhoto(photoDataStream, cachedPhotoSize, cachedPhotoSize);
        // The stream is closed here after decoding, not inside decodeScaledPhoto.
        if (photoDataStream != null) {
            try {
                photoDataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Without a decoded bitmap the method returns null.
        if (avatar != null) photo = new BitmapDrawable(context.getResources(), avatar);
        return photo;
    }
	
	private static SpeedDialContact fromCallLog(Cursor callsCursor){
		SpeedDialContact contact = new SpeedDialContact();
		// Reads by projection index: 0 is the call row _id, 1 the cached name, 2 the number, 3 the
		// type and 4 the date.
		contact.contactId = callsCursor.getLong(0);
		contact.mName = callsCursor.getString(1);
		contact.number = callsCursor.getString(2);
		
        // Numbers matched by isUnknownNumber become "unknown". Because equals compares by
        // containment, all such entries count as one caller.
        if (contact.isUnknownNumber()) {
        	contact.number = "unknown";
        }
        int callType = callsCursor.getInt(3);
        // Any type other than incoming or missed is treated as outgoing.
        if (callType == CallLog.Calls.INCOMING_TYPE)
            contact.callType = CallStatus.Incoming;
        else if (callType == CallLog.Calls.MISSED_TYPE)
            contact.callType = CallStatus.Missed;
        else
            contact.callType = CallStatus.Outgoing;
        
        contact.date = callsCursor.getLong(4);
        
		return contact;
	}
	
	public static SpeedDialContact fromContactNumber(Context context, String number){
		SpeedDialContact result = null;

		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
		};
		
		// The stored value is matched against the Phone row _ID, not against a phone number.
		String selection = ContactsContract.CommonDataKinds.Phone._ID + "=?";

		String[] selectionArgs = new String[] { number };
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +
				" ASC";

		Cursor contactCursor = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				selection,
				selectionArgs,
				sortOrder);

        // With no matching row, result stays null.
        if (contactCursor.moveToFirst()) {
            SpeedDialContact item = result = new SpeedDialContact();
            item.contactId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            item.mName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            item.number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            item.callType = CallStatus.None;
            item.date = 0;
            loadPhoto(context, item);
        }

        contactCursor.close();
		return result;
	}
	
	private static int countNulls(List<?> list){
		int result = 0;
		for (Object obj: list)
		{
			if (obj == null)
				++result;
		}
		return result;
	}
	
	public int compareDate(SpeedDialContact c)
	{
		// Newer first: a contact dated 200 compared with one dated 100 returns -1, so it sorts
		// earlier.
		return c.date == this.date ? 0 : this.date > c.date ? -1 : 1;
	}

	@Override
    public int compareTo(Object other) {
        return this.compareDate((SpeedDialContact) other);
    }
	
	@Override
    public boolean equals(Object other) {
        // A null argument gives false; an argument of another type throws ClassCastException. For
        // example, "1234" and "+991234" are equal because the second contains the first.
        SpeedDialContact o = (SpeedDialContact) other;
        return (o != null
                && (o.number.contains(this.number)
                || this.number.contains(o.number)));
    }
	
	public Drawable getPhoto(){
		return photo;
	}
	
	public String getNumber(){
		return number;
	}
	
	public boolean isUnknownNumber() {
		return number.equalsIgnoreCase("-1") ||
				number.equalsIgnoreCase("-2");			
	}
	
	public String getName(){
		return mName;
	}
}

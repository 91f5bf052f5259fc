/*
 * Holds basic profile fields parsed from a Graph API user object, plus a square profile picture.
 * The parsing constructor stores the session, copies the fields with parseFields, then loads the
 * picture through BitmapCache before it returns. The empty constructor leaves every field unset
 * and loads nothing.
 */
package com.evririo.lockscreen.plugins.facebook.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for {@link UserProfile}.
 */
public class Profile {

    private static final String TAG = Profile.class.getSimpleName();

    /**
     * Highest graduation year seen in education; it starts at 0, so the first dated entry always
     * qualifies.
     */
    protected int schoolYear = 0;

    protected String mName, id, firstName, lastName, birthday, hometown, location,
            employer, position, school;
    protected Bitmap picture;
    protected Facebook facebook;

    /**
     * Empty C'tor.
     */
    public Profile() {

    }

    public Profile(Facebook facebook, JSONObject jobject) throws JSONException,
            MalformedURLException, IOException {

        this.facebook = facebook;
        parseProfile(jobject);
    }

    /**
     * name is required and its absence throws. Each other field is read only when present.
     * hometown, location, employer and position take the nested object's name, and only the first
     * work entry is read.
     */
    private void parseFields(JSONObject jDict) throws JSONException {
        if (!jDict.has("name")) {
            throw new JSONException("Haven'n name!");
        }
        mName = jDict.getString("name");
        if (jDict.has("id")) {
            id = jDict.getString("id");
        }
        if (jDict.has("first_name")) {
            firstName = jDict.getString("first_name");
        }
        if (jDict.has("last_name")) {
            lastName = jDict.getString("last_name");
        }
        if (jDict.has("birthday")) {
            birthday = jDict.getString("birthday");
        }
        if (jDict.has("hometown")) {
            hometown = jDict.getJSONObject("hometown").getString("name");
        }
        if (jDict.has("location")) {
            location = jDict.getJSONObject("location").getString("name");
        }
        if (jDict.has("work")) {
            JSONArray workArray = jDict.getJSONArray("work");
            if (workArray.length() >= 1) {
                JSONObject prof = workArray.getJSONObject(0);
                if (prof.has("employer")) {
                    employer = prof.getJSONObject("employer").getString("name");
                }
                if (prof.has("position")) {
                    position = prof.getJSONObject("position").getString("name");
                }
            }
        }
        // Each entry overwrites school when it has no year, or when its year is at least the
        // highest seen so far. Example: [2005 A, 2001 B] gives A and 2005; an undated C after them
        // gives C but keeps 2005. A non-numeric year throws NumberFormatException, which is not a
        // JSONException.
        if (jDict.has("education")) {
            JSONArray eArray = jDict.getJSONArray("education");
            for (int epos = 0; epos < eArray.length(); epos++) {
                JSONObject prof = eArray.getJSONObject(epos);
                if (prof.has("year")) {
                    int gradYear = Integer.parseInt(prof.getJSONObject("year").getString("name"));
                    if (gradYear >= schoolYear) {
                        schoolYear = gradYear;
                        school = prof.getJSONObject("school").getString("name");
                    }
                } else {
                    school = prof.getJSONObject("school").getString("name");
                }
            }
        }
    }

    /**
     * @throws JSONException
     */
    protected void parseProfile(JSONObject profile) throws JSONException {
        parseFields(profile);
        loadPicture();
    }

    /**
     * @return the picture
     */
    public Bitmap getPicture() {
        return picture;
    }

    public void loadPicture() {
        picture = loadImage("square");
    }

    public String getName() {
        return mName;
    }

    /**
     * Loads a profile picture from Facebook.
     */
    protected Bitmap loadImage(String type) {
        // loadPicture passes "square". The Bitmap is loaded in BitmapCache's SYNCHRONOUS mode on
        // the calling thread, between the two log lines.
        String url = "http://graph.facebook.com/" + id + "/picture?type=" + type;

        Log.d(TAG, "Loading image: " + url);
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(url, BitmapCache.LoadMode.SYNCHRONOUS);
        Log.d(TAG, "Finished loading image: " + url);
        return bitmap;
    }

}

package com.evririo.lockscreen.plugins.facebook.data;

import android.os.Bundle;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores entity's profile data, utility methods.
 */
public class UserProfile extends Profile {

    /**
     * @throws JSONException
     * @throws MalformedURLException
     * @throws IOException
     */
    public UserProfile(Facebook facebook, JSONObject jObject) throws JSONException,
            MalformedURLException, IOException {
        super(facebook, jObject);
    }

    /**
     * Requests the profile of the current user.
     *
     * @return the profile, or null if the response could not be parsed
     * @throws RequestException
     * @throws IOException
     */
    public static UserProfile fetch(Facebook facebook) throws RequestException, IOException {
        // Returns null on a malformed URL or unparsable JSON. RequestException and IOException
        // propagate to the caller.
        UserProfile profile = null;
        Bundle params = new Bundle();
        params.putString("fields",
                "name, birthday, hometown, work, location, first_name, last_name, education");

        try {
            String response = facebook.request("me", params);
            JSONObject obj;
            obj = new JSONObject(response);
            // The constructor also loads the profile picture synchronously, so this call blocks on
            // the network twice.
            profile = new UserProfile(facebook, obj);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (RequestException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }
}

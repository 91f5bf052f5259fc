package com.evririo.lockscreen.plugins.flickr;

import java.util.Map;

/**
 * Callback for retrieving user's info from flickr
 */
public interface FlickrCallback {

    /**
     * Called when authorization is done
     */
    void onAuthorizationDone(com.googlecode.flickrjandroid.oauth.OAuth result);

    /**
     * Called when all photoList are in place
     */
    void onLoadingDone(Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> userPhotos);

    /**
     * Called when error has happened while fetching information from network
     */
    void onLoadingFailed();
}

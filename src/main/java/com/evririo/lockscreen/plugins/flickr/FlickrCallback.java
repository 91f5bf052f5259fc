package com.evririo.lockscreen.plugins.flickr;

import java.util.Map;

/**
 * Callback for retrieving user's info from flickr
 */
public interface FlickrCallback {

    /**
     * Called when authorization is done
     */
    void onAuthorizationDone(com.d.a.d.a_2 result);

    /**
     * Called when all photoList are in place
     */
    void onLoadingDone(Map<com.d.a.b.a_2, com.d.a.f.e> userPhotos);

    /**
     * Called when error has happened while fetching information from network
     */
    void onLoadingFailed();
}

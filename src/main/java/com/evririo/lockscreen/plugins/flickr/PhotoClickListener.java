/*
 * Click handler for a photo row. It opens the Flickr page of the row's current photo, using the
 * photo's owner id and photo id.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.view.View;

class PhotoClickListener implements android.view.View.OnClickListener {
    final PhotosAdapter context;
    final com.googlecode.flickrjandroid.photos.Photo photo;


    PhotoClickListener(PhotosAdapter context, com.googlecode.flickrjandroid.photos.Photo photo) {
        this.context = context;
        this.photo = photo;
    }

    @Override
    public void onClick(View v) {
        FlickrHelper.openPhotoPage(context.mContext, photo.getOwner().getId(), photo.getId());

    }
    }

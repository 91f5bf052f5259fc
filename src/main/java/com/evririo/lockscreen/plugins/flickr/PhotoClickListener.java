package com.evririo.lockscreen.plugins.flickr;

import android.view.View;

class PhotoClickListener implements android.view.View.OnClickListener {
    final PhotosAdapter context;
    final com.d.a.f.c photo;


    PhotoClickListener(PhotosAdapter context, com.d.a.f.c photo) {
        this.context = context;
        this.photo = photo;
    }

    @Override
    public void onClick(View v) {
        // Opens the page of the photo the row showed when the row was bound.
        FlickrHelper.openPhotoPage(context.mContext, photo.b().a(), photo.a());

    }
    }

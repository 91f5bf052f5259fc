/*
 * Looks up a track in the device's MediaStore audio catalog by exact artist and title, returning
 * either its album id or its duration, and loads album art for an album id as a drawable. Callers
 * use findAlbumId first and pass only a positive id on to loadAlbumArt. Every method catches all
 * exceptions and returns a neutral value instead: null for art and 0 for an id or duration.
 * Callers must therefore read 0 or null as "not found".
 */
package com.evririo.lockscreen.plugins.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

public class MediaLookup {
    /**
     * Appends the album id to the album-art content URI and decodes that stream into a
     * BitmapDrawable built with the context's resources.
     */
    public static Drawable loadAlbumArt(final Context c, final long albumIndex) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumIndex);
        ContentResolver res = c.getContentResolver();
        Drawable result = null;
        // Try-with-resources closes the stream. If the album has no art, openInputStream throws,
        // the empty catch runs and null is returned.
        try (InputStream in = res.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            result = new BitmapDrawable(c.getResources(), bitmap);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Matches only rows flagged as music whose ARTIST and TITLE equal the given values, and reads
     * ALBUM_ID from the first row as an int. With no match or any exception it returns 0.
     */
    public static int findAlbumId(Context cx, String track, String artist) {
        try {
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // The placeholders bind artist and track as arguments, so quotes in a title cannot
            // change the SQL.
            String musicSelection = MediaStore.Audio.Media.IS_MUSIC + "=? AND " + MediaStore.Audio.Media.ARTIST + "=? AND " + MediaStore.Audio.Media.TITLE + "=?";
            String[] selectionArgs = {"1", artist, track};

            Cursor musicCursor = cx.getContentResolver().query(musicUri, proj, musicSelection, selectionArgs, null);
            int result = 0;
            // If several rows match, only the first in the provider's default order is used,
            // because the sort order is null.
            if (musicCursor.moveToFirst()) {
                result = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            }
            musicCursor.close();

            return result;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs the same exact artist-and-title query but reads DURATION in milliseconds. A missing
     * duration makes parseLong throw, and the catch then returns 0.
     */
    public static long findTrackDuration(Context cx, String track, String artist) {
        try {
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION
            };
            final String musicSelection = MediaStore.Audio.Media.IS_MUSIC + "=? AND " + MediaStore.Audio.Media.ARTIST + "=? AND " + MediaStore.Audio.Media.TITLE + "=?";
            final String[] selectionArgs = {"1", artist, track};

            Cursor musicCursor = cx.getContentResolver().query(musicUri, proj, musicSelection, selectionArgs, null);
            long result = 0;
            if (musicCursor.moveToFirst()) {
                result = Long.parseLong(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
            }
            musicCursor.close();
            return result;
        } catch (Exception e) {
            return 0;
        }
    }

}

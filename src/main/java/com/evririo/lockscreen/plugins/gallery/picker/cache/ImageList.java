/*
 * Loads ImageEntry records (path, ID, orientation) from the external MediaStore images table into
 * an in-memory list, newest ID first. One constructor keeps every image whose parent directory
 * matches a folder; the other keeps the rows whose DATA equals one of the given paths. Both go
 * through queryImages, which clears the list and stores column indexes in fields that the caller
 * then reads while walking the cursor. The accessors read the list by position.
 */
package com.evririo.lockscreen.plugins.gallery.picker.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.util.ArrayList;
import java.util.List;

public class ImageList {

    private List<ImageEntry> images;
    private ContentResolver resolver;
    private Context mContext;

    // Holds indexes of columns.
    private int dataColumn;
    private int idColumn;
    private int orientationColumn;

    /**
     * Each image is described with
     * - path
     * - ID
     * - orientation
     */
    public static class ImageEntry {

        public String path;
        public int orientation;
        /**
         * MediaStore row ID; ThumbnailCache uses it as the cache key and to fetch the thumbnail.
         */
        public int mId;

        public ImageEntry(String path, int id, int orientation) {
            this.path = path;
            this.mId = id;
            this.orientation = orientation;
        }

        @Override
        public String toString() {
            return "ID{" + path + "@" + mId + "}";
        }

    }

    public ImageList(Context context, String folderPath) {
        images = new ArrayList<ImageEntry>();
        mContext = context;
        resolver = mContext.getContentResolver();
        loadFolder(folderPath);
    }

    public ImageList(Context context, List<String> paths) {
        images = new ArrayList<ImageEntry>();
        mContext = context;
        resolver = mContext.getContentResolver();

        // One placeholder per path: for three paths the loop runs for i = 0 and 1, adding "DATA=?
        // OR " twice, and the final clause takes args[2].
        String[] args = new String[paths.size()];
        // An empty list runs no query and leaves the image list empty.
        if (!paths.isEmpty()) {
            String selection = "";
            int i = 0;
            for (; i != paths.size() - 1; ++i) {
                selection += ImageColumns.DATA + "=? OR ";
                args[i] = paths.get(i);
            }
            selection += ImageColumns.DATA + "=?";
            args[i] = paths.get(i);

            Cursor cursor = queryImages(selection, args);
            // On a failed query the list simply stays empty.
            if (cursor != null) {
                for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                    images.add(new ImageEntry(cursor.getString(dataColumn),
                            cursor.getInt(idColumn), cursor.getInt(orientationColumn)));
                }
                cursor.close();
            }
        }
    }

    /**
     * Querying images in MediaStore
     * @param selection Selection clause or <code>null</code>.
     * @param selectionArgs Arguments of the selection clause or <code>null</code>.
     * @return Cursor or <code>null</code> if the query failed.
     */
    private Cursor queryImages(String selection, String[] selectionArgs) {
        String[] projection = {
                ImageColumns.DATA,
                ImageColumns._ID,
                ImageColumns.ORIENTATION
        };
        Cursor result = resolver.query(
                (Uri)MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                ImageColumns._ID + " DESC"
                );
        if (result != null) {
            // Clearing only on success means a failed reload in loadFolder keeps the images
            // already loaded.
            images.clear();

            // These fields are valid only for the cursor just returned, so the caller must read
            // rows before issuing another query.
            dataColumn = result.getColumnIndexOrThrow(ImageColumns.DATA);
            idColumn = result.getColumnIndexOrThrow(ImageColumns._ID);
            orientationColumn = result.getColumnIndexOrThrow(ImageColumns.ORIENTATION);

        } else {
            result =  null;
        }

        return result;
    };

    private boolean matchesFolder(String folderPath, String imagePath) {
        String location = FolderScanner.parentDirectory(imagePath);

        // Compares the exact parent, ignoring case: "/a/B/c.jpg" matches "/A/b" but not "/a", so
        // subfolders are excluded.
        return (location != null && folderPath != null) &&
                location.equalsIgnoreCase(folderPath);
    }

    /**
     * Gets list of images in specified folder.
     * @param folderPath Full path to the folder.
     */
    public void loadFolder(String folderPath) {
        // Queries the whole table without a selection and filters by folder here, row by row.
        Cursor cursor = queryImages(null, null);

        // Walk through all rows
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(dataColumn);

                if (matchesFolder(folderPath, path)) {
                    ImageEntry image = new ImageEntry(path,
                            cursor.getInt(idColumn),
                            cursor.getInt(orientationColumn));

                    images.add(image);
                }

            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Creates copy of current list.
     * @return Current list of images.
     */
    @SuppressWarnings("unchecked")
    public List<ImageEntry> copyImages() {
        // Gives a new list holding the same ImageEntry objects; the cast holds because both
        // constructors create an ArrayList.
        return (List<ImageEntry>)((ArrayList<ImageEntry>)images).clone();
    }

    /**
     * @return Number of files in folder.
     */
    public int getCount() {
        return images.size();
    }

    /**
     * Index is a position in the ID-descending list; out-of-range values throw from ArrayList.get.
     */
    public int getId(int i) {
        return images.get(i).mId;
    }

    public int getOrientation(int i) {
        return images.get(i).orientation;
    }

    public String getPath(int i) {
        return images.get(i).path;
    }

}

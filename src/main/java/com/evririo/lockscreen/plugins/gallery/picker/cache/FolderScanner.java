/*
 * Groups the images in the external MediaStore images table by parent directory, counting each
 * folder's files and how many of them appear in the selected-path list that ImageAdapter loads.
 * scan() loads that list first, then queryImages opens a cursor and records its column indexes in
 * fields, and each row is passed to addFile, which updates a TreeMap keyed by folder path.
 * getFolders returns a new path-sorted map, so scan must run before it yields anything.
 */
package com.evririo.lockscreen.plugins.gallery.picker.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;

import com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FolderScanner {

	private Context mContext;
	private Cursor mCursor;
	private Map<String, FolderInfo> folders;
	/**
	 * Filled by scan before any row is added; addFile compares every file's full path against each
	 * entry.
	 */
	private ArrayList<String> selectedPaths = null;

	// Holds indexes of columns.
    private int dataColumn;
    private int idColumn;
    private int orientationColumn;

	/**
	 * Structure to hold folder info.
	 */
	public static class FolderInfo {
		public int selectedCount;
		public int fileCount;
		/**
		 * Starts as the first file seen in the folder and is replaced by every selected file found
		 * after it.
		 */
		public ImageList.ImageEntry coverImage;

		@Override
		public String toString() {
			return "FS{ mFileCount = " + fileCount + "; mSelectedFileCount = " + selectedCount + " }";
		}

	}

	public FolderScanner(Context context) {
		mContext = context;
		folders = new TreeMap<String, FolderInfo>();
	}

	/**
	 * Obtains full path of directory from the full file path
	 * @return Full path or <code>null</code>
	 */
	public static String parentDirectory(String filePath) {
		String result = null;

		if (filePath != null) {
		    // Cuts at the last slash, so "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM"; a path with no
		    // slash gives null and addFile skips it.
		    int index = filePath.lastIndexOf('/');
		    if (index >= 0) {
		        result = filePath.substring(0, index);
		    }
		}

		return result;
	}

	/**
	 * Add one file into appropriate folder.
	 * @param filePath Full path of the file.
	 */
	private void addFile(String filePath, int id, int orientation) {
		if (filePath == null) {
			return;
		}

		String folder = parentDirectory(filePath);

		if (folder == null) {
			return;
		}

		ImageList.ImageEntry image = new ImageList.ImageEntry(filePath, id, orientation);

		// Get folder entry
		FolderInfo entry = null;
		// A new folder's cover is its first file, and because rows arrive in descending ID order,
		// that is the folder's highest-ID image.
		if (folders.containsKey(folder)) {
			entry = folders.get(folder);
		} else {
			entry = new FolderInfo();
			entry.coverImage = image;
		}

		// Increment counter
		++entry.fileCount;

		// A match both counts and takes over the cover, so the cover ends as the last selected
		// file seen; break stops a path listed twice from counting twice.
		for (String str : selectedPaths) {
			if (str.equals(filePath)) {
				++entry.selectedCount;
				entry.coverImage = image;
				break;
			}
		}

		// Needed for new folders; for an existing one it only re-stores the same object.
		folders.put(folder, entry);
	}

	/**
	 * Querying images in MediaStore
	 * @return <code>true</code> in case of successful query.
	 */
    private boolean queryImages() {
        String[] projection = {
                ImageColumns.DATA,
                MediaColumns.TITLE,
                ImageColumns._ID,
                ImageColumns.ORIENTATION
        };
        // The descending ID order decides which file becomes a folder's default cover in addFile.
        Cursor cursor = mContext.getContentResolver().query(
                (Uri)MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                ImageColumns._ID + " DESC" // Sort List by ID descending (latest first)
                );
        if (cursor != null) {
            dataColumn = cursor.getColumnIndexOrThrow(ImageColumns.DATA);
            idColumn = cursor.getColumnIndexOrThrow(ImageColumns._ID);
            orientationColumn = cursor.getColumnIndexOrThrow(ImageColumns.ORIENTATION);
        } else {
            mCursor = null;
            return false;
        }

        mCursor = cursor;
        return true;
    }

    public Map<String, FolderInfo> getFolders() {
    	return new TreeMap<String, FolderInfo>(folders);
    }

    /**
     * Scans folders for images.
     */
	public void scan() {
		selectedPaths = ImageAdapter.loadSelectedPaths(mContext);

        if (queryImages()) {
            // Cleared only after a successful query, so a failed query keeps the previous scan's
            // folders.
            folders.clear();

            if (mCursor.moveToFirst()) {
                do {
                    addFile(mCursor.getString(dataColumn),
                    		mCursor.getInt(idColumn),
                    		mCursor.getInt(orientationColumn));
                } while(mCursor.moveToNext());
            }
            mCursor.close();
        }
	}

}

package com.evririo.lockscreen.plugins.gallery.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.gallery.picker.cache.FolderScanner;
import com.evririo.lockscreen.plugins.gallery.picker.cache.ImageList;
import com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Adapter, which handles the visible folder list, containing all contained folders, the amount of images in every folder and the amount of selected images in each folder.
 */
public class FolderAdapter extends ArrayAdapter<Pair<String, FolderScanner.FolderInfo>> // $codepro.audit.disable largeNumberOfFields
{
	private ThumbnailCache bitmapLoader;
	/**
	 * This Handler is bound to the thread that creates the adapter. Loader callbacks post their
	 * refreshes through it.
	 */
	Handler mHandler = new Handler();
	private Map<ImageView, Integer> viewPositions = new HashMap<ImageView, Integer>();

	/**
	 * The Default constructor
	 * @param context
	 * @param folders the folder list, whose adapter has to be created.
	 * @param cache
	 */
	public FolderAdapter(Context context, Map<String, FolderScanner.FolderInfo> folders, ThumbnailCache.BitmapLruCache cache) // $codepro.audit.disable largeNumberOfParameters
	{
		// Resource 0 is never used, because getView inflates each row itself.
		super(context, 0);

		ArrayList<ImageList.ImageEntry> coverPaths = new ArrayList<ImageList.ImageEntry>();

		// Rows and covers are added in the same key order, so adapter position i matches loader
		// index i.
		for (String path : folders.keySet())
		{
			Pair<String, FolderScanner.FolderInfo> folder = new Pair<String, FolderScanner.FolderInfo>(path, folders.get(path));
			add(folder);
			// Collect all cover images for better bitmap memory management
			coverPaths.add(folders.get(path).coverImage);
		}

		bitmapLoader = new ThumbnailCache(getContext(), coverPaths, cache);
		bitmapLoader.setListener(new FolderLoadListener(this));
	}

	/**
	 * The argument is matched against the ids stored by getView and passed to getThumbnailById, so
	 * it is a loader id, not a list position.
	 */
	final synchronized void refreshThumbnail(int position)
	{
		if (viewPositions.containsValue(Integer.valueOf(position)))
		{
			// Find the first view that displays the requested position
			for (ImageView view : viewPositions.keySet())
			{
				if (viewPositions.get(view).intValue() == position)
				{
					// Assign the new bitmap to this view
					view.setImageBitmap(bitmapLoader.getThumbnailById(position));
					view.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Returns the filename.
	 * @param path the complete image path.
	 * @return the image filename.
	 */
	public String getFileName(String path)
	{
		if (path == null)
			return null;
		// Returns the text after the last slash, or the whole string when there is none.
		// "/sdcard/DCIM/Camera" gives "Camera"; a trailing slash gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// inflate new if not present
		if (convertView == null)
		{
			convertView = LinearLayout.inflate(getContext(), R.layout.ct_pg_folder_item, null);
		}

		// get view components
		Pair<String, FolderScanner.FolderInfo> folder = (Pair<String, FolderScanner.FolderInfo>) getItem(position);

		TextView tvName = (TextView) convertView.findViewById(R.id.folder_name);
		TextView tvFiles = (TextView) convertView.findViewById(R.id.folder_files);
		TextView tvSelFiles = (TextView) convertView.findViewById(R.id.folder_selected_files);
		// This view is also the key for its thumbnail id below. Recycling a row replaces the old
		// id, so a late thumbnail only reaches a view still bound to it.
		ImageView iv = (ImageView) convertView.findViewById(R.id.folder_image);

		// set new data
		tvName.setText(getFileName(folder.first));
		tvFiles.setText(getContext().getString(R.string.pg_files) + " : " + folder.second.fileCount);
		tvSelFiles.setText(getContext().getString(R.string.pg_selected_files) + " : " + folder.second.selectedCount);

		// get image thumbnail
		Bitmap viewBitmap = bitmapLoader.getThumbnailAt(position);

		// set new image to imageview
		if (viewBitmap != null)
		{
			iv.setVisibility(View.VISIBLE);
			iv.setImageBitmap(viewBitmap);
		}
		else
		{
			// A folder whose cover is not loaded yet shows no image.
			iv.setVisibility(View.GONE);
		}

		// save the current view position (for later refreshing after image load)
		viewPositions.put(iv, Integer.valueOf(bitmapLoader.getIdAt(position)));

		return convertView;
	}
}

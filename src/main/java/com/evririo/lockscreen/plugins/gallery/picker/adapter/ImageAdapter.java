/*
 * Backs the image grid and owns the persisted selection. The selection is held in memory as a list
 * of paths: it is loaded from SharedPreferences during setup, changed by toggleSelection and
 * clearSelection, and written back by saveSelection as image_count plus indexed filename_, id_ and
 * angle_ keys. The static helpers read the same store and its changed flag. saveSelection and
 * removeMissingImages set that flag; consumeChangedFlag or clearChangedFlag reset it. When a
 * ThumbnailCache entry finishes loading, ImageLoadListener posts a refresh that finds the
 * ImageView last bound to that id.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.gallery.picker.cache.ImageList;
import com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter // $codepro.audit.disable largeClass, largeNumberOfMethods
{
	private ImageList imageList;
	private Context mContext;

	private ThumbnailCache bitmapLoader;

	private ArrayList<String> selectedPaths;

	/**
	 * Created with the adapter, so it posts to the thread that built it; thumbnail refreshes run
	 * there.
	 */
	Handler mHandler = new Handler();

	/**
	 * Maps each bound ImageView to the thumbnail id it last showed; a recycled view overwrites its
	 * own entry, so each view keys only its current cell.
	 */
	private Map<ImageView, Integer> viewPositions = new HashMap<ImageView, Integer>();

	/**
	 * Preferences file used by every read and write here, always opened in multi-process mode.
	 */
	private static final String IMAGE_SAVEMENT = "personal_images";
	/**
	 * The constructor.
	 * @param c the context
	 * @param path the selected path.
	 */
	public ImageAdapter(Context c, String path, ThumbnailCache.BitmapLruCache cache)
	{
		imageList = new ImageList(c, path);
		
		setupLoader(c, cache);
	}

	public ImageAdapter(Context c, List<String> paths, ThumbnailCache.BitmapLruCache cache)
	{
		imageList = new ImageList(c, paths);
		
		setupLoader(c, cache);
	
	}
	
	public synchronized static void clearChangedFlag(Context c)
	{
		SharedPreferences savedImages = c.getSharedPreferences(IMAGE_SAVEMENT,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = savedImages.edit();
		edit.putBoolean("m_gallery_cahnged_key", false);
		edit.commit();
	}
	
	/**
	 * Reads image_count, then filename_0 up to filename_(count-1); keys beyond the count are
	 * ignored, and a missing count yields an empty list.
	 */
	public synchronized static ArrayList<String> loadSelectedPaths(Context c)
	{
		ArrayList<String> selectedPaths = new ArrayList<String>();
		
		SharedPreferences imagesSaved = c.getSharedPreferences(IMAGE_SAVEMENT, Context.MODE_MULTI_PROCESS );
		int num_entries = imagesSaved.getInt("image_count", 0);
		for (int i=0; i < num_entries; i++)
		{
			String path = imagesSaved.getString("filename_" + i, "");
			selectedPaths.add(path);
		}
		
		return selectedPaths;
	}
	
	/**
	 * Same walk as loadSelectedPaths, but also reads id_ and angle_, defaulting to -1 and 0 when
	 * absent.
	 */
	public synchronized static ArrayList<ImageList.ImageEntry> loadImageEntries(Context c)
	{
		ArrayList<ImageList.ImageEntry> selectedEntries = new ArrayList<ImageList.ImageEntry>();
		
		SharedPreferences imagesSaved = c.getSharedPreferences(IMAGE_SAVEMENT, Context.MODE_MULTI_PROCESS );
		int num_entries = imagesSaved.getInt("image_count", 0);
		for (int i=0; i < num_entries; i++)
		{
			String path = imagesSaved.getString("filename_" + i, "");
			int id = imagesSaved.getInt("id_" + i, -1);
			int orientation = imagesSaved.getInt("angle_" + i, 0);
			
			ImageList.ImageEntry entry = new ImageList.ImageEntry(path, id, orientation);
			selectedEntries.add(entry);
			
		}
		
		return selectedEntries;
	}
	
	
	public static void removeMissingImages(Context ctx)
	{
		ArrayList<ImageList.ImageEntry> entries = loadImageEntries(ctx);
		ArrayList<ImageList.ImageEntry> working = new ArrayList<ImageList.ImageEntry>();
		
		// Returns without writing while external storage is not mounted, so no entry is discarded
		// during that time.
		if (!Environment.getExternalStorageState()
				.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return;
		
		boolean hasChanged = false;
		for (ImageList.ImageEntry entry : entries)
		{
			File file = new File(entry.path);
			if (file.exists())
			{
				working.add(entry);
			}
			else
			{
				hasChanged = true;
			}
		}
		
		
		SharedPreferences imagesSaved = ctx.getSharedPreferences(IMAGE_SAVEMENT, Context.MODE_MULTI_PROCESS );
		SharedPreferences.Editor edit = imagesSaved.edit();
		
		// Survivors are rewritten from index 0: five entries with indexes 1 and 3 missing become
		// indexes 0 to 2 with image_count 3; old keys 3 and 4 remain but are never read.
		for (int i=0; i < working.size(); i++)
		{
			ImageList.ImageEntry entry = working.get(i);
			edit.putString("filename_" + i, entry.path);
			edit.putInt("id_" + i, entry.mId);
			edit.putInt("angle_" + i, entry.orientation);
		}
		edit.putInt("image_count", working.size());
		// Set to whether anything was dropped, so a pass that drops nothing also clears a pending
		// flag.
		edit.putBoolean("m_gallery_cahnged_key", hasChanged);
		edit.commit();
	}
	
	
	/**
	 * Reads and resets the flag in one synchronized call, so a second call returns false until
	 * something sets the flag again.
	 */
	public synchronized static boolean consumeChangedFlag(Context c)
	{
		SharedPreferences savedImages = c.getSharedPreferences(IMAGE_SAVEMENT,
				Context.MODE_MULTI_PROCESS);
		boolean isChanged = savedImages.getBoolean("m_gallery_cahnged_key",false);
		
		SharedPreferences.Editor edit = savedImages.edit();
		edit.putBoolean("m_gallery_cahnged_key", false);
		edit.commit();

		return isChanged;
	}
	
	
	/**
	 * mContext must be assigned before the selection is loaded through it; the listener is
	 * registered last.
	 */
	private void setupLoader(Context c, ThumbnailCache.BitmapLruCache cache)
	{
		bitmapLoader = new ThumbnailCache(c, imageList.copyImages(), cache);
		
		this.mContext = c;
		selectedPaths = loadSelectedPaths(mContext);
		
		bitmapLoader.setListener(new ImageLoadListener(this));
	}

	// true, if a current selection is not found among the saved ones
	private synchronized boolean hasSelectionChanged() // $codepro.audit.disable
	{
		// An empty current selection differs only when the stored list is not empty. Otherwise it
		// differs when the counts differ or a current path, ignoring case, is absent from the stored list.
		boolean differs = false;
		List<String> working = loadSelectedPaths(mContext);
		if (selectedPaths.size() != 0 || working.size() != 0)
		{
			differs = (selectedPaths.size() != working.size());

			// Example: stored [a, b] and current [b, c] have equal counts; b is found but c is
			// not, so the result is true.
			if (!differs)
			{
				for (String sp : selectedPaths)
				{
					differs = true;
					for (String orig : working)
					{
						if (sp.equalsIgnoreCase(orig))
						{
							differs = false;
							break;
						}
					}
					if (differs)
					{
						break;
					}
				}
			}
		}
		return differs;
	}

	/**
	 * position is a thumbnail id from the cache listener, matched against the ids recorded in
	 * getView; only the first view showing it is updated, and nothing happens if no bound view
	 * shows it.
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
					break;
				}
			}
		}
	}

	/**
	 * Sets the image to selected or not.
	 * @param view the image view.
	 * @param add true to mark it as selected.
	 */
	public void setSelectedBackground(View view,boolean add)
	{
		if(add)
			view.setBackgroundColor(Color.rgb(12,139,171));
		else
			view.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Reset all selected images
	 */
	public synchronized void clearSelection()
	{
		// Only the in-memory list is cleared; storage changes when saveSelection runs.
		selectedPaths.clear();
	}

	/**
	 * Updates the currently selected images.
	 */
	public synchronized void saveSelection()
	{
		// Paths whose files no longer exist are dropped first, so they are neither compared nor
		// saved.
		ArrayList<String> selectedPathsTemp = new ArrayList<String>();

		for (String selection : selectedPaths)
		{
			File f = new File(selection);

			if(f.exists())
			{
				selectedPathsTemp.add(selection);
			}
		}
		selectedPaths = selectedPathsTemp;

		//check, if the selection changed
		boolean isChanged = hasSelectionChanged();
		Log.d("isChanged", isChanged + "");

		// hasSelectionChanged ran before this editor writes, so it compared against the list still
		// in storage; the ImageList rebuilt from the paths supplies each image's id and
		// orientation.
		ImageList selectedImages = new ImageList(mContext, selectedPaths);

		SharedPreferences imagesSaved = mContext.getSharedPreferences(IMAGE_SAVEMENT, Context.MODE_MULTI_PROCESS );
		SharedPreferences.Editor edit = imagesSaved.edit();

		for (int i=0; i < selectedImages.getCount(); i++)
		{
			edit.putString("filename_" + i, selectedImages.getPath(i));
			edit.putInt("id_" + i, selectedImages.getId(i));
			edit.putInt("angle_" + i, selectedImages.getOrientation(i));
		}
		edit.putInt("image_count", selectedImages.getCount());
		
		// The flag is only raised here, never lowered, so a pending change survives an unchanged
		// save until it is consumed or cleared.
		if (isChanged)
		{
			edit.putBoolean("m_gallery_cahnged_key", true);
		}

		edit.commit(); // $codepro.audit.disable empty

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return imageList.getCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{
		// Items are the cached thumbnails for each position, and each id is simply the position.
		return bitmapLoader.getThumbnailAt(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		View view;
		if (convertView == null)
		{ // if it's not recycled, initialize some attributes
			view = ImageView.inflate(mContext, R.layout.ct_pg_image_item, null);
		}
		else
		{
			view = convertView;
		}
		imageView = (ImageView)view.findViewById(R.id.image_conteiner);
		imageView.setImageBitmap(bitmapLoader.getThumbnailAt(position));

		// The cell is highlighted when its path equals any selected path, ignoring case.
		boolean selContains = false;
		
		// image from this position should be selected
		for (String s : selectedPaths)
		{
			if(imageList.getPath(position).equalsIgnoreCase(s))
			{
				selContains=true;
				break;
			}
		}

		setSelectedBackground(view,selContains);

		// Records the id this view now shows, so a later refreshThumbnail can find it.
		viewPositions.put(imageView, Integer.valueOf(bitmapLoader.getIdAt(position)));

		return view; // $codepro.audit.disable UI5

	}

	//handles when image is clicked.
	public void openImage(int position) // $codepro.audit.disable
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + imageList.getPath(position)), "image/*"); // $codepro.audit.disable defaultEncoding

		mContext.startActivity(intent);
	}

	//toggles the selected state. returns true for selection and false for deselection
	public synchronized boolean toggleSelection(int position)
	{
		// Uses exact, case-sensitive list membership; removal drops only the first occurrence of
		// the path.
		boolean selectionAdded = false;

		if(!selectedPaths.contains(imageList.getPath(position)))
		{
			selectedPaths.add(imageList.getPath(position));
			selectionAdded = true;
		}
		else
		{
			selectedPaths.remove(imageList.getPath(position));
			selectionAdded = false;
		}

		return selectionAdded;
	}

}

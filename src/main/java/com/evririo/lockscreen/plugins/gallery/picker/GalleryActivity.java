/*
 * Hosts a two-page picker in a ViewFlipper: a folder list, and an image grid showing either one
 * folder or the saved selection. Listener classes call back into its package-visible fields and
 * methods: a folder tap or the show-selected button builds a new ImageAdapter, sets forward
 * animations and flips ahead. Back on the grid page saves the selection, rescans folders and flips
 * back. The thumbnail caches are static, so adapters from later instances in the same process
 * reuse them.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.FolderAdapter;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter;
import com.evririo.lockscreen.plugins.gallery.picker.cache.FolderScanner;
import com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache;

import java.util.List;

public class GalleryActivity extends Activity
{
	ViewFlipper viewFlipper;
	private int screenWidth;
	FolderAdapter folderAdapter;
	ImageAdapter imageAdapter;
	private Toast toast;
	private FolderScanner folderScanner;

	/**
	 * Created only on the first onCreate in the process and reused by later instances, so decoded
	 * thumbnails stay available after the activity is recreated.
	 */
	private static ThumbnailCache.BitmapLruCache imageCache;
	private static ThumbnailCache.BitmapLruCache folderCache;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {    
    	super.onCreate(savedInstanceState);
    	 // Requests hardware-accelerated drawing only on API levels above 11.
    	 if (Build.VERSION.SDK_INT > 11)
    	 { 
    		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
    	 }
    	
    	if (imageCache == null)
		{
			imageCache = ThumbnailCache.BitmapLruCache.createWithMemoryBudget(this, 3);
		}

		if (folderCache == null)
		{
			folderCache = ThumbnailCache.BitmapLruCache.createWithMemoryBudget(this, 10);
		}

		setContentView(R.layout.ct_pg_gallery_activity);

		viewFlipper = (ViewFlipper) findViewById(R.id.main_flipper);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		setupFolders();
    }

	@Override
    protected void onDestroy()
    {
		android.os.Process.killProcess(android.os.Process.myPid());
    	
		super.onDestroy();
    }

	
	/*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyUp()
     */
   	@Override
   	public boolean onKeyUp(int keyCode, KeyEvent event)
   	{
   		// Once the flipper exists, every key-up is reported as handled; only Back acts, and it is
   		// ignored while a flip is running.
   		if (viewFlipper != null)
   		{
   			if (KeyEvent.KEYCODE_BACK == keyCode)
   			{
   				if (!viewFlipper.isFlipping())
   				{
   					// On the image grid, Back saves and returns to the folder list; on the folder
   					// list it closes the activity.
   					if (viewFlipper.getCurrentView() == findViewById(R.id.main_images))
   					{
   						navigateBack(true);
   					}
   					else
   					{
   						this.finish();
   					}
   				}
   			}
   			return true;
   		}
   		else
   		{
   			return false;
   		}
    }
	
	/**
	 * Builds a fresh adapter for the folder and binds it to the grid; deselect-all is hidden
	 * because it belongs to the selected-images view.
	 */
	final void openFolder(String path)
	{
		imageAdapter = new ImageAdapter(this, path, imageCache);
		setupImages();
		findViewById(R.id.btn_deselect_all).setVisibility(View.GONE);
	}

	
	/**
	 * Determines, if the user changed the selected images. This flag will be reset after reading this information.
	 * @param context
	 * @return true, if the images were changed.
	 */
	public static boolean isGalleryChanged(Context context)
	{
		return ImageAdapter.consumeChangedFlag(context);
	}
	
	
	/**
	 * Reset the internal flag, which marks changes on the selected images.
	 */
	public static void clearGalleryChanged(Context context)
	{
		ImageAdapter.clearChangedFlag(context);
	}
	
	/**
	 * Scans and replaces the list adapter on every call, so after navigateBack saves a selection
	 * the list is rebuilt from a fresh scan.
	 */
	private void setupFolders()
    {
		folderScanner = new FolderScanner(this);
		folderScanner.scan();
    	ListView lvFolders = (ListView) findViewById(R.id.folder_list);
    	folderAdapter = new FolderAdapter(this, folderScanner.getFolders(), folderCache);
    	lvFolders.setAdapter(folderAdapter);
    	lvFolders.setOnItemClickListener(new FolderItemClickListener(this));
    	
    	View btnShowSel = findViewById(R.id.btn_show_selected);
		btnShowSel.setOnClickListener(new SelectedButtonListener(this));
    }
	
	/**
	 * Listeners read activity.imageAdapter at click time, so they act on whichever adapter was
	 * bound here most recently.
	 */
	private void setupImages()
    {
    	GridView gvImages = (GridView) findViewById(R.id.image_grid);
    	gvImages.setAdapter(imageAdapter);
    	gvImages.setOnItemClickListener(new ImageClickListener(this));
    	gvImages.setOnItemLongClickListener(new ImageLongClickListener(this));
    }
	
	/**
	 * Call before showNext so the flip uses these: the new page enters from the right while the
	 * old one leaves to the left.
	 */
	final void setForwardAnimations()
	{
		viewFlipper.setInAnimation(slideInFromRight(screenWidth));
		viewFlipper.setOutAnimation(slideOutToLeft(screenWidth));
	}
	
	private void setBackAnimations()
	{
		viewFlipper.setInAnimation(slideInFromLeft(screenWidth));
		viewFlipper.setOutAnimation(slideOutToRight(screenWidth));
	}
	
	final void showSelected(List<String> selectedPaths)
	{
		imageAdapter = new ImageAdapter(this, selectedPaths, imageCache);
		setupImages();
		findViewById(R.id.btn_deselect_all).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_deselect_all).setOnClickListener(new DeselectAllListener(this));
	}
	
	/**
	 * Example: with a 1080-pixel screen the view starts 1080 pixels right and reaches 0 in 500 ms;
	 * fillAfter is off, so no offset remains afterwards.
	 */
	private Animation slideInFromRight(int width)
	{
		TranslateAnimation inFromRight = new TranslateAnimation(width, 0, 0, 0);
		inFromRight.setFillAfter(false);
		inFromRight.setDuration(500);
		return inFromRight;
	}

	private Animation slideOutToLeft(int width)
	{
		TranslateAnimation outToLeft = new TranslateAnimation(0, -width, 0, 0);
		outToLeft.setFillAfter(false);
		outToLeft.setDuration(500);
		return outToLeft;
	}

	private Animation slideInFromLeft(int width)
	{
		TranslateAnimation inFromLeft = new TranslateAnimation(-width, 0, 0, 0);
		inFromLeft.setFillAfter(false);
		inFromLeft.setDuration(500);
		return inFromLeft;
	}

	private Animation slideOutToRight(int width)
	{
		TranslateAnimation outtoRight = new TranslateAnimation(0, width, 0, 0);
		outtoRight.setFillAfter(false);
		outtoRight.setDuration(500);
		return outtoRight;
	}
	
	/**
	 * Only when forward is true and a grid has been opened is the selection written to preferences
	 * and the folder list rebuilt before flipping back.
	 */
	private void navigateBack(boolean forward)
	{
		if (forward)
		{
			if (imageAdapter != null)
			{
				imageAdapter.saveSelection();
				setupFolders();
			}
		}
		setBackAnimations();
		viewFlipper.showPrevious();
		
	}
	
	/**
	 * Reuses one Toast and only swaps its text, so quick successive messages replace each other
	 * instead of queuing.
	 */
	public void showMessage(String message)
	{
		if (toast == null)
		{
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT); // $codepro.audit.disable
		}
		else
		{
			toast.setText(message);
		}
		toast.show();
	}
}

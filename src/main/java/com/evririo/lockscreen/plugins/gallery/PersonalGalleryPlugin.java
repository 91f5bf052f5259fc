/*
 * Lock-screen plugin that shows up to four of the user's chosen images plus an add-image screen.
 * The image list lives in the "personal_images" shared preferences, stored as image_count and
 * per-index filename_, id_ and angle_ keys. updatePluginState does the main work: it prunes the
 * list, rereads the count, advances a rotating start index, builds up to four ImageData entries
 * and wraps each one in a scrolling container with an ImageAdapter. Until updatePluginState has
 * run, getChild returns only the add-image placeholder. getChild and getScreenInfo read the same
 * state under the same lock.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.util.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plugin which displays the user's personal images
 */
public class PersonalGalleryPlugin extends AbstractPlugin {

    private static final String TAG = PersonalGalleryPlugin.class.getSimpleName();

    /**
     * Images list
     */
    private final List<ImageData> mImageDataList = new ArrayList<ImageData>();

    /**
     * Number of images
     */
    private int mImageCount = 0;

    /**
     * Content Views list
     */
    private final List<BaseWidget> mChilds = Collections
            .synchronizedList(new ArrayList<BaseWidget>());

    /**
     * Index of first visible image.
     */
    private int mFirstVisibleImageIndex = 0;

    /**
     * Saved preferences,
     * that contain info about images
     */
    private SharedPreferences mPersonalGalleryPref = getPersonalGallerySharedPreferences(getContext());

    /**
     * Size of image
     */
    private ImageSize imageSize = estimateImageSize(getContext());

    /**
     * Used on first page for adding the personal images
     */
    private final BaseWidget mAddImageChild;

    /**
     * Field initializers, which read the context, run after super(appContext) returns and before
     * the placeholder is built and the count is loaded.
     */
    public PersonalGalleryPlugin(Context appContext) {
        super(appContext);
        mAddImageChild = createAddImageChild();
        initializeFromSettings();
    }

    /**
     * Builds the screen that stands in for missing images; tapping it opens the gallery picker
     * through GalleryClickListener.
     */
    private BaseWidget createAddImageChild() {
        final View addImage = LayoutInflater.from(getContext()).inflate(R.layout.ct_add_plugin_item, null);
        addImage.setBackgroundResource(R.color.slider_bkg_gellery);
        addImage.setOnClickListener(new GalleryClickListener(this));
        ((TextView) addImage.findViewById(R.id.default_screen_text)).setText(R.string.add_new_image);

        return new PlaceholderScreen(getContext(), addImage);
    }

    /**
     * Estimate size of images based on window size.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static ImageSize estimateImageSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rot = display.getRotation();
        // Rotation 0 or 180 counts as portrait. In other rotations width and height are swapped,
        // so the size is always in portrait terms.
        boolean isPortrait = rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180;
        int width, height;
        // The Point-based getSize needs API 13, so older versions fall back to the display's own
        // width and height; both branches swap the two values when the display is not portrait.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            if (isPortrait) {
                width = size.x;
                height = size.y;
            } else {
                width = size.y;
                height = size.x;
            }
        } else {
            if (isPortrait) {
                width = display.getWidth();
                height = display.getHeight();
            } else {
                width = display.getHeight();
                height = display.getWidth();
            }
        }
        // Images take half the portrait width and 90 percent of the portrait height, so 1080x1920
        // gives 540x1728. This is only a starting value, and getSliderChild replaces it.
        return new ImageSize(width / 2, (int) (height * .9));
    }

    /**
     * Get personal info element at index
     *
     * @param index Index of element.
     * @return the image data of element.
     */
    private ImageData getImageDataAt(int index) {
        // With four or more images, screen i shows image first + i * (count / 4), wrapping past
        // the end. For example, 10 images give a step of 2, and with first index 5, screen 3 maps
        // to 11 % 10 = 1. With fewer than four images the screen index is used directly.
        int pageCount = mImageCount / 4;
        if (pageCount > 0) {
            index = mFirstVisibleImageIndex + (pageCount * index);// rolling the screens
            if (index >= mImageCount) {
                index = index % mImageCount;
            } // return back to start screen if more than end
        }
        // Missing keys give a null path and an ID and angle of zero, and the label is always null.
        return new ImageData(null, mPersonalGalleryPref.getString("filename_"
                + index, null), mPersonalGalleryPref.getInt("id_" + index, 0),
                mPersonalGalleryPref.getInt("angle_" + index, 0));
    }

    /**
     * Get shared preferences containing the list of images
     *
     * @param ctx Application context
     * @return Shared preferences
     */
    public static SharedPreferences getPersonalGallerySharedPreferences(final Context ctx) {
        // Multi-process mode makes each call here reread the file if another process has changed
        // it, so initializeFromSettings fetches the preferences again on every call.
        return ctx.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
    }

    // Increase the first visible image index and avoid the case if
    // left images are less than the minimum required to show in all pages.
    private void incrementFirstImageIndex() {
        // The index rotates only when there are four or more images, and once it reaches the count
        // it wraps to index % (count / 4). With 10 images it wraps from 10 to 0, with 9 images
        // from 9 to 1, and with fewer than four it stays 0.
        if (mImageCount / 4 > 0) {
            mFirstVisibleImageIndex++;
            if (mFirstVisibleImageIndex >= mImageCount) {
                mFirstVisibleImageIndex = mFirstVisibleImageIndex % (mImageCount / 4);
            }
        } else {
            mFirstVisibleImageIndex = 0;
        }
    }

    @Override
    public synchronized BaseWidget getChild(int steadyScreen, LockerActivity.LayoutMode type) {
        BaseWidget ret;
        switch (type) {
            case Slider:
                // Images are returned only for screens that have a built child. The extra screen
                // after them, and any call made before updatePluginState, get the add-image
                // placeholder.
                ret = (mChilds.size() > steadyScreen && mImageCount != 0) ? mChilds
                        .get(steadyScreen) : mAddImageChild;
                break;
            default:
                // Only the slider layout is handled; any other type returns null.
                assert (false);
                ret = null;
                break;
        }
        return ret;
    }

    @Override
    public String getDescription() {
        return getContext().getString(R.string.pg_plugin_desc);
    }

    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_gallery_icon);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.pg_plugin_name);
    }

    @Override
    public Countable getNotification(int steadyScreen) {
        return null; // returns nothing
    }

    @Override
    public String getPackageName(int screen) {
        return PersonalGalleryPlugin.class.getPackage().getName();
    }

    /**
     * @return Number of images plus one for Add button
     */
    @Override
    public int getScreenCount(LockerActivity.LayoutMode type) {
        // Seven images give 5 screens: four images plus the add screen at index 4, for which
        // getChild returns the placeholder.
        return Math.min(4, mImageCount) + 1;
    }

    @Override
    public String getScreenDescription(int arg0) {
        return null;
    }

    @Override
    public synchronized String getScreenInfo(int screen) {
        // Returns the file name after the last slash, so "/images/a.jpg" gives "a.jpg". Screens
        // past the built list, including the add screen, show the add-image prompt instead.
        if (screen < mImageDataList.size()) {
            String path = mImageDataList.get(screen).getPath();
            return path.substring(path.lastIndexOf('/') + 1);
        } else {
            return getContext().getString(R.string.please_add_image);
        }
    }

    @Override
    public Intent getSettingsIntent() {
        Intent settingsIntent = new Intent();
        settingsIntent.setClass(getContext(), GalleryActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// For
        // starting the activity
        // from outside
        // activity
        return settingsIntent;
    }

    @Override
    public SliderView getSliderChild(final Context ctx, final int sliderPaneHeight, final int sliderPaneWidth) {
        SliderView result = super.getSliderChild(ctx, sliderPaneHeight, sliderPaneWidth);
        // Updates made after this call build adapters with the slider's real content size, while
        // adapters already built keep the size they were given.
        imageSize = result.getContentSize();
        return result;
    }

    @Override
    protected int getSliderColor() {
        return getContext().getResources().getColor(R.color.slider_bkg_gellery);
    }

    @Override
    protected Drawable getSliderIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_slider_gallery_icon);
    }

    @Override
    public void initializeFromSettings() {
        mPersonalGalleryPref = getPersonalGallerySharedPreferences(getContext());
        // A null preferences object is treated as an empty gallery.
        if (mPersonalGalleryPref == null) {
            mImageCount = 0;
        } else {
            mImageCount = mPersonalGalleryPref.getInt("image_count", 0);
        }
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return true;
    }

    @Override
    public void unlock(int steadyScreen) {
    }

    @Override
    public void update(int containerId, boolean isUpdateInBackground) {
    }

    @Override
    public synchronized void updatePluginState() {
        // The picker adapter's static cleanup runs first, so the settings reread below see
        // whatever it changed.
        com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter.removeMissingImages(getContext());
        initializeFromSettings();

        // The start index advances on every update, so each update shows a shifted set of images.
        incrementFirstImageIndex();

        mImageDataList.clear();
        if (mImageCount > 0) {
            // At most four entries are built, which matches getScreenCount.
            for (int i = 0; i < 4 && i < mImageCount; ++i) {
                mImageDataList.add(i, getImageDataAt(i));
            }
        }

        mChilds.clear();
        for (ImageData imageData : mImageDataList) {
            ScrollingContainerView wrapper = new ScrollingContainerView(getContext(), 0, null,
                    new ValueHolder<ConnectionState>(ConnectionState.OK), getContext().getResources().getColor(
                            R.color.slider_bkg_gellery));
            // Each screen is its own container holding a one-item adapter that uses the current
            // imageSize.
            wrapper.setAdapter(new ImageAdapter(getContext(), new ImageData[] { imageData }, imageSize));
            mChilds.add(wrapper);
        }
    }
}

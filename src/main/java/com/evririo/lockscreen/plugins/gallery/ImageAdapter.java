/*
 * List adapter that shows gallery images at a fixed size. getView inflates an item layout or
 * reuses the one it is given, then asks the shared BitmapCache for the item's bitmap at imageSize.
 * It shows either that bitmap, with a click handler that opens the image, or a no-image
 * placeholder with no handler. prepareView then forces the item to imageSize by setting its layout
 * params and measuring and laying it out with exact specs.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.AdapterRefreshListener;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.ui.util.ImageSize;

public class ImageAdapter extends ArrayAdapter<ImageData> {
    private final LayoutInflater inflater;
    private final ImageSize imageSize;
    /**
     * One callback bound to this adapter is shared by every cache load that the adapter starts.
     */
    private final BitmapCache.BitmapCallback loadListener = new AdapterRefreshListener(this);

    public ImageAdapter(final Context ctx, ImageData[] items, ImageSize imageSize) {
        super(ctx, 0, items);
        this.imageSize = imageSize;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void prepareView(View v) {

        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout child_layout = ((LinearLayout) v.findViewById(R.id.ss_image_child_layout));
        // The inner layout gets the full target height minus the item's vertical padding; 1728
        // with 10 px at top and bottom becomes 1708, so padding plus content fills exactly
        // imageSize.height.
        child_layout.getLayoutParams().height = imageSize.height; // force to set as we want
        child_layout.getLayoutParams().height -= (v.getPaddingBottom() + v.getPaddingTop()); // reserved
        // Measuring and laying out here with exact specs gives the item its final size at once,
        // whatever size the parent would assign.
        v.measure(View.MeasureSpec.makeMeasureSpec(imageSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(imageSize.height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView == null) {
            ret = inflater.inflate(R.layout.ct_ss_image_child, parent, false);
        } else {
            ret = convertView;
        }
        ImageView image = (ImageView) ret.findViewById(R.id.ss_image_child_image);
        View loadingView = ret.findViewById(R.id.ss_image_child_loading);

        ImageData info = getItem(position);
        // A null result means that no bitmap is available for this item at the moment.
        Bitmap bmp = BitmapCache.getInstance().loadGalleryImage(info, imageSize, loadListener);

        if (bmp == null) {
            image.setImageResource(R.drawable.ct_no_image);
            image.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        if (bmp != null) {
            image.setImageBitmap(bmp);
            image.setVisibility(View.VISIBLE);
            ret.setOnClickListener(new ImageClickListener(this, info));
            loadingView.setVisibility(View.GONE);
        } else {
            // A recycled view may still hold the previous item's listener, so the listener is
            // cleared when there is no bitmap.
            ret.setOnClickListener(null);
        }
        prepareView(ret);
        return ret;
    }
}

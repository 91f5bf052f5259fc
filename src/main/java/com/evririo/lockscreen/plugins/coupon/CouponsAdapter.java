/*
 * Turns a list of deals into slider rows, placing a zero-height spacer row after each deal's card.
 * Even positions map to cards and odd positions to spacers, both for the deal at position / 2.
 * Separate view types keep the recycled views of each kind apart. A card shows the title,
 * promotion, image and any non-zero discount, and opens the deal when clicked; the spacer's
 * pre-draw hook records an impression of its deal each time that spacer is about to be drawn.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.deals.Deal;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.AdapterRefreshListener;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.List;

public class CouponsAdapter extends ArrayAdapter<Deal> {

    private LayoutInflater inflater = null;
    private final Typeface typeface;
    /**
     * One callback, bound to this adapter, is shared by every asynchronous image request the
     * adapter makes.
     */
    private final BitmapCache.BitmapCallback imageCallback = new AdapterRefreshListener(this);

    public CouponsAdapter(Context mContext, List<Deal> objects) {
        super(mContext, 0, objects);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = AppUtils.getTypefaceRes(getContext(), R.string.proxima_regular);
    }

    private View getCouponView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            view = inflater.inflate(R.layout.ct_coupon_slider_layout, parent, false);
        }

        final Deal item = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.cp_coupon_name);
        TextView description = (TextView) view.findViewById(R.id.cp_coupon_description);
        TextView discount = (TextView) view.findViewById(R.id.cp_coupon_discounts);
        ImageView content = (ImageView) view.findViewById(R.id.cp_content);

        name.setTypeface(typeface);
        description.setTypeface(typeface);
        discount.setTypeface(typeface);

        name.setText(item.getTitle());
        description.setText(item.getPromotion());
        IconHelper.setImage(content, BitmapCache.getInstance().resolveBitmap(item.getImageUrl().toString(),
                BitmapCache.LoadMode.ASYNCHRONOUS, null, imageCallback));


        // hide the discount when it is only zeros, e.g. "0.00"
        String discountStr = item.getDiscount();
        // A null or empty discount is hidden as well; "15" is shown as 15 followed by the
        // localized discount suffix.
        if (!TextUtils.isEmpty(discountStr) && !discountStr.matches("[0.]+")) {
            discount.setText(discountStr + getContext().getString(R.string.coupons_plugin_discount_text));
            discount.setVisibility(View.VISIBLE);
        } else {
            discount.setVisibility(View.GONE);
        }

        view.setOnClickListener(new DealClickListener(this, item));
        setFullSizeLayout(view);
        return view;
    }


    private View getSpacerView(final int position, View convertView) {
        View view = convertView;
        if(view == null){
            view = new View(getContext());
            // Measured to an exact height of zero, so the spacer row takes no vertical space.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, 
                    View.MeasureSpec.UNSPECIFIED), 
                    View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.EXACTLY));
            // Added only when the spacer is first created; the listener returns true, so drawing
            // goes on after the impression is recorded.
            view.getViewTreeObserver().addOnPreDrawListener(new AdapterPreDrawListener(this, position));
        }

        return view;
    }

    private void setFullSizeLayout(View view) {
        // Replaces the layout params set by inflation, so each card fills its parent in both
        // dimensions.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
    }

    /**
     * With 3 deals the count is 6: positions 0, 2 and 4 are the cards for deals 0, 1 and 2, and
     * positions 1, 3 and 5 are their spacers.
     */
    @Override
    public int getCount() {
        // Every second item is a spacer
        return super.getCount()*2;
    }

    @Override
    public int getItemViewType(int position) {
        // ArrayAdapter keeps BaseAdapter's single type 0, so cards get type 0 and spacers get type
        // 1, which fits the count of two from getViewTypeCount.
        return position % 2 == 0 ? super.getItemViewType(position / 2) : super.getItemViewType(position / 2) + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position % 2 == 0 ? getCouponView(position / 2, convertView, parent) : getSpacerView(position / 2, convertView);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

}

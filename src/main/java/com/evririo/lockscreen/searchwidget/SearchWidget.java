/*
 * Lock-screen search widget that inflates a layout offscreen, then measures, lays out and draws it
 * onto the widget canvas itself. Touches pass through a hit test around the search box to a
 * TouchGestureController. A selection goes through SearchWidgetListener to onSearchOpened, which
 * logs the tap and launches SearchWidgetActivity from LockerActivity. Brand logos and text saved
 * by saveBrandSettings in default shared preferences are read back in onResume. Colors and
 * typeface are pushed onto the inflated child views.
 */
package com.evririo.lockscreen.searchwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.Invalidatable;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.search.SearchProvider;
import com.evririo.lockscreen.plugins.search.SearchWidgetActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.TouchGestureController;
import com.evririo.lockscreen.ui.gesture.TouchHandler;
import com.evririo.lockscreen.utils.AppUtils;

public class SearchWidget extends BaseWidget implements TouchHandler {

    /**
     * Gesture logic is delegated here; selections reach SearchWidgetListener, which calls back
     * into onSearchOpened.
     */
    private final GestureController<BaseWidget> presenter;

    /**
     * The layout has no parent and is never attached, so this class measures, lays out and draws
     * it itself.
     */
    private final View contentView;
	private View searchBox;

    public SearchWidget(Context context, int id, Invalidatable drawer) {
        super(context, id, drawer, context.getString(R.string.screen_widget_search_name), createPreferences());
    	
        // Checks that the preference object built here reads the search-enabled key; it runs only
        // when assertions are enabled.
        assert createPreferences().getPreferenceKey(context).equals(context.getString(R.string.setting_screen_widgets_search_enabled_key));
        
        this.presenter = new TouchGestureController<BaseWidget>(context, this);
        presenter.setSelectionListener(new SearchWidgetListener(this));

        contentView = View.inflate(mContext, R.layout.ct_widget_search, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchBox = contentView.findViewById(R.id.widget_search);

        setTypeface(AppUtils.getTypefaceRes(context, R.string.widget_font_name));
    }

    public static void saveBrandSettings(
            final Context context, final Drawable logo1, final String text, final Drawable logo2) {
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext()).edit();
        // A logo key is stored only when a drawable is given and BrandLogos saves it. The stored
        // value is the key itself, which onResume passes back to BrandLogos.loadLogo.
        if (logo1 != null && BrandLogos.saveLogo(context, "search_brand_logo_1", logo1)) {
            editor.putString("search_brand_logo_1", "search_brand_logo_1");
        } else {
            editor.remove("search_brand_logo_1");
        }
        if (logo2 != null && BrandLogos.saveLogo(context, "search_brand_logo_2", logo2)) {
            editor.putString("search_brand_logo_2", "search_brand_logo_2");
        } else {
            editor.remove("search_brand_logo_2");
        }
        if (text != null) {
            editor.putString("search_brand_text", text);
        } else {
            editor.remove("search_brand_text");
        }
        // commit writes synchronously, so the values are in place before the call returns.
        editor.commit();
    }

    static WidgetPreferences createPreferences() {
        // The search widget is disabled unless a preference says otherwise.
        return new SearchPreferences(BatteryListener.buildPrefix("SearchWidget"), false);
    }

    final void onSearchOpened() {
    	// Logs the widget action before starting the activity.
    	AnalyticsTracker.getInstance(getContext()).trackWidgetAction("SearchWidget");
        startSearchActivity();
    }
    
	@Override
	public boolean onTouchEvent2 (MotionEvent event) {
		boolean result = false;
		if (MotionEvent.ACTION_DOWN == event.getAction())
		{
			float x=event.getX();
			float y=event.getY();
			
			//Offset to make the handling not so strict regarding the search box border 
			boolean isXOK = (x >= getX()-searchBox.getWidth()*0.25f) && (x <= getX()+searchBox.getWidth()*1.25f);
			boolean isYOK = (y >= getY()-searchBox.getHeight()*0.25f) && (y <= getY()+searchBox.getHeight()*1.25f);
			if (isXOK && isYOK) {
				presenter.onTouchEvent2(event);
				result=true;
			}
			else
				onReset();
		}
		else
			presenter.onTouchEvent2(event);
		return result;
	}
	
    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public boolean onReleased(int x, int y) {
        // Resets before the base release handling.
        onReset();
        return super.onReleased(x, y);
    }

    @Override
    public void centerOrigin() {
        // Lays out the content at the size stored by onMeasure, so onMeasure must run first.
        contentView.layout(0, 0, width, height);
    }

    @Override
    public void loadColor() {
        super.loadColor();
        final int color = paint.getColor();
        // MULTIPLY tints the box background and icon with the widget color; the hint and brand
        // text get the color directly.
        searchBox.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ((ImageView) searchBox.findViewById(R.id.search_left_icon)).getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ((TextView) searchBox.findViewById(R.id.search_hint)).setTextColor(color);
        ((TextView) contentView.findViewById(R.id.txt)).setTextColor(color);
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public void refreshContent() {
    }
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected void startSearchActivity() {
    	Intent intent = new Intent(mContext, SearchWidgetActivity.class);
    	intent.putExtra("animation_from_y", getY() * 0);
    	intent.putExtra("borders_color", paint.getColor());
    	
    	WindowManager windowService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowService.getDefaultDisplay();

    	int screenWidth;
    	// Display.getSize is available only from this API level; older devices use the deprecated
    	// getWidth.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
    	  Point size = new Point();
    	  display.getSize(size);
    	  screenWidth = size.x;
    	} else {
    		screenWidth = display.getWidth();  // deprecated
    	}
    	
    	// The widget width is passed as a fraction of the screen, for example 540 / 1080 = 0.5.
    	intent.putExtra("animation_width_percent", (1.0f*width / screenWidth));
    	
    	// Launched through the lock-screen activity with request code 1769, so that activity
    	// receives the result.
    	LockerActivity.getInstance().startActivityForResult(intent, 1769);
    }
	
	@Override
	public void onDraw(Canvas canvas) {
        canvas.save();
        // Clipping keeps the content within the measured widget bounds.
        canvas.clipRect(0, 0, width, height);
        contentView.draw(canvas);
        canvas.restore();		
	}
	
	@Override
	public void onMeasure(int width, int height) {
        // The width is fixed exactly and the height is left unbounded, so the stored height is the
        // content's natural height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
        this.width = contentView.getMeasuredWidth();
        this.height = contentView.getMeasuredHeight();
	}

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        final String logo1Key = preferences.getString("search_brand_logo_1", null);
        // An absent or empty key clears the image.
        final Drawable logo1 = !TextUtils.isEmpty(logo1Key)
                ? BrandLogos.loadLogo(mContext, logo1Key) : null;
        ((ImageView) contentView.findViewById(R.id.askimg)).setImageDrawable(logo1);
        final String logo2Key = prefs.getString("search_brand_logo_2", null);
        final Drawable logo2;
        if (!TextUtils.isEmpty(logo2Key)) {
            logo2 = BrandLogos.loadLogo(mContext, logo2Key);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // intrinsic size first.
            logo2.setBounds(0, 0, logo2.getIntrinsicWidth(), logo2.getIntrinsicHeight());
        } else {
            logo2 = null;
        }
        final String text = prefs.getString("search_brand_text", null);
        final TextView textView = (TextView) contentView.findViewById(R.id.txt);
        // A null text empties the view.
        textView.setText(text);
        textView.setCompoundDrawables(null, null, logo2, null);
        // Content changed, so the children are laid out again at the current size.
        layoutChildren(width, height);
    }
	
	@Override
	public void setTypeface(Typeface tf)
	{
		super.setTypeface(tf);
		TextView hintTextView = (TextView) contentView.findViewById(R.id.search_hint);
		// The hint view is updated as well as the base typeface.
		hintTextView.setTypeface(tf);
	}
	
	@Override
	public void update() {
		super.update();
		TextView hintTextView = (TextView) contentView.findViewById(R.id.search_hint);
		// The hint is refreshed from the search provider on each update, then the widget is reset.
		hintTextView.setText(SearchProvider.getInstance(mContext).getHint());
		onReset();
	}
}

/*
 * Fills a list of weather rows from a WeatherModel and a WoeidLocation. Position 0 shows the
 * current conditions with city, country and a temperature-unit toggle. Position 1 shows the high
 * and image for forecast offsets 0 and 1, and each later position shows one forecast entry.
 * getView reads the unit from default shared preferences on every call, so all bind methods use
 * the value stored under "unit"; switching units writes that key and calls notifyDataSetChanged to
 * rebind. Selecting a row that hosts gestures opens the weather app, or a market page for it.
 */
package com.evririo.lockscreen.plugins.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.AdapterRefreshListener;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache.BitmapCallback;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache.LoadMode;
import com.evririo.lockscreen.plugins.rss.DateFormatter;
import com.evririo.lockscreen.plugins.weather.WeatherModel.ForecastItem;
import com.evririo.lockscreen.ui.gesture.GestureHost;
import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.viewWithTouch.ChildButtonView;
import com.evririo.lockscreen.utils.AppUtils;

/**
 * Weather adapter.
 */
public class WeatherAdapter extends BaseAdapter implements View.OnTouchListener,
SelectionListener<View> {

    /**
     * The ordinals serve as view-type ids: getItemViewType returns 0, 1 or 2, and getViewTypeCount
     * returns the constant count, 3.
     */
    private static enum RowType {
        CURRENT_WEATHER, NEXTDAY_WEATHER, FORECAST;
    }

    private final Context context;
    private final SharedPreferences preferences;
    private final WeatherModel weather;
    private final WoeidLocation woeidLocation;

    /**
     * One listener, wrapping this adapter, is shared by every asynchronous image load the bind
     * methods start.
     */
    private final BitmapCallback imageListener = new AdapterRefreshListener(this);
    /**
     * Set by bindCurrent to the toggle of the most recently bound current-weather row. onTouch
     * works on this view, so it needs bindCurrent to have run first.
     */
    private ChildButtonView unitsButton;
    /**
     * Refreshed from preferences at the start of each getView and read by all three bind methods.
     */
    private TemperatureUnit unit;

    public WeatherAdapter(Context context, WeatherModel weather, WoeidLocation woeidLocation) {
        this.context = context;
        this.weather = weather;
        this.woeidLocation = woeidLocation;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Binds a forecast row for list position pos, which getView passes only when it is 2 or more.
     * The same pos indexes weather.getForecast(), so position 4 shows forecast entry 4.
     */
    private View bindForecastRow(View view, final int pos) {
        assert pos >= 2;
        View result = inflateRow(R.id.forecast_row, view);
        final ForecastItem forecast = weather.getForecast().get(pos);
        final Bitmap drawable = BitmapCache.getInstance().resolveBitmap(forecast.getImageUrl(),
                LoadMode.ASYNCHRONOUS, null,
                this.imageListener);
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.weather_day_of_week),
                forecast.getDay());
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.weather_date),
                forecast.getDate());
        // Forecast rows show only the high, in the unit read by getView.
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.weather_temperature),
                forecast.getHigh(this.unit));
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.weather_text),
                forecast.getText());
        final ImageView weatherImage = (ImageView)result.findViewById(R.id.weather_image);
        setImage(weatherImage, drawable);
        return result;
    }

    /**
     * A null bitmap makes the view INVISIBLE rather than GONE, so the image keeps its slot and the
     * row layout does not shift. A later bind with a bitmap makes it visible again.
     */
    private static void setImage(final ImageView view, final Bitmap drawable) {
        if (drawable != null) {
            view.setImageBitmap(drawable);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the unit's ordinal under "unit", the key getView reads. commit updates the
     * preferences before notifyDataSetChanged runs, so the rebinding getView calls see the new
     * unit.
     */
    private void saveUnit(TemperatureUnit newUnit) {
        this.preferences.edit().putInt("unit", newUnit.ordinal()).commit();
        notifyDataSetChanged();
    }

    /**
     * Reuses convertView only when its id matches the requested row id, so a recycled row of
     * another kind is never rebound. Otherwise it inflates ct_weather_item, which holds every row
     * kind, and returns the child with that id.
     */
    private View inflateRow(int rowId, View convertView) {
        if (convertView != null && convertView.getId() == rowId) {
            // The logging runs inside assert, so it executes only when assertions are enabled, and
            // logCaller must return true for the assert to pass.
            assert AppUtils.logCaller("external cache hit. rowId=%s view=%s", rowId, convertView);
            return convertView;
        }
        assert AppUtils.logCaller("cache miss. rowId=%s view=%s", rowId, convertView);
        final View result = View.inflate(getContext(), R.layout.ct_weather_item,
                null);
        return result.findViewById(rowId);
    }

    /**
     * Fills the next-days row with the high and image of forecast offsets 0 and 1 from
     * getForecastByOffset; both use the unit read in getView.
     */
    private View bindNextDay(View view) {
        View result = inflateRow(R.id.nextday_weather_row, view);
        final ForecastItem tomorrow = weather.getForecastByOffset(0);
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.nextday_temperature),
                tomorrow.getHigh(this.unit));

        ImageView nextday_image = (ImageView)result.findViewById(R.id.nextday_weather_image);
        setImage(nextday_image, BitmapCache.getInstance().resolveBitmap(tomorrow.getImageUrl(), LoadMode.ASYNCHRONOUS, null, imageListener));

        final ForecastItem dayAfterTomorrow = weather.getForecastByOffset(1);
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.nextday_temperature2),
                dayAfterTomorrow.getHigh(this.unit));

        ImageView nextday_image2 = (ImageView)result.findViewById(R.id.nextday_weather_image2);
        setImage(nextday_image2, BitmapCache.getInstance().resolveBitmap(dayAfterTomorrow.getImageUrl(), LoadMode.ASYNCHRONOUS, null, imageListener));


        return result;
    }

    /**
     * Binds the current-conditions row and rewires its unit toggle on every bind, because the
     * toggle's target depends on the unit read in this getView call.
     */
    private View bindCurrent(View view) {
        View result = inflateRow(R.id.current_weather_row, view);
        final ForecastItem current = this.weather.getCondition();
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.current_temperature),
                current.getTemp(this.unit));
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.current_city),
                this.woeidLocation.city);
        DateFormatter.setTextOrHide((TextView)result.findViewById(R.id.current_country),
                this.woeidLocation.country);
        this.unitsButton = (ChildButtonView)result
                .findViewById(R.id.weather_temperature_units_button);
        // The button offers the unit after the current one, as TemperatureUnit.fromOrdinal maps
        // ordinal + 1. Selecting it saves that unit, so the label changes on the next bind.
        final TemperatureUnit nextUnit = TemperatureUnit.fromOrdinal(this.unit.ordinal() + 1);
        this.unitsButton.setText(nextUnit.getLabel());
        // The anonymous listener captures the nextUnit from this bind. Selecting the button saves
        // that unit through saveUnit instead of opening the weather app as other rows do.
        this.unitsButton.getGestureController().setSelectionListener(
                new SelectionListener<View>() {

                    @Override
                    public void onSelect(Object gesture) {
                        onClick((View)gesture);
                    }

                    public void onClick(View v) {
                        saveUnit(nextUnit);
                    }
                });

        ImageView current_image = (ImageView)result.findViewById(R.id.current_weather_image);
        setImage(current_image, BitmapCache.getInstance().resolveBitmap(current.getImageUrl(), LoadMode.ASYNCHRONOUS, null, this.imageListener));
        return result;
    }

    /**
     * The count is never below 1. getCount therefore reports one row, and the modulo in getView
     * and getItemViewType never divides by zero when the forecast list is empty.
     */
    private int forecastCount() {
        return Math.max(1, weather.getForecast().size());
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onSelect(Object gesture) {
        onClick((View)gesture);
    }

    @Override
    public int getCount() {
        return forecastCount() * 1;
    }

    @Override
    public Object getItem(int position) {
        return weather.getForecast().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps position 0 to CURRENT_WEATHER, 1 to NEXTDAY_WEATHER and anything higher to FORECAST by
     * capping at the last ordinal. With 5 forecast entries, position 4 gives min(4, 2) = 2.
     */
    @Override
    public int getItemViewType(int position) {
        final int effectivePosition = position % forecastCount();
        final RowType[] rowTypes = RowType.values();
        return rowTypes[Math.min(effectivePosition, rowTypes.length - 1)].ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        assert AppUtils.logCaller("pos=%s view=%s", position, convertView);
        View result;
        // Read on every bind, so a unit saved here or in the settings screen shows on the next
        // getView. FARENHEIT is the default when no unit is stored.
        this.unit = TemperatureUnit.fromOrdinal(this.preferences.getInt(
                "unit",
                TemperatureUnit.FARENHEIT.ordinal()));
        // Because getCount equals forecastCount, a list position stays below it and the modulo
        // leaves it unchanged. The switch uses the same 0, 1, other split as getItemViewType.
        final int effectivePosition = position % forecastCount();
        switch (effectivePosition) {
        case 0:
            result = bindCurrent(convertView);
            break;
        case 1:
            result = bindNextDay(convertView);
            break;
        default:
            result = bindForecastRow(convertView, effectivePosition);
            break;
        }
        // Rows that host gestures send selections to this adapter, whose onSelect opens the
        // weather app. The units button inside the current row keeps the listener set in
        // bindCurrent.
        if (result instanceof GestureHost) {
            ((GestureHost)result).getGestureController().setSelectionListener(this);
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    /**
     * Opens the app named by the yahoo_weather_mobile_app string when the package manager has a
     * launch intent for it, and a market intent for that name otherwise. FLAG_ACTIVITY_NEW_TASK is
     * needed because the adapter's context need not be an Activity, and setFlags replaces any
     * flags already on the intent.
     */
    public void onClick(View v) {
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(
                getContext().getString(R.string.yahoo_weather_mobile_app));
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = AppUtils.buildMarketIntent(context
                    .getString(R.string.yahoo_weather_mobile_app));
        }
        getContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Copies only down and up onto the units button's pressed state, and reports every event as
     * handled. WeatherCardView passes a null view, which is never read here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.unitsButton.setPressed(true);
            break;
        case MotionEvent.ACTION_UP:
            this.unitsButton.setPressed(false);
            break;
        }
        return true;
    }
}

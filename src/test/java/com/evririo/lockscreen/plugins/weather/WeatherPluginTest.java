package com.evririo.lockscreen.plugins.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.location.LockscreenCache;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.ShadowEndpoints;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.viewWithTouch.ChildButtonView;

import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEndpoints.class)
public class WeatherPluginTest extends WithLocalServer {

    private static final String PLACE = "{\"query\":{\"count\":1,\"results\":{\"Result\":{\"latitude\":\"40.71\","
            + "\"longitude\":\"-74.00\",\"city\":\"New York\",\"state\":\"New York\",\"country\":%s,\"woeid\":\"%s\"}}}}";
    private static final String FORECAST = "{\"query\":{\"count\":1,\"results\":{\"item\":{\"title\":\"Conditions\","
            + "\"lat\":\"40.71\",\"long\":\"-74.0\",\"pubDate\":\"Thu, 12 Jun 2014 3:00 pm EDT\","
            + "\"condition\":{\"code\":\"28\",\"date\":\"Thu, 12 Jun 2014 3:00 pm EDT\",\"temp\":\"72\",\"text\":\"Mostly Cloudy\"},"
            + "\"forecast\":[{\"code\":\"30\",\"date\":\"12 Jun 2014\",\"high\":\"80\",\"low\":\"65\",\"text\":\"Partly Cloudy\"},"
            + "{\"code\":\"32\",\"date\":\"13 Jun 2014\",\"high\":\"82\",\"low\":\"66\",\"text\":\"Sunny\"},"
            + "{\"code\":\"11\",\"date\":\"14 Jun 2014\",\"high\":\"85\",\"low\":\"70\",\"text\":\"Showers\"}]}}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherPlugin plugin;

    @Before
    public void setUp() throws Exception {
        plugin = (WeatherPlugin) AppStart.launch().getWeatherPlugin();
    }

    private void locate() {
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.71);
        location.setLongitude(-74.0);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    private ScrollingContainerView card() {
        return (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider);
    }

    /** An update asked for while the last one is still ending is refused, so the test waits for its end. */
    private void awaitUpdateEnd() throws Exception {
        assertTrue(CoreTestSupport.await(() -> ((Future<?>) ReflectionHelpers.getField(plugin, "loadingInProgress")).isDone()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherDrawerShowsTheForecastOfTheResolvedPlaceInTheChosenUnit() throws Exception {
        server.answer("geo.placefinder", 200, String.format(PLACE, "\"United States\"", "2459115"));
        server.answer("forecastrss", 200, FORECAST);
        locate();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        assertTrue(CoreTestSupport.await(() -> card() instanceof WeatherCardView));

        String geo = server.requests("geo.placefinder").get(0).uri;
        assertTrue(geo, geo.contains("40.71%2C-74.0"));
        assertTrue(server.requests("forecastrss").get(0).uri.contains("w%3D2459115"));

        View current = card().getAdapter().getView(0, null, null);
        assertEquals("72\u00B0F", text(current, R.id.current_temperature));
        assertEquals("New York", text(current, R.id.current_city));
        assertEquals("United States", text(current, R.id.current_country));
        ChildButtonView units = current.findViewById(R.id.weather_temperature_units_button);
        assertEquals(app.getString(R.string.celsius_label), units.getText().toString());
        View nextDays = card().getAdapter().getView(1, null, null);
        assertEquals("80\u00B0F", text(nextDays, R.id.nextday_temperature));
        assertEquals("82\u00B0F", text(nextDays, R.id.nextday_temperature2));
        View forecast = card().getAdapter().getView(2, null, null);
        assertEquals("Saturday", text(forecast, R.id.weather_day_of_week));
        assertEquals("June 14", text(forecast, R.id.weather_date));
        assertEquals("85\u00B0F", text(forecast, R.id.weather_temperature));
        assertEquals("Showers", text(forecast, R.id.weather_text));
        assertTrue(plugin.getScreenDescription(0).startsWith(app.getString(R.string.rss_last_update)));

        // a press on the card shows the units button pressed until the release
        card().onMeasure(320, 470);
        current.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        current.layout(0, 0, 320, 470);
        float x = units.getLeft() + units.getWidth() / 2f;
        float y = units.getTop() + units.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        card().onTouchEvent2(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(units.isPressed());
        card().onTouchEvent2(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(units.isPressed());

        // the units button switches to Celsius
        units.onTouchEvent2(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        units.onTouchEvent2(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("22\u00B0C", text(card().getAdapter().getView(0, null, null), R.id.current_temperature));

        // and the settings screen saves the unit picked there
        ActivityController<WeatherSettingsActivity> settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup();
        ListView list = settings.get().findViewById(R.id.temperature_units_list);
        list.performItemClick(null, 0, 0);
        settings.pause();
        assertEquals(TemperatureUnit.FARENHEIT.ordinal(), PreferenceManager.getDefaultSharedPreferences(app).getInt("unit", -1));
    }

    @Test
    public void placeFinderWithoutAResultLeadsToTheErrorState() throws Exception {
        server.answer("geo.placefinder", 200, "{\"query\":{\"count\":0,\"results\":null}}");
        locate();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        assertTrue(CoreTestSupport.await(() -> plugin.getLastConnectionState(0) == com.evririo.lockscreen.plugins.ConnectionState.ERROR));
        assertTrue(server.requests("forecastrss").isEmpty());
    }

    @Test
    public void missingLocationAndMissingWeatherShowTheirPlaceholders() throws Exception {
        server.answer("geo.placefinder", 200, String.format(PLACE, "null", "2459115"));
        server.answer("forecastrss", 500, "");
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(CoreTestSupport.await(() -> plugin.getLastConnectionState(0) != com.evririo.lockscreen.plugins.ConnectionState.OK));

        // no location: the tap leads to the location settings
        assertEquals(app.getString(R.string.weather_description_no_location), plugin.getScreenDescription(0));
        PlaceholderScreen noLocation = ((ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider)).getEmptyView();
        noLocation.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // a fix arrives: the place resolves but the forecast fails, and a tap asks again
        locate();
        LockscreenCache.getInstance().getLocation();
        assertTrue(CoreTestSupport.await(() -> server.requests("forecastrss").size() == 1 && plugin.getLastConnectionState(0) != com.evririo.lockscreen.plugins.ConnectionState.OK));
        assertTrue(plugin.getScreenDescription(0), !plugin.getScreenDescription(0).equals(app.getString(R.string.weather_description_no_location)));
        server.answer("forecastrss", 200, FORECAST);
        awaitUpdateEnd();
        ((ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider)).getEmptyView().performClick();
        assertTrue(CoreTestSupport.await(() -> card() instanceof WeatherCardView));

        // a new place with the same city and no country is a new place
        server.answer("geo.placefinder", 200, String.format(PLACE, "null", "12589335"));
        awaitUpdateEnd();
        plugin.update(0, true);
        assertEquals(1, server.await("w%3D12589335", 1).size());
    }
}

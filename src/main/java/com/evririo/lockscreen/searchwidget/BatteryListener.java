package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.evririo.lockscreen.Invalidatable;
import com.evririo.lockscreen.ui.UnlockOverlay;
import com.evririo.lockscreen.ui.gesture.TouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the lock-screen widgets (clock, date, battery and search): lays the enabled ones out
 * from the top of the screen, draws them, passes touches to the search widget and battery state
 * to the battery widget. The last host created is the live one that the static methods use.
 */
public class BatteryListener implements Invalidatable, TouchHandler {

    public enum Action {
        UPDATE_WIDGETS
    }

    private static BatteryListener current;

    private final Context mContext;
    private final UnlockOverlay overlay;
    private final WidgetMessageHandler handler;
    private final List<BaseWidget> widgets = new ArrayList<BaseWidget>(4);
    private final BatteryWidget batteryWidget;
    private final SearchWidget searchWidget;
    private int width;
    private int height;

    public BatteryListener(Context context, UnlockOverlay overlay) {
        mContext = context;
        this.overlay = overlay;
        handler = new WidgetMessageHandler(this);
        batteryWidget = new BatteryWidget(context, 2, this);
        searchWidget = new SearchWidget(context, 3, this);
        widgets.add(new ClockWidget(context, 0, this));
        widgets.add(new DateWidget(context, 1, this));
        widgets.add(batteryWidget);
        widgets.add(searchWidget);
        current = this;
    }

    /**
     * A copy of the live host's widgets, or null before any host exists.
     */
    public static List<BaseWidget> getWidgets() {
        final BatteryListener host = current;
        return host == null ? null : new ArrayList<BaseWidget>(host.widgets);
    }

    public static String buildPrefix(String widgetName) {
        return BatteryListener.class.getPackage().getName() + "." + widgetName;
    }

    /**
     * Turns the search widget on or off; creating a search provider turns it on.
     */
    public static void setEnabled(boolean enabled, Context context) {
        SearchWidget.createPreferences().setEnabled(enabled, context);
    }

    /**
     * Applies the configuration's widget switches: extra is_&lt;prefix&gt;_enabled sets a widget,
     * unless the user set it, which only is_enforcing_&lt;prefix&gt; overrides.
     */
    public static void handleIntent(Intent intent, Context context) {
        final WidgetPreferences[] all = { ClockWidget.createSettings(), DateWidget.createSettings(),
                BatteryWidget.createSettings(), SearchWidget.createPreferences() };
        for (WidgetPreferences settings : all) {
            final String prefix = settings.getPrefix();
            final String enabled = intent.getStringExtra(String.format("is_%s_enabled", prefix));
            if (enabled != null) {
                final SharedPreferences prefs = settings.getPreferences(context);
                final boolean byUser = prefs.getBoolean(
                        String.format("%s_byuser", settings.getPreferenceKey(context)), false);
                final boolean enforcing = Boolean.parseBoolean(
                        intent.getStringExtra(String.format("is_enforcing_%s", prefix)));
                if (enforcing || !byUser) {
                    settings.setEnabled(Boolean.parseBoolean(enabled), context);
                }
            }
        }
        final BatteryListener host = current;
        if (host != null) {
            host.invalidate();
        }
    }

    /**
     * May be called from any thread; the widgets are updated on the host's thread.
     */
    @Override
    public void invalidate() {
        handler.sendEmptyMessage(Action.UPDATE_WIDGETS.ordinal());
    }

    public void updateWidgets() {
        for (BaseWidget widget : widgets) {
            widget.update();
        }
        layoutWidgets();
        overlay.invalidateSurface();
    }

    /**
     * Stacks the enabled widgets from the top, centred; the search widget spans the width.
     */
    private void layoutWidgets() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int y = (int) (24 * metrics.density);
        for (BaseWidget widget : widgets) {
            if (!widget.isEnabled()) {
                continue;
            }
            widget.layoutChildren(width, height);
            if (widget == searchWidget) {
                widget.setPosition(0, y);
            } else {
                widget.setPosition(width / 2, y + widget.getHeight() / 2);
            }
            y += widget.getHeight() + (int) (8 * metrics.density);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        for (BaseWidget widget : widgets) {
            // The clock's base is the width its sample time fills at 100 percent; the others' is
            // a text size.
            widget.setBaseSize(widget instanceof ClockWidget ? width / 4f : 14 * metrics.scaledDensity);
        }
        layoutWidgets();
    }

    public boolean draw(boolean forceRedraw, Canvas canvas) {
        boolean redraw = forceRedraw;
        for (BaseWidget widget : widgets) {
            if (widget.isEnabled()) {
                redraw |= widget.draw(canvas);
            }
        }
        return redraw;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        return searchWidget.isEnabled() && searchWidget.onTouchEvent2(event);
    }

    @Override
    public void cancel() {
        searchWidget.cancel();
    }

    public void refresh() {
        updateWidgets();
    }

    public void reset() {
        cancel();
        updateWidgets();
    }

    public void onPause() {
        for (BaseWidget widget : widgets) {
            widget.onPause();
        }
    }

    public void onResume() {
        for (BaseWidget widget : widgets) {
            widget.onResume();
        }
        updateWidgets();
    }

    /**
     * The sticky battery intent, which is null when none was ever sent.
     */
    public void onBatteryChanged(Intent intent) {
        if (intent != null) {
            batteryWidget.onBatteryChanged(intent);
        }
    }

    public void onChargingStateChanged(int state) {
        batteryWidget.setState(state);
    }
}

package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.rss.listeners.RssAdapterBase;
import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssFeedManager;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An RSS drawer: one screen for each enabled feed whose plugin id is the drawer's id.
 */
public class RSSPlugin extends AbstractPlugin implements RssFeedManager.ChangeListener {

    /** Slider colours of drawers 0, 1 and 2 */
    private static final int[] SLIDER_COLORS = {
            R.color.slider_bkg_rss, R.color.slider_bkg_yahoo_rss, R.color.slider_bkg_omg_rss
    };

    private final int drawerId;
    private String name;
    private String description;
    private final int iconId;
    private final Intent settingsIntent;
    private final boolean allowedByDefault;
    private final boolean visibleInSettingsByDefault;
    private final boolean drawerWithChildren;

    /** Feeds of this drawer only */
    private final RssFeedManager feedManager;

    /** The enabled feeds, in screen order */
    private volatile List<RssPlugin> screens = Collections.emptyList();

    /** The child of each feed in screens, made when first shown; a reload makes new feeds */
    private final Map<RssPlugin, ScrollingContainerView> children = new IdentityHashMap<>();

    public RSSPlugin(Context context, int drawerId, int nameId, int descriptionId, int iconId,
            Intent settingsIntent, boolean allowedByDefault, boolean visibleInSettingsByDefault,
            boolean drawerWithChildren) {
        super(context);
        this.drawerId = drawerId;
        this.name = context.getString(nameId);
        this.description = context.getString(descriptionId);
        this.iconId = iconId;
        this.settingsIntent = settingsIntent;
        this.allowedByDefault = allowedByDefault;
        this.visibleInSettingsByDefault = visibleInSettingsByDefault;
        this.drawerWithChildren = drawerWithChildren;
        feedManager = new RssFeedManager(context, drawerId);
        feedManager.addListener(this);
        onChange();
    }

    /**
     * The feed list changed: takes the enabled feeds as the screens and loads them.
     */
    @Override
    public void onChange() {
        final List<RssPlugin> enabled = new ArrayList<>();
        for (RssPlugin feed : feedManager.getFeeds()) {
            if (feed.isEnabled()) {
                enabled.add(feed);
            }
        }
        synchronized (children) {
            screens = enabled;
            children.clear();
        }
        // Enabled while one of its feeds is, as PluginSettingActivity.isPluginEnabledInPrefs
        // reads it.
        super.setEnabled(!enabled.isEmpty());
        for (RssPlugin feed : enabled) {
            feed.setListener(new FeedListener(this, feed));
            feed.refresh();
        }
        notifyChanged();
    }

    /**
     * A feed ended its refresh; its screen is told.
     */
    final void onFeedChanged(RssPlugin feed, boolean isNewItems) {
        final int screen = screens.indexOf(feed);
        if (screen >= 0) {
            notifyOnFinish(screen, isNewItems);
        }
    }

    private RssPlugin getFeed(int screen) {
        final List<RssPlugin> feeds = screens;
        return screen >= 0 && screen < feeds.size() ? feeds.get(screen) : null;
    }

    /**
     * @return all feeds of this drawer, enabled or not
     */
    public List<RssPlugin> getAllRssFeeds(Context context) {
        return feedManager.getFeeds();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The feed's list once it has loaded; until then its loading (or no connection) screen, which
     * a tap or a pull refreshes.
     */
    @Override
    public BaseWidget getChild(int screen, LockerActivity.LayoutMode type) {
        final RssPlugin feed = getFeed(screen);
        if (feed == null) {
            return null;
        }
        synchronized (children) {
            ScrollingContainerView child = children.get(feed);
            if (child == null) {
                child = (ScrollingContainerView) makeLoadingChild(feed.getTitle(), screen, type,
                        feed.getConnectionState(), getContext());
                children.put(feed, child);
            }
            final RssAdapterBase adapter = feed.getAdapter(getContext());
            if (adapter != null && child.getAdapter() != adapter) {
                child.setAdapter(adapter);
            } else if (adapter == null) {
                child.getEmptyView().setLoading(
                        feed.getConnectionState().getValue() != ConnectionState.NO_NETWORK);
            }
            return child;
        }
    }

    @Override
    public int getScreenCount(LockerActivity.LayoutMode screenType) {
        return isEnabled() && screenType == LockerActivity.LayoutMode.Slider ? screens.size() : 0;
    }

    @Override
    protected ConnectionState getLastConnectionState(int screen) {
        final RssPlugin feed = getFeed(screen);
        return feed != null ? feed.getConnectionState().getValue() : ConnectionState.OK;
    }

    @Override
    public String getScreenInfo(int screen) {
        final RssPlugin feed = getFeed(screen);
        return feed != null ? feed.getTitle() : null;
    }

    @Override
    public String getScreenDescription(int screen) {
        final RssPlugin feed = getFeed(screen);
        return feed != null ? PluginViewFactory.getLastUpdateText(getContext(), feed.getLastUpdated()) : null;
    }

    @Override
    public String getPackageName(int screen) {
        final RssPlugin feed = getFeed(screen);
        return feed != null ? feed.getPackageName() : getClass().getPackage().getName();
    }

    @Override
    public void update(int screen, boolean fromUser) {
        final RssPlugin feed = getFeed(screen);
        if (feed != null) {
            feed.refresh();
        }
    }

    @Override
    public void unlock(int screen) {
        update(screen, true);
    }

    /**
     * The drawer counts as enabled while one of its feeds is (see
     * PluginSettingActivity.isPluginEnabledInPrefs), so switching it turns its feeds off, or on
     * when none is.
     */
    @Override
    public boolean setEnabled(boolean enabled) {
        final boolean changed = super.setEnabled(enabled);
        boolean anyEnabled = false;
        for (RssPlugin feed : feedManager.getFeeds()) {
            anyEnabled |= feed.isEnabled();
        }
        if (anyEnabled != enabled) {
            for (RssPlugin feed : feedManager.getFeeds()) {
                if (feed.isEnabled() != enabled) {
                    feed.setEnabled(enabled);
                }
            }
        }
        if (changed) {
            notifyChanged();
        }
        return changed;
    }

    @Override
    public Integer getPluginId() {
        return drawerId;
    }

    @Override
    public Countable getNotification(int screen) {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(iconId);
    }

    @Override
    protected Drawable getSliderIcon() {
        return getIcon();
    }

    @Override
    protected int getSliderColor() {
        return getContext().getResources().getColor(SLIDER_COLORS[drawerId % SLIDER_COLORS.length]);
    }

    @Override
    public Intent getSettingsIntent() {
        return settingsIntent;
    }

    @Override
    public boolean isAllowedByDefault() {
        return allowedByDefault;
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return visibleInSettingsByDefault;
    }

    @Override
    public boolean isDrawerWithChildren() {
        return drawerWithChildren;
    }

    @Override
    public void updatePluginState() {
    }
}

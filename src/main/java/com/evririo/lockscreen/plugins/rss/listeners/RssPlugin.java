/*
 * Holds one RSS feed's configuration and runtime state and drives its refreshes. refresh claims
 * the refreshing flag and queues a RefreshTask, which calls FeedUpdater.update and then stores the
 * time under a key built from URL and package name. FeedCallback later writes the connection
 * state, lastUpdated and a new RssListAdapter back into this object's fields and calls the
 * ChangeListener. Enabling, disabling and removal are passed on to RssFeedManager. Equality and
 * hashing use only configuration fields, and ordering uses only the package name.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.rss.ChangeListener;
import com.evririo.lockscreen.plugins.rss.TimestampStore;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedUpdater;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssFeedManager;
import com.evririo.lockscreen.settings.PluginSettingActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * RSS feed plugin
 */
public class RssPlugin implements Comparable {

	private static final String TAG = RssPlugin.class.getSimpleName();

	protected final boolean deletable;

	protected Context context;
	protected Drawable mIcon;
	protected boolean loaded = false;
	/**
	 * Shared with FeedCallback, which clears it; only refresh sets it, so at most one refresh is
	 * queued at a time.
	 */
	protected AtomicBoolean refreshing = new AtomicBoolean(false);
	/**
	 * Set by FeedCallback on each load and reset to 0 by setEnabled.
	 */
	protected long lastUpdated = 0;
	private long createdAt = 0;

	private PluginSettingActivity.PluginItem settingsHandle = null;

	/**
	 * Replaced by FeedCallback after each non-empty load; it stays null until the first such load,
	 * and getAdapter returns that null.
	 */
	RssListAdapter items = null;
	ChangeListener listener = null;

	// URL of the feed
	protected String url;

	// URL for downloading the icon from
	protected String iconUrl;

	// Description of the RSS plugin
	protected String mDescription;

	// Title of the RSS plugin
	protected String title;

	private boolean mIsEnabled;

	private String sourceKey = "";

	// Entry to the server
	private FeedUpdater feedLoader;

	// Connection state
	final ValueHolder<ConnectionState> mConnectionState = new ValueHolder<>(ConnectionState.OK);

	//
	// Plugin state
	//

	// Unique package name to identify the plugin
	protected String packageName;

	// Cache this RSS feed
	private boolean cacheable;

	// If true then hidden feeds are not displayed to the user
	private boolean hidden;

	protected int mPluginId;

	public RssPlugin(Context context, String description, String url,
			Drawable icon, String iconUrl, String title,
			String packageName, int id, boolean isEnabled, boolean isCacheable,
            boolean isHidden, long createdAt, String sourceKey, boolean deletable) {
        this.createdAt = createdAt;
		this.context = context;
		this.mDescription = description;
		this.url = url;
		this.mIcon = icon;
		this.iconUrl = iconUrl;
		this.title = title;
		this.packageName = packageName;
		this.mPluginId = id;
		this.mIsEnabled = isEnabled;
		this.cacheable = isCacheable;
		this.hidden = isHidden;
		this.sourceKey = sourceKey;
		this.deletable = deletable;
		// init runs last, after url, sourceKey and context are assigned, since it uses them to
		// build the updater.
		this.init();
	}

    private String buildKey() {
        // Plain concatenation with no separator: url "feed" and package "pkg" give the key
        // "feedpkg".
        return getURL() + getPackageName();
    }

    /**
     * Update the last updated time in the timestamp store.
     *
     * @param timeMillis The new time to be updated in milliseconds since 1970
     */
	final void saveLastUpdate(long timeMillis) {
        TimestampStore.getInstance().put(buildKey(), timeMillis);
    }

    private void init() {
		//
		// Initializing the plugin state
		//
		if (this.url != null) {
			// Without a URL the plugin stays unloaded and no FeedUpdater is created.
			loaded = true;

			// Set the refresher
            feedLoader = new FeedUpdater(context, new FeedCallback(this), url, sourceKey);
		}
	}

    private void pushState(final boolean enabled) {
        // Hands the whole plugin to RssFeedManager; setEnabled updates mIsEnabled first, so the
        // manager gets the plugin with the new value.
        new RssFeedManager(context, -1).setFeedEnabled(this);
    }

	public RssAdapterBase getAdapter(Context context) {
		return items;
	}

	public final int compareByPackage(RssPlugin that) {

        // The same instance compares as 0; otherwise package names decide, so both must be
        // non-null.
        return this == that ? 0 : this.getPackageName().compareTo(
                that.getPackageName());

	}

	public Drawable loadIcon(BitmapCache.BitmapCallback callback) {
		if (mIcon != null) {
			return mIcon;
		}

		// Null means the bitmap is not available yet; nothing is stored until a call returns one.
		Bitmap iconBitmap = BitmapCache.getInstance().resolveBitmap(
				iconUrl, BitmapCache.LoadMode.ASYNCHRONOUS, null, callback);

		if (iconBitmap != null) {
			// Caching the drawable makes later calls return it without touching the bitmap cache.
			this.mIcon = new BitmapDrawable(context.getResources(),
					iconBitmap);

			return mIcon;
		}
		return null;
	}

	public void setListener(ChangeListener newListener) {
		this.listener = newListener;
	}

	public void clearListener(ChangeListener newListener) {
		// Clears the current listener whatever argument is passed.
		this.listener = null;
	}

	public boolean isDeletable() {
		return deletable;
	}

	@Override
	public int compareTo(Object obj) {
		// Throws ClassCastException for anything that is not an RssPlugin.
		return compareByPackage((RssPlugin) obj);
	}

	public ValueHolder<ConnectionState> getConnectionState() {
		return mConnectionState;
	}

    public final boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Forces a refresh
	 */
	public void refresh() {
		// The flag is claimed only when enabled, so a second call made before the callback clears
		// it queues nothing.
		if (mIsEnabled && refreshing.compareAndSet(false, true)) {
            // FeedCallback clears the flag again when FeedUpdater reports a result.
            ExecutorManager.INSTANCE.queueExecutor.execute(new RefreshTask(this));
		}
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Queries the online server for new content
	 */
	protected void refreshFeed() {
		feedLoader.update();
	}

	public void disable() {
		setEnabled(false);

        // Disabling first resets lastUpdated and pushes the disabled state, then the feed is
        // removed by package name.
        new RssFeedManager(context, -1).removeFeed(getPackageName());
	}

	/**
	 * The user confirmed removing this feed in the plugin settings.
	 */
	public void onDialogConfirmed() {
		disable();
	}

	public String getSourceKey() {
		return sourceKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RssPlugin))
			return false;
		RssPlugin other = (RssPlugin) obj;
		// Compares configuration only: the enabled flag, icon, listener and refresh state are
		// ignored, so a plugin still equals itself across refreshes.
		if (deletable != other.deletable)
			return false;
		if (sourceKey == null) {
			if (other.sourceKey != null)
				return false;
		} else if (!sourceKey.equals(other.sourceKey))
			return false;
		if (mDescription == null) {
			if (other.mDescription != null)
				return false;
		} else if (!mDescription.equals(other.mDescription))
			return false;
		if (iconUrl == null) {
			if (other.iconUrl != null)
				return false;
		} else if (!iconUrl.equals(other.iconUrl))
			return false;
		if (cacheable != other.cacheable)
			return false;
		if (hidden != other.hidden)
			return false;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		if (mPluginId != other.mPluginId)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public Integer getPluginId() {
		return mPluginId;
	}

	public String getTitle() {
		return title;
	}

	public String getURL() {
		return url;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false; the fields
		// hashed mirror those compared in equals.
		result = prime * result + (deletable ? 1231 : 1237);
		result = prime * result
				+ ((sourceKey == null) ? 0 : sourceKey.hashCode());
		result = prime * result
				+ ((mDescription == null) ? 0 : mDescription.hashCode());
		result = prime * result + ((iconUrl == null) ? 0 : iconUrl.hashCode());
		result = prime * result + (cacheable ? 1231 : 1237);
		result = prime * result + (hidden ? 1231 : 1237);
		result = prime * result
				+ ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + mPluginId;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public final void setEnabled(boolean isEnabled) {
		// Resetting lastUpdated marks the feed as never updated under its new state.
		lastUpdated = 0;
		this.mIsEnabled = isEnabled;
		pushState(isEnabled);
	}

	@Override
	public String toString() {
		return "[mPackageName=" + packageName + ", mTitle=" + title
				+ ", mIsLoaded=" + loaded + "]";
	}

}

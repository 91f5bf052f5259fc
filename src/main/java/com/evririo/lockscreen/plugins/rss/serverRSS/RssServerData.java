/*
 * A plain data holder for a feed received from a server. It travels between components as a
 * Parcelable, and RssProviderIntentService reads a list of them from an intent extra.
 * RssDatabaseHelper.insertFeed writes it to the database. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, with each of the three booleans carried as a
 * single byte.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * hold RSS feeds info received from the server
 */
public class RssServerData implements Parcelable
{
	/**
	 * The Parcelable framework looks up this static field by name to rebuild instances.
	 */
	public static final Parcelable.Creator<RssServerData> CREATOR = new RssServerDataCreator();
	public String mName;
	public String mDescription;
	public String iconUrl;
	public String url;
	public String title;
	public int mPluginId;
	public boolean mIsEnabled;
	/**
	 * Stored in the is_feed_enabled_in_settings column.
	 */
	public boolean isToggle;
	/**
	 * Stored unchanged in the is_feed_visible_in_settings column.
	 */
	public boolean isVisible;
	public String urlParams;

	/**
	 * Leaves every string null, mPluginId at 0 and every flag false.
	 */
	public RssServerData()
	{
	}


    /**
     * Must mirror writeToParcel field for field. A byte of 1 gives true, and any other value gives
     * false.
     */
    public RssServerData(Parcel in)
    {
        mName = in.readString();
        mDescription=in.readString();
        iconUrl=in.readString();
        url=in.readString();
        title=in.readString();
        mPluginId=in.readInt();
        mIsEnabled=in.readByte() == 1;
        isToggle=in.readByte() == 1;
        isVisible=in.readByte() == 1;
        urlParams=in.readString();
    }

    public RssServerData(
            String mName, String mDescription, String mIconUrl, String mURL, String mTitle, int mPluginId,
            boolean mIsEnabled, boolean mIsToggle, boolean mIsVisible, String mUrlParams) {
        this.mName = mName;
        this.mDescription = mDescription;
        this.iconUrl = mIconUrl;
        this.url = mURL;
        this.title = mTitle;
        this.mPluginId = mPluginId;
        this.mIsEnabled = mIsEnabled;
        this.isToggle = mIsToggle;
        this.isVisible = mIsVisible;
        this.urlParams = mUrlParams;
    }

    @Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

    @Override
	public String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		// The labels use m-prefixed names even for fields that lack the prefix.
		stringBuilder.append("mName=");stringBuilder.append(mName);
		stringBuilder.append(", mDescription=");stringBuilder.append(mDescription);
		stringBuilder.append(", mIconUrl=");stringBuilder.append(iconUrl);
		stringBuilder.append(", mURL=");stringBuilder.append(url);
		stringBuilder.append(", mTitle=");stringBuilder.append(title);
		stringBuilder.append(", mPluginId=");stringBuilder.append(mPluginId);
		stringBuilder.append(", mIsEnabled=");stringBuilder.append(mIsEnabled);
		stringBuilder.append(", mIsToggle=");stringBuilder.append(isToggle);
		stringBuilder.append(", mIsVisible=");stringBuilder.append(isVisible);
		stringBuilder.append(", mUrlParams=");stringBuilder.append(urlParams);
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(mPluginId);
        dest.writeByte((byte) (mIsEnabled ? 1 : 0));
        dest.writeByte((byte) (isToggle ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeString(urlParams);
    }
}
